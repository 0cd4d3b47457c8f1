/*
 * Exercises the three DefineUtils jobs end to end: an Excel spec to define.xml, define.xml back to
 * a spec, and transport datasets to a spec. Each test builds a small workbook in the temporary
 * folder with writeSpec, may edit it in place with change, append or sheet, runs one job and reads
 * the result either as an ODM MetadataVersion through readOdm or as a ParsedSpec through
 * SpecExcelParser. writeSpec always writes the same spec.xlsx, so any change call must come after
 * it. Failing specs are expected to raise IllegalArgumentException for a missing sheet and
 * IllegalStateException for validation errors that name the sheet and row.
 */
package net.sollatro.define;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.belvelor.api.define.DefineUtils;
import net.belvelor.core.callback.EngineCallback;
import net.sollatro.define.parsers.excel.models.ParsedCodelist;
import net.sollatro.define.parsers.excel.models.ParsedSpec;
import net.sollatro.define.parsers.excel.models.ParsedValueLevel;
import net.sollatro.define.parsers.excel.models.ParsedVariable;
import net.sollatro.define.parsers.excel.spec.SpecExcelParser;
import net.sollatro.drawsome.odm.jaxp.DefaultOdmModelParser;
import net.sollatro.drawsome.odm.models.CodeList;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.RangeCheck;
import net.sollatro.drawsome.odm.models.ValueList;
import net.sollatro.validator.data.ConversionXptFiles;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The define.xml jobs through DefineUtils: Excel spec to define.xml, define.xml to Excel spec,
 * datasets to Excel spec.
 */
class DefineSpecJobsTest {

    /**
     * JUnit injects this folder; writeSpec, change and the transport file test write their files
     * here.
     */
    @TempDir
    Path folder;

    @Test
    void specToDefineReadsBackWithDatasetsVariablesValueLevelAndCodelists() throws Exception {
        // The version is passed as "2.1" and is expected back as define version "2.1.0".
        File define = DefineUtils.generateDefine(writeSpec(true), new Callback(), "2.1", "Tests", null);

        MetadataVersion mdv = readOdm(define);
        assertEquals("2.1.0", mdv.getDefineVersion());
        // Collectors.toMap throws on a duplicate name, so this also relies on each dataset name
        // being unique in the spec.
        Map<String, ItemGroup> datasets = mdv.getItemGroups().stream()
                .collect(Collectors.toMap(ItemGroup::getName, Function.identity()));
        // The expected order DM then VS follows the row order of the Datasets sheet.
        assertEquals(Arrays.asList("DM", "VS"), mdv.getItemGroups().stream().map(ItemGroup::getName).collect(Collectors.toList()));
        assertEquals("Vital Signs", datasets.get("VS").getDescription().getTranslatedTexts().iterator().next().getElementContent());

        Map<String, Item> items = mdv.getItems().stream().collect(Collectors.toMap(Item::getOid, Function.identity()));
        // Each reference holds only an item OID, so the items map turns it into a name; the
        // expected order is the Order column 1 to 3 of the VS rows.
        List<String> vsVariables = datasets.get("VS").getItemReferences().stream()
                .map(ref -> items.get(ref.getItemOid()).getName()).collect(Collectors.toList());
        assertEquals(Arrays.asList("USUBJID", "VSTESTCD", "VSORRES"), vsVariables);
        // USUBJID is second in DM's key list "STUDYID, USUBJID", which gives the expected key
        // sequence 2. If the reference is missing, orElse(null) makes the next line fail with a
        // NullPointerException rather than an assertion.
        ItemReference usubjid = datasets.get("DM").getItemReferences().stream()
                .filter(ref -> "IT.DM.USUBJID".equals(ref.getItemOid())).findFirst().orElse(null);
        assertEquals(Integer.valueOf(2), usubjid.getKeySequence());
        // Item OIDs take the form IT.<dataset>.<variable>, and the Codelist column value SEX
        // becomes the OID CL.SEX.
        assertEquals("CL.SEX", items.get("IT.DM.SEX").getCodeListReference().getCodeListOid());

        // one value list on VSORRES, its two rows each with a where clause on VSTESTCD
        ValueList valueList = mdv.getValueLists().iterator().next();
        // Only VSORRES has ValueLevel rows, so the first value list is the one it refers to,
        // holding one reference per row.
        assertEquals(valueList.getOid(), items.get("IT.VS.VSORRES").getValueListReference().getValueListOid());
        assertEquals(2, valueList.getItemReferences().size());
        // Only the first range check of the first where clause is checked, which should come from
        // the first ValueLevel row, VSTESTCD EQ SYSBP.
        RangeCheck check = mdv.getWhereClauses().iterator().next().getRangeChecks().iterator().next();
        assertEquals("IT.VS.VSTESTCD", check.getItemOid());
        assertEquals("EQ", check.getComparator());
        assertEquals("SYSBP", check.getCheckValues().iterator().next().getElementContent());

        CodeList sex = mdv.getCodeLists().stream().filter(cl -> "CL.SEX".equals(cl.getOid())).findFirst().orElse(null);
        // Term order F then M follows the Order values 1 and 2 in the Codelists sheet.
        assertEquals(Arrays.asList("F", "M"), sex.getCodeListItems().stream().map(t -> t.getCodedValue()).collect(Collectors.toList()));
        // The alias name is the NCI Codelist Code column of the SEX rows.
        assertEquals("C66731", sex.getAlias().getName());
        // the row with Extensible "Yes" gives its term def:ExtendedValue="Yes"
        assertEquals(Arrays.asList(true, null),
                sex.getCodeListItems().stream().map(t -> t.isExtendedValue()).collect(Collectors.toList()));
    }

