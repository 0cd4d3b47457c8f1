/*
 * Writes the Define sheet from a parsed study rather than a spec: four fixed Attribute/Value rows,
 * with no option-based extras and no row filter, then the same legend as the spec-based sheet.
 * Because the legend step reads the sheet back by name, it runs after populateSheet.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.PropertyColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.drawsome.models.Version;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public final class OldDefineSheet extends ExcelSheet implements PropertyColumns {

    private static final List<Column<DefineAttribute>> DEFINE_COLUMNS = Arrays.asList(
            new Column<>("Attribute", DefineAttribute::getName, 5000),
            new Column<>("Value", DefineAttribute::getValue, 19000)
    );

    private final ParsedStudy study;
    private final ExcelGeneratorOptions options;

    public OldDefineSheet(final ExcelGeneratorOptions options, final ParsedStudy study) {
        this.study = study;
        this.options = options;
    }

    @Override
    public String getName() {
        return "Define";
    }

    @Override
    public void render(final WorkbookContext context) {
        // Arrays.asList gives a fixed-size list, which is enough here because no rows are added or
        // removed.
        final List<DefineAttribute> entries = Arrays.asList(
                new DefineAttribute("StudyName", this.study.getName()),
                new DefineAttribute("StudyDescription", this.study.getDescription()),
                new DefineAttribute("ProtocolName", this.study.getProtocol()),
                new DefineAttribute("Language", this.study.getLanguage())
        );
        this.populateSheet(DEFINE_COLUMNS, this.options.getStudyVersion(), entries, context);
        this.addStudyLegend(context, this.options.getStudyVersion());
    }

    private void addStudyLegend(final WorkbookContext context, final Version studyVersion) {
        final Workbook workbook = context.getWorkbook();
        final Sheet studySheet = workbook.getSheet(this.getName());

        // With the four attributes, the header and rows fill rows 0 to 4, so getLastRowNum returns
        // 4 and the legend starts at row 6 after a blank row.
        final int rowNumber = studySheet.getLastRowNum() + 2;
        Row row = studySheet.createRow(rowNumber);
        row.createCell(0).setCellValue("Legend");
        // Only a study version above V2 adds the 2.1 note and pushes the ADaM note one row down.
        if (studyVersion.compareTo(DefineMetadata.V2.asVersion()) > 0) {
            final Cell define21 = row.createCell(1);
            define21.setCellValue("Highlighted cells are required for Define-XML 2.1 and can be ignored for prior versions.");
            define21.setCellStyle(context.getVersionStyle(DefineMetadata.V2_1.asVersion()));

            row = studySheet.createRow(rowNumber + 1);
        }
        final Cell adam = row.createCell(1);
        adam.setCellValue("Highlighted cells are used by ADaM only and can be left empty otherwise.");
        adam.setCellStyle(context.getAdamStyle());
    }

    /**
     * Same name/value holder as in the spec-based sheet, kept private to this class.
     */
    private static final class DefineAttribute {

        private final String name;
        private final String value;

        public DefineAttribute(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }
    }
}
