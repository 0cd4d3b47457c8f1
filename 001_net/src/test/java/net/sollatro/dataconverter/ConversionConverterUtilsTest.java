/*
 * Converts one small transport file to CSV, Excel, Dataset-JSON and Dataset-XML through
 * ConverterUtils.convert. Each test starts from a fresh input folder holding dm.xpt and a text
 * file that is not a dataset. The convert helper blocks for the results, requires exactly one
 * complete file, and returns it for format-specific checks. Dataset-XML needs a define document,
 * so sourceWithDefine wraps the DEFINE text and the input folder in one FileSource.
 */
package net.sollatro.dataconverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.belvelor.api.converter.ConverterResult;
import net.belvelor.api.converter.ConverterUtils;
import net.belvelor.api.model.DefineDocument;
import net.belvelor.api.model.FileSource;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.model.FileType;
import net.sollatro.dataconverter.destinations.DefineXmlHelpers;
import net.sollatro.validator.data.ConversionXptFiles;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Converts dm.xpt (DM "Demographics": STUDYID Char 8, AGE Num 8 format 3.; rows S1/30 and S1/missing)
 * to each output format through ConverterUtils, as the CLI does.
 */
class ConversionConverterUtilsTest {
    /**
     * Gives the study OID ST.S1 and the item OIDs IT.DM.STUDYID and IT.DM.AGE that the Dataset-XML
     * output must carry. It is written only for the tests that need a define.
     */
    private static final String DEFINE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<ODM xmlns=\"http://www.cdisc.org/ns/odm/v1.3\" xmlns:def=\"http://www.cdisc.org/ns/def/v2.0\""
            + " ODMVersion=\"1.3.2\" FileType=\"Snapshot\" FileOID=\"F\" CreationDateTime=\"2026-01-01T00:00:00\">"
            + "<Study OID=\"ST.S1\"><GlobalVariables><StudyName>S1</StudyName><StudyDescription>S1</StudyDescription>"
            + "<ProtocolName>S1</ProtocolName></GlobalVariables>"
            + "<MetaDataVersion OID=\"MDV.1\" Name=\"M\" def:DefineVersion=\"2.0.0\" def:StandardName=\"SDTM-IG\""
            + " def:StandardVersion=\"3.2\">"
            + "<ItemGroupDef OID=\"IG.DM\" Name=\"DM\" Repeating=\"No\" Domain=\"DM\" SASDatasetName=\"DM\">"
            + "<Description><TranslatedText xml:lang=\"en\">Demographics</TranslatedText></Description>"
            + "<ItemRef ItemOID=\"IT.DM.STUDYID\" OrderNumber=\"1\" Mandatory=\"Yes\"/>"
            + "<ItemRef ItemOID=\"IT.DM.AGE\" OrderNumber=\"2\" Mandatory=\"No\"/></ItemGroupDef>"
            + "<ItemDef OID=\"IT.DM.STUDYID\" Name=\"STUDYID\" DataType=\"text\" Length=\"8\" SASFieldName=\"STUDYID\">"
            + "<Description><TranslatedText xml:lang=\"en\">Study Identifier</TranslatedText></Description></ItemDef>"
            + "<ItemDef OID=\"IT.DM.AGE\" Name=\"AGE\" DataType=\"integer\" Length=\"8\" SASFieldName=\"AGE\">"
            + "<Description><TranslatedText xml:lang=\"en\">Age</TranslatedText></Description></ItemDef>"
            + "</MetaDataVersion></Study></ODM>";

    @TempDir
    Path folder;

    private Path input;
    private File output;

    @BeforeAll
    static void noAnalytics() {
        // Set once before any test, so every conversion in the class runs with this property.
        System.setProperty("pinnacle.software.segment", "false");
    }

    @BeforeEach
    void writeInput() throws Exception {
        // The input folder is fresh per test. The output folder is not created here, so the
        // converter must create it.
        input = Files.createDirectories(folder.resolve("in"));
        output = folder.resolve("out").toFile();
        ConversionXptFiles.write(input.resolve("dm.xpt"), "DM", "Demographics", Arrays.asList(
                ConversionXptFiles.character("STUDYID", "Study Identifier", 8),
                ConversionXptFiles.number("AGE", "Age", 8, "", 3)), Arrays.asList(
                new Object[] {"S1", 30},
                new Object[] {"S1", null}));
        // A file that is not a dataset: the single-result assertion in convert shows it is skipped
        // rather than converted.
        Files.writeString(input.resolve("notes.txt"), "not a dataset");
    }

    private static EngineCallback callback() {
        // getThis must return the builder itself so that setEngineVersion chains back to this
        // subclass. The built callback ignores every progress report made through tell.
        return new EngineCallback.Builder() {
            @Override
            protected EngineCallback.Builder getThis() {
                return this;
            }

            @Override
            public EngineCallback build() {
                return new EngineCallback(this) {
                    @Override
                    public void tell(String origin, String destination, long pos) {
                    }
                };
            }
        }.setEngineVersion("test").build();
    }

    private File convert(FileSource source, FileType type) {
        // convert returns an observable of results. toList, toBlocking and single wait for the
        // whole conversion, and single throws unless exactly one list is emitted.
        List<ConverterResult> results = ConverterUtils.convert(source, output, type, callback())
                .toList().toBlocking().single();
        assertEquals(1, results.size());
        // A two-row dataset must never be cut short by a format's row limit.
        assertFalse(results.get(0).isTruncated());
        File file = results.get(0).getFile();
        assertTrue(file.isFile(), file + " was not written");
        return file;
    }