    @ParameterizedTest
    @ValueSource(strings = {"2.0", "2.1"})
    void defineToSpecKeepsTheRows(String version) throws Exception {
        File define = DefineUtils.generateDefine(writeSpec(true), new Callback(), version, "Tests", null);

        // Converts the define.xml just written back into a spec workbook and parses it in the
        // Define layout.
        File spec = DefineUtils.generateSpec(define, new Callback(), null);

        ParsedSpec parsedSpec = new SpecExcelParser(spec, ParsedSpec.SpecType.Define).process();
        assertEquals("TINY", parsedSpec.getName());
        // The keys are expected as one comma-separated string, "STUDYID, USUBJID".
        assertEquals("DM:STUDYID, USUBJID", parsedSpec.getDatasets().get(0).getName() + ":" + parsedSpec.getDatasets().get(0).getKeys());
        if ("2.1".equals(version)) {
            // the dataset's def:Standard
            assertEquals("SDTMIG 3.3", parsedSpec.getDatasets().get(0).getStandard());
        }
        assertEquals(Arrays.asList("DM.STUDYID", "DM.USUBJID", "DM.SEX", "VS.USUBJID", "VS.VSTESTCD", "VS.VSORRES"),
                parsedSpec.getVariables().stream().map(v -> v.getDataset() + "." + v.getVariable()).collect(Collectors.toList()));
        // Index 2 is DM.SEX, following the order asserted just above.
        ParsedVariable sex = parsedSpec.getVariables().get(2);
        assertEquals("Sex", sex.getLabel());
        assertEquals("SEX", sex.getCodelist());
        // Each where clause is expected back as text in the same "VARIABLE COMPARATOR VALUE" form
        // the ValueLevel sheet used.
        assertEquals(Arrays.asList("VSTESTCD EQ SYSBP", "VSTESTCD EQ DIABP"),
                parsedSpec.getValueLevel().stream().map(ParsedValueLevel::getWhereClause).collect(Collectors.toList()));
        assertEquals(Arrays.asList("F:Female", "M:Male"),
                parsedSpec.getCodelists().stream().map(c -> c.getTerm() + ":" + c.getDecodedValue()).collect(Collectors.toList()));
    }

    @Test
    void define20ToSpecAndBackKeepsTheStandardAndPurpose() throws Exception {
        File define = DefineUtils.generateDefine(writeSpec(true), new Callback(), "2.0", "Tests", null);
        File spec = DefineUtils.generateSpec(define, new Callback(), null);

        MetadataVersion mdv = readOdm(DefineUtils.generateDefine(spec, new Callback(), "2.0", "Tests", null));
        // Name and version are joined with a space, so "SDTMIG" and "3.3" give "SDTMIG 3.3".
        assertEquals("SDTMIG 3.3", mdv.getStandardName() + " " + mdv.getStandardVersion());
        // The Datasets sheet has no purpose column, yet both datasets are expected to read back
        // with purpose Tabulation.
        assertEquals(Arrays.asList("Tabulation", "Tabulation"),
                mdv.getItemGroups().stream().map(ItemGroup::getPurpose).collect(Collectors.toList()));
    }

