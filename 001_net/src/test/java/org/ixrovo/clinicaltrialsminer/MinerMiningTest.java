/*
 * Runs the miner end to end against a local stub registry and checks the Excel report it leaves
 * behind. startRegistry writes three study XML files into a shared temporary folder and starts the
 * stub server over that folder. It then points Miner at the server through a system property,
 * which stopRegistry clears once all tests are done. Each test hands options to mine, which adds
 * the output path and a callback recording every tell origin into the shared told list. rows then
 * reads the first sheet of the resulting workbook back as strings.
 */
package org.ixrovo.clinicaltrialsminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.belvelor.api.miner.MinerOptions;
import net.belvelor.api.miner.MinerUtils;
import net.belvelor.core.callback.EngineCallback;
import net.sollatro.stubs.server.StubServer;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MinerMiningTest {

    private static StubServer server;
    /**
     * Static and shared by all tests; mine clears it first, so it only ever holds the messages of
     * the latest run.
     */
    private static final List<String> told = new ArrayList<>();

    @TempDir
    static Path dataDir;
    @TempDir
    Path out;

    @BeforeAll
    static void startRegistry() throws IOException {
        Path registry = Files.createDirectories(dataDir.resolve("registry"));
        // Only NCT1 gets a secondary outcome, which the outcomes report test relies on for its
        // second row.
        study(registry, "NCT1", "Budesonide in asthma", "FEV1", "Rescue use");
        study(registry, "NCT2", "Montelukast in children with asthma", "Peak flow", null);
        study(registry, "NCT3", "Metformin in diabetes", "HbA1c", null);
        server = new StubServer(dataDir.toFile(), null);
        // The registry URL is built from the value start returns and must be set before any test
        // calls the miner.
        System.setProperty(Miner.REGISTRY_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/ct2/results");
    }

    @AfterAll
    static void stopRegistry() {
        System.clearProperty(Miner.REGISTRY_PROPERTY);
        server.stop();
    }

    @Test
    void listsTheMatchingStudiesAndKeepsOnlyTheExcelReport() throws IOException {
        String report = mine(MinerOptions.builder().setQuery("asthma"));

        // The path handed to mine has no extension; the result is that path with .xlsx added, and
        // the checks below show that no bare or .txt file is left next to it.
        assertEquals(out.resolve("report.xlsx").toString(), report);
        // NCT3 has no asthma in its title and is left out; the four default categories the stub
        // studies do not fill come back as empty strings.
        assertEquals(List.of(Miner.DEFAULT_CATEGORIES,
                List.of("NCT1", "Budesonide in asthma", "", "", "", ""),
                List.of("NCT2", "Montelukast in children with asthma", "", "", "", "")), rows(report));
        assertFalse(out.resolve("report").toFile().exists());
        assertFalse(out.resolve("report.txt").toFile().exists());
    }

    @Test
    void aQuotedPhraseIsSentEncodedAndMatchedAsAPhrase() throws IOException {
        // Both words also occur in the NCT2 title, but not side by side, so only NCT1, with the
        // literal "in asthma", matches.
        String report = mine(MinerOptions.builder().setQuery("\"in asthma\""));

        assertEquals(List.of(Miner.DEFAULT_CATEGORIES, List.of("NCT1", "Budesonide in asthma", "", "", "", "")),
                rows(report));
    }

    @Test
    void aQueryMatchingNothingGivesAnEmptyReportAndTheMessage() throws IOException {
        String report = mine(MinerOptions.builder().setQuery("melanoma"));

        // Only the header row remains when nothing matches, and the message arrives as a tell
        // origin.
        assertEquals(List.of(Miner.DEFAULT_CATEGORIES), rows(report));
        assertTrue(told.contains("No studies found for the query: melanoma"));
    }

    @Test
    void advancedSearchFieldsWithCategoriesFromTheFile() throws IOException {
        // The trailing comma on the first line adds no third column, as the two-column header
        // asserted below shows.
        File categories = Files.writeString(out.resolve("categories.csv"), "id_info/nct_id,\nprimary_outcome/measure")
                .toFile();

        // With the cond= prefix only NCT2, whose title holds both words, matches, and its primary
        // outcome measure fills the second column.
        String report = mine(MinerOptions.builder().setQuery("cond=children asthma").setCsvFile(categories));

        assertEquals(List.of(List.of("id_info/nct_id", "primary_outcome/measure"), List.of("NCT2", "Peak flow")),
                rows(report));
    }

    @Test
    void outcomesReportHasOneRowPerOutcomeMeasure() throws IOException {
        // Only NCT1 matches, giving one row for its primary and one for its secondary outcome,
        // each with the time frame written by study.
        String report = mine(MinerOptions.builder().setQuery("budesonide").setReportType(Miner.OUTCOMES_REPORT));

        assertEquals(List.of(Miner.OUTCOME_COLUMNS, List.of("NCT1", "primary", "FEV1", "12 weeks", ""),
                List.of("NCT1", "secondary", "Rescue use", "12 weeks", "")), rows(report));
    }

    private String mine(MinerOptions.Builder options) {
        told.clear();
        // An anonymous Builder subclass, since getThis and build must be supplied; the callback it
        // builds appends the origin of every tell call and ignores destination and pos.
        EngineCallback callback = new EngineCallback.Builder() {
            @Override
            protected EngineCallback.Builder getThis() {
                return this;
            }

            @Override
            public EngineCallback build() {
                return new EngineCallback(this) {
                    @Override
                    public void tell(String origin, String destination, long pos) {
                        told.add(origin);
                    }
                };
            }
        }.build();
        // single on the blocking form requires the mining to emit exactly one result, whose full
        // path is returned.
        return MinerUtils.mine(options.setFilePath(out.resolve("report").toString()).build(), callback)
                .toBlocking().single().getFullPath();
    }

    private static List<List<String>> rows(String report) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(report))) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                List<String> cells = new ArrayList<>();
                // Only cells that exist are visited, and each is read with getStringCellValue, so
                // every cell the report writes must be a text cell.
                row.forEach(cell -> cells.add(cell.getStringCellValue()));
                rows.add(cells);
            }
        } catch (org.apache.poi.openxml4j.exceptions.InvalidFormatException e) {
            throw new IOException(e);
        }
        return rows;
    }

    private static void study(Path registry, String id, String title, String primary, String secondary)
            throws IOException {
        // Values are pasted into the XML as given, so they must not hold markup characters; a null
        // secondary leaves out the whole secondary_outcome element.
        String outcomes = "<primary_outcome><measure>" + primary + "</measure><time_frame>12 weeks</time_frame>"
                + "</primary_outcome>" + (secondary == null ? "" : "<secondary_outcome><measure>" + secondary
                + "</measure><time_frame>12 weeks</time_frame></secondary_outcome>");
        Files.writeString(registry.resolve(id + ".xml"), "<clinical_study><id_info><nct_id>" + id
                + "</nct_id></id_info><brief_title>" + title + "</brief_title>" + outcomes + "</clinical_study>",
                StandardCharsets.UTF_8);
    }
}
