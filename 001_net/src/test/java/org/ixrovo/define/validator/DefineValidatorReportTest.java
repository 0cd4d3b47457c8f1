/*
 * Exercises the define.xml validator through its main entry point and reads back the Excel report
 * it writes. Each case starts from DEFINE, which carries a fixed set of faults, optionally
 * rewrites parts of it with string replacements, and calls issues. issues writes the define, the
 * terminology and a one-dataset standard into the per-test folder, runs main with the packaged
 * config, and maps each Issues row by rule id. The tests then compare the set of rule ids and
 * selected message and variable texts.
 */
package org.ixrovo.define.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The define.xml validator program: schema check, XPath and model rules, standard and terminology,
 * and the Excel report, run with the shipped config.
 */
class DefineValidatorReportTest {

    /**
     * Fresh for each test; because standards creates the leaf files with createFile, which fails
     * if they already exist, each test may call it only once.
     */
    @TempDir
    Path folder;

    private static final String DEFINE = String.join("\n",
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
            "<ODM xmlns=\"http://www.cdisc.org/ns/odm/v1.3\" xmlns:def=\"http://www.cdisc.org/ns/def/v2.0\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"",
            "     ODMVersion=\"1.3.2\" FileType=\"Snapshot\" FileOID=\"DEF.TEST\" CreationDateTime=\"2024-01-01T00:00:00\">",
            "  <Study OID=\"ST.TEST\">",
            "    <GlobalVariables><StudyName>TEST</StudyName><StudyDescription>Test</StudyDescription><ProtocolName>TEST</ProtocolName></GlobalVariables>",
            "    <MetaDataVersion OID=\"MDV.TEST\" Name=\"Test\" def:DefineVersion=\"2.0.0\" def:StandardName=\"SDTM-IG\" def:StandardVersion=\"3.2\">",
            "      <def:AnnotatedCRF><def:DocumentRef leafID=\"LF.ACRF\"/></def:AnnotatedCRF>",
            "      <def:SupplementalDoc><def:DocumentRef leafID=\"LF.CSDRG\"/></def:SupplementalDoc>",
            "      <ItemGroupDef OID=\"IG.AE\" Name=\"AE\" Repeating=\"Yes\" IsReferenceData=\"No\" SASDatasetName=\"AE\" Domain=\"AE\" Purpose=\"Tabulation\"",
            "                    def:Structure=\"One record per event\" def:Class=\"EVENTS\" def:ArchiveLocationID=\"LF.AE\">",
            "        <Description><TranslatedText xml:lang=\"en\">Adverse Events</TranslatedText></Description>",
            "        <ItemRef ItemOID=\"IT.AE.STUDYID\" OrderNumber=\"1\" Mandatory=\"Yes\" KeySequence=\"1\"/>",
            "        <ItemRef ItemOID=\"IT.AE.AESER\" OrderNumber=\"2\"/>",
            "        <def:leaf ID=\"LF.AE\" xlink:href=\"ae.xpt\"><def:title>ae.xpt</def:title></def:leaf>",
            "      </ItemGroupDef>",
            "      <ItemDef OID=\"IT.AE.STUDYID\" Name=\"STUDYID\" DataType=\"text\" Length=\"8\" SASFieldName=\"STUDYID\">",
            "        <Description><TranslatedText xml:lang=\"en\">Study Identifier</TranslatedText></Description>",
            "        <def:Origin Type=\"Assigned\"/>",
            "      </ItemDef>",
            "      <ItemDef OID=\"IT.AE.AESER\" Name=\"AESER\" DataType=\"text\" Length=\"1\" SASFieldName=\"AESER\">",
            "        <Description><TranslatedText xml:lang=\"en\">Serious Event</TranslatedText></Description>",
            "        <CodeListRef CodeListOID=\"CL.NY\"/>",
            "        <def:Origin Type=\"Assigned\"/>",
            "      </ItemDef>",
            "      <CodeList OID=\"CL.NY\" Name=\"No Yes Response\" DataType=\"text\">",
            "        <EnumeratedItem CodedValue=\"N\"/><EnumeratedItem CodedValue=\"Y\"/><EnumeratedItem CodedValue=\"U\"/>",
            "        <Alias Context=\"nci:ExtCodeID\" Name=\"C66742\"/>",
            "      </CodeList>",
            "      <CodeList OID=\"CL.SEV\" Name=\"Severity\" DataType=\"text\"><EnumeratedItem CodedValue=\"MILD\"/></CodeList>",
            "      <def:leaf ID=\"LF.ACRF\" xlink:href=\"acrf.pdf\"><def:title>acrf.pdf</def:title></def:leaf>",
            "      <def:leaf ID=\"LF.CSDRG\" xlink:href=\"csdrg.pdf\"><def:title>csdrg.pdf</def:title></def:leaf>",
            "      <def:leaf ID=\"LF.SAP\" xlink:href=\"sap.pdf\"><def:title>sap.pdf</def:title></def:leaf>",
            "    </MetaDataVersion>",
            "  </Study>",
            "</ODM>");