    @Test
    void specFromDatasetListsTheDatasetAndItsVariables() throws Exception {
        // Writes a one-row transport file for DM labelled Demographics, with a character USUBJID
        // of length 12 and a numeric AGE.
        Path dm = ConversionXptFiles.write(folder.resolve("dm.xpt"), "DM", "Demographics", Arrays.asList(
                ConversionXptFiles.character("USUBJID", "Unique Subject Identifier", 12),
                ConversionXptFiles.number("AGE", "Age", 8, "", 8)),
                Collections.singletonList(new Object[] {"S1", 40}));

        // Uses the overload that takes a list of dataset files and a define version instead of a
        // define.xml.
        File spec = DefineUtils.generateSpec(Collections.singletonList(dm.toFile()), null, null, new Callback(),
                null, "2.1");

        ParsedSpec parsedSpec = new SpecExcelParser(spec, ParsedSpec.SpecType.Define).process();
        assertEquals("DM", parsedSpec.getDatasets().get(0).getName());
        assertEquals("Demographics", parsedSpec.getDatasets().get(0).getDescriptionOrLabel());
        // The character column is expected as text with length 12 and the numeric column as float
        // with length 8.
        assertEquals(Arrays.asList("USUBJID:text:12", "AGE:float:8"), parsedSpec.getVariables().stream()
                .map(v -> v.getVariable() + ":" + v.getDataType() + ":" + v.getLength()).collect(Collectors.toList()));
    }

    @Test
    void specWithoutItsDefineSheetIsRefusedWithTheParsersError() throws Exception {
        // Passing false leaves out the Define sheet, so the parser must reject the workbook.
        File spec = writeSpec(false);

        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> DefineUtils.generateDefine(spec, new Callback(), "2.1", "Tests", null));

