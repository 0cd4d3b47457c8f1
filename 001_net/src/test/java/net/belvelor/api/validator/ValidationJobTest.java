/*
 * Runs the command-line client in this JVM against a stub server and an engine compiled from
 * sources, then opens the Excel file whose path the client prints and checks chosen rows. The
 * class-wide setup starts the server, builds the engine modules and publishes both through system
 * properties, then clears Typesafe Config's caches so that a later load sees them. Each test
 * writes its own rule config into a new engine folder and its source data into a new work folder,
 * calls run, and inspects the report through find and cells.
 */
package net.belvelor.api.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.typesafe.config.ConfigFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.sollatro.oce.services.DaggerClients;
import net.sollatro.stubs.server.StubServer;
import net.sollatro.validator.data.ConversionXptFiles;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Validation through the CLI: datasets and a define.xml checked by the engine against a config of the
 * engine folder, written into the Excel report.
 */
class ValidationJobTest {
    /**
     * Shared by all tests; it is started once in start and stopped in stop.
     */
    private static StubServer server;
    /**
     * The folder given to the stub server, in which the upload test looks for posted files.
     */
    private static Path received;

    @TempDir
    Path engineFolder;
    @TempDir
    Path work;

    @BeforeAll
    static void start(@TempDir Path temp) throws Exception {
        received = temp.resolve("received");
        server = new StubServer(new File("../stubs/server/data"), received.toFile());
        // The port that start returns is published as local.port.
        System.setProperty("local.port", String.valueOf(server.start(0)));
        System.setProperty("pinnacle.software.segment", "false");
        // Built once for the whole class in the class-level temp folder and shared by every test.
        Path modules = ValidationEngineModules.build(Files.createDirectories(temp.resolve("modules")));
        System.setProperty("validator.modules", modules.toString());
        // Typesafe Config caches system properties, so the cache is cleared after they are set;
        // doing these steps in the other order would leave stale values in use.
        ConfigFactory.invalidateCaches();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private String run(String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Runs the client with stdout captured into the buffer and stderr passed through.
        int code = DaggerClients.create().bootstrapClient()
                .withStreams(new PrintStream(out, true), System.err)
                .run(args);
        String json = out.toString(StandardCharsets.UTF_8);
        // A non-zero exit code fails the test, with the captured output as the message.
        assertEquals(0, code, json);
        JsonNode result = new ObjectMapper().readTree(json).get("result");
        // The result field of the JSON printed on stdout is the report path that every test opens.
        return result.asText();
    }

    private void config(String name, String rules) throws Exception {
        // Wraps the rules in a Config root that declares the oce namespace and writes them as
        // UTF-8, replacing any file of that name.
        Path folder = Files.createDirectories(engineFolder.resolve("config/1903.1"));
        Files.write(folder.resolve(name), ("<Config xmlns:oce=\"http://www.sollatro.net/oce\">" + rules + "</Config>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The first row whose cell in the column holds the text. */
    private static Row find(Sheet sheet, int column, String text) {
        // Only physical rows are visited, and cell text comes from Cell.toString, so numbers read
        // as "2.0".
        for (Row row : sheet) {
            Cell cell = row.getCell(column);
            if (cell != null && text.equals(cell.toString())) {
                return row;
            }
        }
        // Returns null when no row matches, and cells then fails on it.
        return null;
    }

    @Test
    void validatesTheDatasetsOfAFolderAndUploadsTheMetrics() throws Exception {
        // The only rule checks AGE in DM; AE has no rule, so its summary row shows no issues.
        config("SDTM-IG 3.3 (FDA).xml", "<Rule ID=\"CG0001\" Type=\"Error\" Domains=\"DM\" Variable=\"AGE\""
                + " Category=\"Presence\" Message=\"AGE is missing or empty\" Description=\"Each subject has an age.\"/>");
        Path data = Files.createDirectories(work.resolve("data"));
        List<ConversionXptFiles.Variable> dm = Arrays.asList(ConversionXptFiles.character("STUDYID", "Study Identifier", 8),
                ConversionXptFiles.number("AGE", "Age", 8, "", 3));
        // DM has two records and the second has no AGE, so exactly one CG0001 hit, on record 2, is
        // expected.
        ConversionXptFiles.write(data.resolve("dm.xpt"), "DM", "Demographics", dm,
                Arrays.asList(new Object[]{"S1", 30}, new Object[]{"S1", null}));
        // AE has three records and no AGE column.
        ConversionXptFiles.write(data.resolve("ae.xpt"), "AE", "Adverse Events",
                Arrays.asList(ConversionXptFiles.character("STUDYID", "Study Identifier", 8)),
                Arrays.asList(new Object[]{"S1"}, new Object[]{"S1"}, new Object[]{"S1"}));

        // Because of --upload, the received folder is checked afterwards for a file whose name
        // contains "ping".
        String report = run("--engine-folder", engineFolder.toString(), "--source", data.toString(), "--standard", "SDTM",
                "--standard-version", "3.3", "--rule-filter", "FDA", "--report", work.resolve("report.xlsx").toString(), "--upload");

        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(report))) {
            Sheet datasets = workbook.getSheet("Dataset Summary");
            // Dataset, Records, Rejects, Errors, Warnings, Notices
            assertEquals("[DM, 2.0, 0.0, 1.0, 0.0, 0.0]", cells(find(datasets, 0, "DM")));
            // AE has three records and zero issues of every kind.
            assertEquals("[AE, 3.0, 0.0, 0.0, 0.0, 0.0]", cells(find(datasets, 0, "AE")));
            // Source (in the group row above), Rule ID, Message, Severity (the FDA report shows only rejects), Found
            assertEquals("[, CG0001, AGE is missing or empty, , 1.0]", cells(find(workbook.getSheet("Issue Summary"), 1, "CG0001")));
            // Source, Record, Rule ID, Message, Variables, Values, Severity, Count
            assertEquals("[DM, 2.0, CG0001, AGE is missing or empty, AGE, , , 1.0]", cells(find(workbook.getSheet("Details"), 2, "CG0001")));
            // The Rules sheet lists the rule by its ID in the first column.
            assertNotNull(find(workbook.getSheet("Rules"), 0, "CG0001"));
        }
        // Lists the received folder; the test passes if any entry's name contains "ping".
        try (Stream<Path> posts = Files.list(received)) {
            assertTrue(posts.anyMatch(post -> post.getFileName().toString().contains("ping")));
        }
    }

    @Test
    void validatesDatasetXmlWithTheVariablesOfItsDefine() throws Exception {
        config("SDTM-IG 3.3 (FDA).xml", "<Rule ID=\"CG0001\" Type=\"Error\" Domains=\"DM\" Variable=\"AGE\" Message=\"AGE is missing\"/>"
                + "<Rule ID=\"CG0002\" Type=\"Error\" Domains=\"DM\" Variable=\"SEX\" Message=\"SEX is missing\"/>");
        Path data = Files.createDirectories(work.resolve("data"));
        // Record 1 carries only AGE and record 2 only STUDYID; SEX is in neither.
        Files.write(data.resolve("dm.xml"), ("<ODM xmlns=\"http://www.cdisc.org/ns/odm/v1.3\" xmlns:data=\"http://www.cdisc.org/ns/Dataset-XML/v1.0\">"
                + "<ClinicalData StudyOID=\"S.1\" MetaDataVersionOID=\"MDV.1\">"
                + "<ItemGroupData ItemGroupOID=\"IG.DM\" data:ItemGroupDataSeq=\"1\"><ItemData ItemOID=\"IT.DM.AGE\" Value=\"30\"/></ItemGroupData>"
                + "<ItemGroupData ItemGroupOID=\"IG.DM\" data:ItemGroupDataSeq=\"2\"><ItemData ItemOID=\"IT.DM.STUDYID\" Value=\"S1\"/></ItemGroupData>"
                + "</ClinicalData></ODM>").getBytes(StandardCharsets.UTF_8));
        Path define = work.resolve("define.xml");
        // The define lists AGE and SEX for IG.DM, which is the only place SEX appears.
        Files.write(define, ("<ODM xmlns=\"http://www.cdisc.org/ns/odm/v1.3\"><Study OID=\"S.1\"><MetaDataVersion OID=\"MDV.1\" Name=\"MDV\">"
                + "<ItemGroupDef OID=\"IG.DM\" Name=\"DM\"><ItemRef ItemOID=\"IT.DM.AGE\"/><ItemRef ItemOID=\"IT.DM.SEX\"/></ItemGroupDef>"
                + "<ItemDef OID=\"IT.DM.AGE\" Name=\"AGE\" DataType=\"integer\"/><ItemDef OID=\"IT.DM.SEX\" Name=\"SEX\" DataType=\"text\"/>"
                + "</MetaDataVersion></Study></ODM>").getBytes(StandardCharsets.UTF_8));

        String report = run("--engine-folder", engineFolder.toString(), "--source", data.toString(), "--source-format", "DATASET_XML",
                "--define", define.toString(), "--standard", "SDTM", "--standard-version", "3.3", "--rule-filter", "FDA",
                "--report", work.resolve("report.xlsx").toString());

        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(report))) {
            // Three errors: AGE is missing in record 2, and SEX is missing in records 1 and 2.
            assertEquals("[DM, 2.0, 0.0, 3.0, 0.0, 0.0]", cells(find(workbook.getSheet("Dataset Summary"), 0, "DM")));
            // AGE has a value in record 1 only; SEX, named by the define and in no record, has none
            assertEquals("[DM, 2.0, CG0001, AGE is missing, AGE, , , 1.0]", cells(find(workbook.getSheet("Details"), 2, "CG0001")));
            // find returns the first CG0002 row, which is the one for record 1.
            assertEquals("[DM, 1.0, CG0002, SEX is missing, SEX, , , 1.0]", cells(find(workbook.getSheet("Details"), 2, "CG0002")));
        }
    }