    private FileSource sourceWithDefine() throws Exception {
        // Each call rewrites define.xml in the temporary folder, so calling it twice in one test
        // is harmless.
        Path define = Files.writeString(folder.resolve("define.xml"), DEFINE);
        Document document = DefineXmlHelpers.parseFile(define.toFile());
        DefineDocument defineDocument = DefineDocument.Builder.builder()
                .setPath(define.toString())
                .setDocument(document)
                .build();
        return new FileSource(defineDocument, input.toFile());
    }

    @Test
    void convertsToCsv() throws Exception {
        File file = convert(new FileSource(input.toFile()), FileType.CSV);
        assertEquals(new File(output, "DM.csv").getAbsoluteFile(), file);
        // The missing AGE becomes an empty field after the comma. The number is written as 30, not
        // 30.0.
        assertEquals(Arrays.asList("STUDYID,AGE", "S1,30", "S1,"), Files.readAllLines(file.toPath()));
    }

    @Test
    void convertsToExcel() throws Exception {
        File file = convert(new FileSource(input.toFile()), FileType.EXCEL);
        assertEquals("DM.xlsx", file.getName());
        try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
            assertEquals("Dataset Metadata", workbook.getSheetName(0));
            assertEquals("Variable Metadata", workbook.getSheetName(1));
            Sheet data = workbook.getSheet("DM");
            // Values start in the second column, so STUDYID is in cell 1 and AGE in cell 2; the
            // header row is row 0.
            assertEquals("AGE", data.getRow(0).getCell(2).getStringCellValue());
            assertEquals("S1", data.getRow(1).getCell(1).getStringCellValue());
            // Cells hold strings, so 30 is read back as text, and the missing value in the next
            // row is an empty string, not an empty cell.
            assertEquals("30", data.getRow(1).getCell(2).getStringCellValue());
            assertEquals("", data.getRow(2).getCell(2).getStringCellValue());
            Sheet dataset = workbook.getSheet("Dataset Metadata");
            assertEquals("Demographics", dataset.getRow(1).getCell(1).getStringCellValue());
            // The value 2 here matches both the record count and the variable count of this
            // dataset.
            assertEquals("2", dataset.getRow(1).getCell(3).getStringCellValue());
            // Row 2 is AGE, after the header and STUDYID, and cell 5 carries its format 3. from
            // the transport file.
            assertEquals("3.", workbook.getSheet("Variable Metadata").getRow(2).getCell(5).getStringCellValue());
        }
    }

    @Test
    void convertsToDatasetJson() throws Exception {
        File file = convert(new FileSource(input.toFile()), FileType.DATASET_JSON);
        assertEquals("DM.json", file.getName());
        JsonNode json = new ObjectMapper().readTree(file);
        assertEquals("1.1.0", json.get("datasetJSONVersion").asText());
        // Without a define, the item group OID is still formed as IG. plus the dataset name.
        assertEquals("IG.DM", json.get("itemGroupOID").asText());
        assertEquals(2, json.get("records").asInt());
        // The missing AGE stays as a JSON null in its position, so every row has one entry per
        // variable.
        assertEquals("[[\"S1\",30],[\"S1\",null]]", json.get("rows").toString());
    }

    @Test
    void convertsToDatasetXmlWithDefine() throws Exception {
        File file = convert(sourceWithDefine(), FileType.DATASET_XML);
        assertEquals("DM.xml", file.getName());
        Document xml = DefineXmlHelpers.parseFile(file);
        // The study OID can only come from the define document, which is why this format is tested
        // with sourceWithDefine.
        assertEquals("ST.S1", ((Element) xml.getElementsByTagName("ClinicalData").item(0)).getAttribute("StudyOID"));
        NodeList groups = xml.getElementsByTagName("ItemGroupData");
        assertEquals(2, groups.getLength());
        Element first = (Element) groups.item(0);
        assertEquals("IG.DM", first.getAttribute("ItemGroupOID"));
        NodeList items = first.getElementsByTagName("ItemData");
        assertEquals(2, items.getLength());
        // Items follow the define's order, so AGE is second; its value 30 is written as text in
        // the attribute.
        assertEquals("IT.DM.AGE", ((Element) items.item(1)).getAttribute("ItemOID"));
        assertEquals("30", ((Element) items.item(1)).getAttribute("Value"));
        // the missing AGE of the second record gives no ItemData
        assertEquals(1, ((Element) groups.item(1)).getElementsByTagName("ItemData").getLength());
    }

    @Test
    void writesEmptyDatasets() throws Exception {
        // Overwrites dm.xpt with a single character variable and no records, so all three formats
        // must cope with an empty dataset.
        ConversionXptFiles.write(input.resolve("dm.xpt"), "DM", "Demographics", Arrays.asList(
                ConversionXptFiles.character("STUDYID", "Study Identifier", 8)), Arrays.asList());
        // For CSV an empty dataset still gives its header line.
        assertEquals(Arrays.asList("STUDYID"), Files.readAllLines(convert(new FileSource(input.toFile()), FileType.CSV).toPath()));
        assertTrue(convert(new FileSource(input.toFile()), FileType.EXCEL).isFile());
        // For Dataset-XML an empty dataset gives a file with no record groups at all.
        assertEquals(0, DefineXmlHelpers.parseFile(convert(sourceWithDefine(), FileType.DATASET_XML))
                .getElementsByTagName("ItemGroupData").getLength());
    }
}