        // The message is also passed as the failure text, so a wrong error shows what was actually
        // thrown.
        assertTrue(error.getMessage().contains("Required sheet"), error.getMessage());
    }

    @Test
    void specWithADuplicateVariableIsRefusedWithTheValidatorsErrorsAndRows() throws Exception {
        // Adds a second DM.SEX row. The header is row 1 and the six base variables fill rows 2 to
        // 7, so this extra row is row 8 in the expected message.
        File spec = writeSpec(true, new String[] {"4", "DM", "SEX", "Sex", "text", "1", "SEX", "Collected", ""});

        IllegalStateException error = assertThrows(IllegalStateException.class,
                () -> DefineUtils.generateDefine(spec, new Callback(), "2.1", "Tests", null));

        assertTrue(error.getMessage().contains("Sheet Variables, row 8: ") && error.getMessage().contains("SEX"),
                error.getMessage());
    }

    @Test
    void specWithAWhereClauseOnAnUnknownVariableIsRefused() throws Exception {
        File spec = writeSpec(true);
        // Adds a WhereClauses sheet whose only data row, sheet row 2, names VSTESTX, which is not
        // a VS variable.
        change(spec, workbook -> sheet(workbook, "WhereClauses", new String[] {"ID", "Dataset", "Variable", "Comparator", "Value"},
                new String[] {"WC.SYSBP", "VS", "VSTESTX", "EQ", "SYSBP"}));

        IllegalStateException error = assertThrows(IllegalStateException.class,
                () -> DefineUtils.generateDefine(spec, new Callback(), "2.1", "Tests", null));

        assertTrue(error.getMessage().contains("Sheet WhereClauses, row 2: ") && error.getMessage().contains("VSTESTX"),
                error.getMessage());
    }

    @Test
    void specWithAnotherSheetStartingWithANumberStillGivesTheDefine() throws Exception {
        File spec = writeSpec(true);
        // Adds an unrelated sheet whose first cell is the number 1; generateDefine is expected to
        // still give the two datasets.
        change(spec, workbook -> workbook.createSheet("Notes").createRow(0).createCell(0).setCellValue(1));

        MetadataVersion mdv = readOdm(DefineUtils.generateDefine(spec, new Callback(), "2.1", "Tests", null));

        assertEquals(Arrays.asList("DM", "VS"), mdv.getItemGroups().stream().map(ItemGroup::getName).collect(Collectors.toList()));
    }

    @Test
    void supplementalKeyOnTheSecondQnamGetsItsKeySequence() throws Exception {
        // Adds SUPPDM QNAM and QVAL rows after the base variables.
        File spec = writeSpec(true,
                new String[] {"1", "SUPPDM", "QNAM", "Qualifier Variable Name", "text", "8", "", "Assigned", "Topic"},
                new String[] {"2", "SUPPDM", "QVAL", "Data Value", "text", "20", "", "Collected", "Result Qualifier"});
        change(spec, workbook -> {
            // Row 1 is the DM data row and cell 4 its Key Variables column. The key list now has
            // QNAM.RACEOTH in third place.
            workbook.getSheet("Datasets").getRow(1).getCell(4).setCellValue("STUDYID, USUBJID, QNAM.RACEOTH");
            // The nine values follow the nine Datasets columns, with QNAM as the SUPPDM key.
            append(workbook, "Datasets", "SUPPDM", "Supplemental Qualifiers for DM", "RELATIONSHIP", "One record per QNAM per subject", "QNAM", "SDTMIG 3.3", "Yes", "No", "suppdm.xpt");
            append(workbook, "ValueLevel", "1", "SUPPDM", "QVAL", "QNAM EQ COUNTRY", "Country", "text", "20", "Collected");
            append(workbook, "ValueLevel", "2", "SUPPDM", "QVAL", "QNAM EQ RACEOTH", "Race, Other", "text", "20", "Collected");
        });

        MetadataVersion mdv = readOdm(DefineUtils.generateDefine(spec, new Callback(), "2.1", "Tests", null));

        // Picks the value list whose OID mentions SUPPDM, which here is the one on QVAL.
        ValueList qval = mdv.getValueLists().stream().filter(vl -> vl.getOid().contains("SUPPDM")).findFirst().orElse(null);
        // The COUNTRY row gets no key sequence, while the RACEOTH row gets 3, its position in the
        // key list written above.
        assertEquals(Arrays.asList(null, 3), qval.getItemReferences().stream()
                .map(ItemReference::getKeySequence).collect(Collectors.toList()));
    }

    /**
     * Parses the define.xml with the ODM model parser and returns its single MetadataVersion. The
     * assertion fails the test at once if the document has none.
     */
    private static MetadataVersion readOdm(File define) throws Exception {
        try (InputStream input = Files.newInputStream(define.toPath())) {
            MetadataVersion mdv = DefaultOdmModelParser.newInstance().parseXml(input).getOdmDocument().getStudy().getMetadataVersion();
            assertNotNull(mdv);
            return mdv;
        }
    }

    /**
     * Builds the base spec: four sheets, plus a Define sheet when asked for. Any extraVariables
     * arrays are added as Variables rows after the six base rows.
     */
    private File writeSpec(boolean withDefineSheet, String[]... extraVariables) throws Exception {
        File file = folder.resolve("spec.xlsx").toFile();
        try (Workbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            if (withDefineSheet) {
                sheet(workbook, "Define", new String[] {"Attribute", "Value"},
                        new String[] {"StudyName", "TINY"},
                        new String[] {"StudyDescription", "Tiny study"},
                        new String[] {"ProtocolName", "TINY-1"},
                        new String[] {"Language", "en"});
            }
            sheet(workbook, "Datasets", new String[] {"Dataset", "Label", "Class", "Structure", "Key Variables", "Standard", "Repeating", "Reference Data", "Filename"},
                    new String[] {"DM", "Demographics", "SPECIAL PURPOSE", "One record per subject", "STUDYID, USUBJID", "SDTMIG 3.3", "No", "No", "dm.xpt"},
                    new String[] {"VS", "Vital Signs", "FINDINGS", "One record per test per subject", "USUBJID, VSTESTCD", "SDTMIG 3.3", "Yes", "No", "vs.xpt"});
            String[][] variables = {
                    {"Order", "Dataset", "Variable", "Label", "Data Type", "Length", "Codelist", "Origin", "Role"},
                    {"1", "DM", "STUDYID", "Study Identifier", "text", "8", "", "Assigned", "Identifier"},
                    {"2", "DM", "USUBJID", "Unique Subject Identifier", "text", "12", "", "Assigned", "Identifier"},
                    {"3", "DM", "SEX", "Sex", "text", "1", "SEX", "Collected", "Record Qualifier"},
                    {"1", "VS", "USUBJID", "Unique Subject Identifier", "text", "12", "", "Assigned", "Identifier"},
                    {"2", "VS", "VSTESTCD", "Vital Signs Test Short Name", "text", "8", "", "Assigned", "Topic"},
                    {"3", "VS", "VSORRES", "Result or Finding in Original Units", "text", "10", "", "Collected", "Result Qualifier"}};
            // copyOf pads the array with nulls for the extra rows, and arraycopy then fills those
            // slots.
            String[][] allVariables = Arrays.copyOf(variables, variables.length + extraVariables.length);
            System.arraycopy(extraVariables, 0, allVariables, variables.length, extraVariables.length);
            // The first row of the combined array becomes the header and the rest become data
            // rows.
            sheet(workbook, "Variables", allVariables[0], Arrays.copyOfRange(allVariables, 1, allVariables.length));
            sheet(workbook, "ValueLevel", new String[] {"Order", "Dataset", "Variable", "Where Clause", "Label", "Data Type", "Length", "Origin"},
                    new String[] {"1", "VS", "VSORRES", "VSTESTCD EQ SYSBP", "Systolic Blood Pressure", "integer", "3", "Collected"},
                    new String[] {"2", "VS", "VSORRES", "VSTESTCD EQ DIABP", "Diastolic Blood Pressure", "integer", "3", "Collected"});
            // The two SEX rows differ in the Extensible column, Yes for F and No for M, which the
            // first test checks per term.
            sheet(workbook, "Codelists", new String[] {"ID", "Name", "Extensible", "NCI Codelist Code", "Data Type", "Terminology", "Order", "Term", "NCI Term Code", "Decoded Value"},
                    new String[] {"SEX", "Sex", "Yes", "C66731", "text", "SDTM CT 2023-12-15", "1", "F", "C16576", "Female"},
                    new String[] {"SEX", "Sex", "No", "C66731", "text", "SDTM CT 2023-12-15", "2", "M", "C20197", "Male"});
            // Writes inside the try, so the workbook and the stream both close only after the file
            // is complete.
            workbook.write(out);
        }
        return file;
    }

    /**
     * Loads the saved workbook, lets the consumer edit it and writes it back over the same file.
     */
    private static void change(File spec, Consumer<Workbook> change) throws Exception {
        // The bytes are read into memory before the FileOutputStream opens, because opening it
        // truncates the file that is being read.
        try (Workbook workbook = new XSSFWorkbook(new ByteArrayInputStream(Files.readAllBytes(spec.toPath())));
                OutputStream out = new FileOutputStream(spec)) {
            change.accept(workbook);
            workbook.write(out);
        }
    }

    /**
     * getLastRowNum gives the zero-based index of the last row, so adding one places the new row
     * directly after it.
     */
    private static void append(Workbook workbook, String name, String... cells) {
        Sheet sheet = workbook.getSheet(name);
        Row row = sheet.createRow(sheet.getLastRowNum() + 1);
        for (int c = 0; c < cells.length; c++) {
            row.createCell(c).setCellValue(cells[c]);
        }
    }

    /**
     * Writes the header at row 0 and each row below it. Every cell is set as a string, so values
     * such as "1" or "12" are stored as text.
     */
    private static void sheet(Workbook workbook, String name, String[] header, String[]... rows) {
        Sheet sheet = workbook.createSheet(name);
        String[][] all = new String[rows.length + 1][];
        all[0] = header;
        System.arraycopy(rows, 0, all, 1, rows.length);
        for (int r = 0; r < all.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < all[r].length; c++) {
                row.createCell(c).setCellValue(all[r][c]);
            }
        }
    }

    /**
     * A minimal EngineCallback for DefineUtils, whose tell ignores the origin, destination and
     * position it receives.
     */
    private static final class Callback extends EngineCallback {
        Callback() {
            super(new Builder());
        }

        @Override
        public void tell(String origin, String destination, long pos) {
        }

        /**
         * Self-typed builder: getThis returns the builder itself and build returns a new Callback.
         */
        private static final class Builder extends EngineCallback.Builder {
            @Override
            protected Builder getThis() {
                return this;
            }

            @Override
            public EngineCallback build() {
                return new Callback();
            }
        }
    }
}