    /**
     * Holds only the AE dataset with STUDYID, so any other variable of the define falls outside
     * the standard.
     */
    private static final String STANDARD = String.join("\n",
            "<ODM xmlns=\"http://www.cdisc.org/ns/odm/v1.3\" xmlns:def=\"http://www.cdisc.org/ns/def/v2.0\">",
            "  <Study OID=\"SDTM-IG\"><MetaDataVersion OID=\"MDV.SDTM-IG\" Name=\"SDTM-IG 3.2\" def:DefineVersion=\"2.0.0\">",
            "    <ItemGroupDef OID=\"IG.AE\" Name=\"AE\" Repeating=\"Yes\"><ItemRef ItemOID=\"IT.AE.STUDYID\" Mandatory=\"Yes\"/></ItemGroupDef>",
            "    <ItemDef OID=\"IT.AE.STUDYID\" Name=\"STUDYID\" DataType=\"text\"/>",
            "  </MetaDataVersion></Study>",
            "</ODM>");

    /**
     * Its C66742 codelist has only N and Y and is marked non-extensible, which is what the
     * define's extra U term is checked against.
     */
    private static final String TERMINOLOGY = String.join("\n",
            "<ODM xmlns=\"http://www.cdisc.org/ns/odm/v1.3\" xmlns:nciodm=\"http://ncicb.nci.nih.gov/xml/odm/EVS/CDISC\">",
            "  <Study OID=\"CT\"><MetaDataVersion OID=\"CT\" Name=\"CDISC SDTM Controlled Terminology\">",
            "    <CodeList OID=\"CL.C66742.NY\" Name=\"No Yes Response\" DataType=\"text\" nciodm:ExtCodeID=\"C66742\" nciodm:CodeListExtensible=\"No\">",
            "      <EnumeratedItem CodedValue=\"N\"/><EnumeratedItem CodedValue=\"Y\"/>",
            "    </CodeList>",
            "  </MetaDataVersion></Study>",
            "</ODM>");

    @Test
    void reportListsTheSchemaErrorAndTheRuleFaults() throws Exception {
        Map<String, String[]> rows = issues(DEFINE);
        // One entry per rule id, sorted so the comparison does not depend on the row order of the
        // report.
        assertEquals("[DD0003, DD0028, DD0078, DD0105, DD0116]", rows.keySet().stream().sorted().toList().toString());
        assertEquals("Attribute 'Mandatory' must appear on element 'ItemRef'.", rows.get("DD0003")[0]);
        // The variables cell starts with the line number and the offending element's XML. The cell
        // itself is passed as the failure message, so a mismatch shows all of it.
        assertTrue(rows.get("DD0003")[1].startsWith("Line Number: 13\nXML: <ItemRef ItemOID=\"IT.AE.AESER\""), rows.get("DD0003")[1]);
        assertEquals("Codelist 'SEV' is not used by any variable.", rows.get("DD0028")[0]);
        assertEquals("Document 'LF.SAP' is not referenced.", rows.get("DD0078")[0]);
        assertEquals("Variable 'AE.AESER' is not in the standard.", rows.get("DD0105")[0]);
        assertEquals("Code: C66742\nTerms: U", rows.get("DD0116")[1]);
    }

    @Test
    void reportListsTheValuesTheSchemaCheckLeavesToTheModelRules() throws Exception {
        // Each replacement either puts a value outside its allowed set (Repeating,
        // IsReferenceData, Mandatory, item DataType, codelist DataType) or drops the dataset's
        // def:ArchiveLocationID. Each target string occurs once in DEFINE, so every replace
        // changes exactly one attribute.
        Map<String, String[]> rows = issues(DEFINE.replace("Repeating=\"Yes\" IsReferenceData=\"No\"", "Repeating=\"Often\" IsReferenceData=\"Sometimes\"")
                .replace("Mandatory=\"Yes\"", "Mandatory=\"Maybe\"")
                .replace("DataType=\"text\" Length=\"8\"", "DataType=\"string\" Length=\"8\"")
                .replace("\"Severity\" DataType=\"text\"", "\"Severity\" DataType=\"string\"")
                .replace(" def:ArchiveLocationID=\"LF.AE\"", ""));
        // The five rule ids of the first test stay, DD0003 included, alongside DD0056 and one OD
        // rule per changed value.
        assertEquals("[DD0003, DD0028, DD0056, DD0078, DD0105, DD0116, OD0072, OD0073, OD0074, OD0075, OD0076]",
                rows.keySet().stream().sorted().toList().toString());
        assertEquals("The def:ArchiveLocationID of a dataset is missing.", rows.get("DD0056")[0]);
        assertEquals("ItemGroupDef: AE\nRepeating: Often", rows.get("OD0072")[1]);
        assertEquals("ItemDef: AE.STUDYID\nMandatory: Maybe", rows.get("OD0074")[1]);
        assertEquals("ItemDef: AE.STUDYID\nDataType: string", rows.get("OD0075")[1]);
        assertEquals("CodeList: SEV\nDataType: string", rows.get("OD0076")[1]);
    }