    @Test
    void rejectsDatasetJsonWithDuplicateColumnNames() throws Exception {
        config("SDTM-IG 3.3 (FDA).xml", "<Rule ID=\"CG0001\" Type=\"Error\" Domains=\"DM\" Variable=\"AGE\" Message=\"AGE is missing\"/>");
        Path data = Files.createDirectories(work.resolve("data"));
        // Two columns share the name AGE under different itemOIDs, and the reader refuses that.
        Files.write(data.resolve("dm.json"), ("{\"datasetJSONVersion\": \"1.1.0\", \"itemGroupOID\": \"IG.DM\", \"name\": \"DM\","
                + " \"columns\": [{\"itemOID\": \"IT.DM.AGE\", \"name\": \"AGE\", \"dataType\": \"integer\"},"
                + " {\"itemOID\": \"IT.DM.AGEU\", \"name\": \"AGE\", \"dataType\": \"string\"}], \"rows\": [[30, \"YEARS\"]]}")
                .getBytes(StandardCharsets.UTF_8));

        String report = run("--engine-folder", engineFolder.toString(), "--source", data.toString(), "--source-format", "DATASET_JSON",
                "--standard", "SDTM", "--standard-version", "3.3", "--rule-filter", "FDA", "--report", work.resolve("report.xlsx").toString());

        // The empty Records cell and the single reject show that the one row was never read.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(report))) {
            // Unprocessed: Dataset, Records, Rejects, Reason
            assertEquals("[DM, , 1.0, The source cannot be read: The Dataset-JSON contained a duplicate column name.]",
                    cells(find(workbook.getSheet("Dataset Summary"), 0, "DM")));
        }
    }

    @Test
    void validatesADefineXml() throws Exception {
        // The rule targets ItemDef elements and their DataType attribute, not a dataset domain.
        config("Define-XML 2.1 (FDA).xml", "<Rule ID=\"DD0001\" Type=\"Error\" Domains=\"ItemDef\" Variable=\"DataType\""
                + " Category=\"Metadata\" Message=\"ItemDef has no DataType\" Description=\"Every variable has a data type.\"/>");
        Path define = work.resolve("define.xml");
        // Of the two ItemDefs, only AGE, the second, lacks DataType, so one DD0001 hit on item 2
        // is expected.
        Files.write(define, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ODM xmlns=\"http://www.cdisc.org/ns/odm/v1.3\" xmlns:def=\"http://www.cdisc.org/ns/def/v2.1\""
                + " ODMVersion=\"1.3.2\" FileType=\"Snapshot\" FileOID=\"F.1\" CreationDateTime=\"2026-01-01T00:00:00\">"
                + "<Study OID=\"S.1\"><GlobalVariables><StudyName>S1</StudyName><StudyDescription>S1</StudyDescription>"
                + "<ProtocolName>S1</ProtocolName></GlobalVariables>"
                + "<MetaDataVersion OID=\"MDV.1\" Name=\"MDV\" def:DefineVersion=\"2.1.0\">"
                + "<ItemGroupDef OID=\"IG.DM\" Name=\"DM\" Repeating=\"No\" Purpose=\"Tabulation\" def:Structure=\"One record per subject\">"
                + "<ItemRef ItemOID=\"IT.DM.STUDYID\" Mandatory=\"Yes\"/><ItemRef ItemOID=\"IT.DM.AGE\" Mandatory=\"No\"/></ItemGroupDef>"
                + "<ItemDef OID=\"IT.DM.STUDYID\" Name=\"STUDYID\" DataType=\"text\" Length=\"8\"/>"
                + "<ItemDef OID=\"IT.DM.AGE\" Name=\"AGE\" Length=\"8\"/>"
                + "</MetaDataVersion></Study></ODM>").getBytes(StandardCharsets.UTF_8));

        // The define itself is passed as --source, and no --rule-filter is given.
        String report = run("--engine-folder", engineFolder.toString(), "--source", define.toString(), "--standard", "DEFINE",
                "--standard-version", "2.1", "--report", work.resolve("define-report.xlsx").toString());

        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(report))) {
            // A run on a define alone produces no Dataset Summary sheet.
            assertNull(workbook.getSheet("Dataset Summary"));
            assertEquals("[, DD0001, ItemDef has no DataType, , 1.0]", cells(find(workbook.getSheet("Issue Summary"), 1, "DD0001")));
            // The Details row names ItemDef as its source and 2 as its record, which is the AGE
            // ItemDef.
            assertEquals("[ItemDef, 2.0, DD0001, ItemDef has no DataType, DataType, , , 1.0]",
                    cells(find(workbook.getSheet("Details"), 2, "DD0001")));
        }
    }

    /**
     * Renders a row as "[a, b]" up to getLastCellNum, which is one past the last cell index.
     * Missing cells come out empty, which gives the ", ," runs in the expected strings.
     */
    private static String cells(Row row) {
        assertNotNull(row);
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < row.getLastCellNum(); i++) {
            text.append(i > 0 ? ", " : "").append(row.getCell(i) == null ? "" : row.getCell(i).toString());
        }
        return text.append("]").toString();
    }
}
