/*
 * Reads a sample Define-XML document with the ODM parser, checks its metadata counts, writes it
 * back and reparses the output to show the round trip holds. Other tests build dataset models from
 * the parsed document through the model factory and run schema validation. In that validation,
 * schema errors leave a usable parse result, but a document that is not well formed is fatal.
 * Every call makes a fresh parser or writer with newInstance, so the tests share no parsing state.
 */
package net.sollatro.drawsome.odm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.odm.OdmDatasetModel;
import net.sollatro.drawsome.cdisc.models.odm.OdmModelFactory;
import net.sollatro.drawsome.odm.jaxp.DefaultOdmModelParser;
import net.sollatro.drawsome.odm.jaxp.DefaultOdmModelWriter;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;

import org.junit.jupiter.api.Test;

class OdmDefineXmlTest {

    private static OdmParseResult read(InputStream stream) {
        return DefaultOdmModelParser.newInstance().parseXml(stream);
    }

    /**
     * Loads /odm/define.xml from the test classpath and closes the stream once parsing returns;
     * only the document is kept.
     */
    private static OdmDocument readDefine() throws IOException {
        try (InputStream stream = OdmDefineXmlTest.class.getResourceAsStream("/odm/define.xml")) {
            return read(stream).getOdmDocument();
        }
    }

    /**
     * Serializes to memory with the stylesheet URI set in the write options, then decodes the
     * bytes as UTF-8 so the assertions can search the text.
     */
    private static String write(OdmDocument document, String stylesheet) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OdmWriteOptions options = OdmWriteOptions.builder().setStylesheetUri(stylesheet).build();
        DefaultOdmModelWriter.newInstance().writeXml(out, document, options);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static MetadataVersion metadata(OdmDocument document) {
        return document.getStudy().getMetadataVersion();
    }

    @Test
    void readsWritesAndReadsBackWithDefPrefixes() throws IOException {
        OdmDocument document = readDefine();
        MetadataVersion metadata = metadata(document);
        assertEquals("Submission", document.getContext());
        assertEquals(1, metadata.getItemGroups().size());
        assertEquals(5, metadata.getItems().size());
        assertEquals(2, metadata.getCodeLists().size());
        assertEquals(1, metadata.getValueLists().size());

        // The def namespace must be declared under the prefix def with no element left under a d:
        // prefix, the foreign x:Note must pass through untouched, and the stylesheet must come out
        // as an xml-stylesheet instruction.
        String written = write(document, "define2-1.xsl");
        assertTrue(written.contains("xmlns:def=\"http://www.cdisc.org/ns/def/v2.1\""), written);
        assertTrue(written.contains("<def:ValueListDef OID=\"VL.DM.AGE\""), written);
        assertTrue(written.contains("def:Context=\"Submission\""), written);
        assertFalse(written.contains("<d:"), written);
        assertTrue(written.contains("<x:Note>kept as it is</x:Note>"), written);
        assertTrue(written.contains("<?xml-stylesheet type=\"text/xsl\" href=\"define2-1.xsl\"?>"), written);

        // Reparsing brings the stylesheet URI back in the parse result and keeps the metadata
        // counts.
        OdmParseResult again = read(new ByteArrayInputStream(written.getBytes(StandardCharsets.UTF_8)));
        assertEquals("define2-1.xsl", again.getStylesheetUri());
        MetadataVersion readBack = metadata(again.getOdmDocument());
        assertEquals(1, readBack.getItemGroups().size());
        assertEquals(5, readBack.getItems().size());
        assertEquals(2, readBack.getCodeLists().size());
        // A second write of the reparsed document must give exactly the same text, so another
        // round trip changes nothing.
        assertEquals(written, write(again.getOdmDocument(), "define2-1.xsl"));
    }

    @Test
    void modelFactoryGivesKeysAndValueLevel() throws IOException {
        OdmModelFactory factory = OdmModelFactory.builder(readDefine()).build();
        Collection<DatasetModel> datasets = factory.getDatasets();
        OdmDatasetModel dm = factory.getDatasetByName("DM");
        assertNotNull(dm);

        // Key variables are resolved against the whole dataset collection; for DM the string is
        // just USUBJID.
        assertEquals("USUBJID", dm.getKeyVariablesString(datasets));

        // Copied into a list so the single row can be taken by index; it ties AGE to a where
        // clause on AGEU and an integer type, and CL.AGEU holds one term, YEARS.
        List<ValueLevelModel> valueLevel = List.copyOf(dm.getValueLevel());
        assertEquals(1, valueLevel.size());
        ValueLevelModel row = valueLevel.get(0);
        assertEquals("AGE", row.getSourceVariableText());
        assertEquals("AGEU EQ YEARS", row.getWhereClauseText());
        assertEquals("integer", row.getDataType());
        assertEquals(List.of("YEARS"), factory.getCodeListByOid("CL.AGEU").getTerms().stream()
                .map(t -> t.getCodedValue()).collect(Collectors.toList()));
    }

    @Test
    void schemaCheckReportsAnError() throws IOException {
        URL schema = OdmDefineXmlTest.class.getResource("/odm/tiny.xsd");
        try (InputStream stream = OdmDefineXmlTest.class.getResourceAsStream("/odm/define.xml")) {
            // The define file does not satisfy tiny.xsd, so errors are reported at ERROR level,
            // yet isSuccess holds and a document is parsed.
            OdmSchemaValidationResult result = DefaultOdmModelParser.newInstance().validateXml(schema, stream);
            assertEquals(OdmSchemaErrorLevel.ERROR, result.getErrorLevel());
            assertFalse(result.getSchemaErrors().isEmpty());
            assertTrue(result.isSuccess());
            assertNotNull(result.getParseResult().getOdmDocument());
        }
    }

    @Test
    void malformedDocumentFailsTheParseAndTheSchemaCheck() {
        byte[] malformed = "<ODM xmlns=\"http://www.cdisc.org/ns/odm/v1.3\"><Study>".getBytes(StandardCharsets.UTF_8);
        // Plain parsing throws OdmException on the unclosed elements, whereas validateXml below
        // reports the same bytes as FATAL and unsuccessful without throwing.
        assertThrows(OdmException.class, () -> read(new ByteArrayInputStream(malformed)));

        URL schema = OdmDefineXmlTest.class.getResource("/odm/tiny.xsd");
        OdmSchemaValidationResult result = DefaultOdmModelParser.newInstance()
                .validateXml(schema, new ByteArrayInputStream(malformed));
        assertEquals(OdmSchemaErrorLevel.FATAL, result.getErrorLevel());
        assertFalse(result.isSuccess());
    }
}