    @Test
    void aDefine2DataTypeInADefine1IsReportedAsADataType() throws Exception {
        // Switching both namespaces and def:DefineVersion to the 1.0 values turns the document
        // into a Define 1.0 one, while STUDYID gets partialDate as its DataType.
        Map<String, String[]> rows = issues(DEFINE.replace("odm/v1.3", "odm/v1.2").replace("def/v2.0", "def/v1.0")
                .replace("\"2.0.0\"", "\"1.0.0\"").replace("DataType=\"text\" Length=\"8\"", "DataType=\"partialDate\" Length=\"8\""));
        assertFalse(rows.containsKey("OD0017"));
        assertTrue(rows.get("OD0075")[1].startsWith("Line Number: 16\nXML: <ItemDef OID=\"IT.AE.STUDYID\""), rows.get("OD0075")[1]);
    }

    @Test
    void aMissingDefineWritesNoReport() throws Exception {
        // none.xml is never written, so main gets a path to a missing file; it must neither throw
        // nor create the report.
        File report = folder.resolve("report.xlsx").toFile();
        DefineValidator.main(new String[] {folder.resolve("none.xml").toString(), config(), standards(), report.getPath(), write("ct.xml", TERMINOLOGY)});
        assertFalse(report.exists());
    }

    /** Validates the define and returns the report's issues by rule id: message and variables. */
    private Map<String, String[]> issues(String define) throws Exception {
        // main takes its arguments in this order: define, config, standards folder, report path,
        // terminology file.
        File report = folder.resolve("report.xlsx").toFile();
        DefineValidator.main(new String[] {write("define.xml", define), config(), standards(), report.getPath(), write("ct.xml", TERMINOLOGY)});

        // LinkedHashMap keeps report order; if a rule id shows up in several rows, the later row's
        // texts replace the earlier ones.
        Map<String, String[]> rows = new LinkedHashMap<>();
        try (Workbook workbook = new XSSFWorkbook(report)) {
            Sheet issues = workbook.getSheet("Issues");
            for (Row row : issues) {
                // Row 0 is the header. Column 1 holds the rule id, column 2 the message and column
                // 5 the variables text.
                if (row.getRowNum() > 0) {
                    rows.put(row.getCell(1).getStringCellValue(), new String[] {row.getCell(2).getStringCellValue(), row.getCell(5).getStringCellValue()});
                }
            }
            // getLastRowNum is zero-based, so with one header row it equals the count of summary
            // rows below it. The check therefore ties the summary row count to the number of
            // distinct rule ids found in Issues.
            assertEquals(rows.size(), workbook.getSheet("Issue Summary").getLastRowNum());
        }
        return rows;
    }

    private String write(String name, String content) throws Exception {
        // Returns the written path as a string, ready to pass as a main argument.
        return Files.writeString(folder.resolve(name), content).toString();
    }

    private String standards() throws Exception {
        Files.createDirectories(folder.resolve("standards/SDTM-IG"));
        // Empty files named after every xlink:href in DEFINE, placed beside define.xml so that
        // each leaf target exists.
        for (String leaf : new String[] {"ae.xpt", "acrf.pdf", "csdrg.pdf", "sap.pdf"}) {
            Files.createFile(folder.resolve(leaf));
        }
        // Laid out as folder SDTM-IG and file 3.2.xml, matching the def:StandardName and
        // def:StandardVersion in DEFINE.
        write("standards/SDTM-IG/3.2.xml", STANDARD);
        return folder.resolve("standards").toString();
    }

    private static String config() throws Exception {
        // Goes through a URI so the classpath resource becomes a file system path, which requires
        // the resource to be a plain file rather than an entry inside a jar.
        return Paths.get(DefineValidatorReportTest.class.getResource("/validation/config/define-validator.xml").toURI()).toString();
    }
}
