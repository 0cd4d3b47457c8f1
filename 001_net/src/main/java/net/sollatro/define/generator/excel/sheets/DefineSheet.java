/*
 * Writes the study-level Define sheet as Attribute/Value pairs: render assembles attributes from
 * the parsed spec, adding some only for certain options, filters them by name through the options'
 * row filter, lets populateSheet write them, and then appends a legend below the table. The legend
 * step reads the sheet back from the workbook by name, so it has to run after populateSheet has
 * created it.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.PropertyColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.drawsome.models.Version;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public final class DefineSheet extends ExcelSheet implements PropertyColumns {

    /**
     * Static and shared by every render call; the wide second column holds the attribute values.
     */
    private static final List<Column<DefineAttribute>> DEFINE_COLUMNS = Arrays.asList(
            new Column<>("Attribute", DefineAttribute::getName, 5000),
            new Column<>("Value", DefineAttribute::getValue, 19000)
    );

    private final ParsedSpec spec;
    private final ExcelGeneratorOptions options;

    public DefineSheet(final ExcelGeneratorOptions options, final ParsedSpec spec) {
        this.spec = spec;
        this.options = options;
    }

    @Override
    public String getName() {
        return "Define";
    }

    @Override
    public void render(final WorkbookContext context) {
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list and the add
        // calls below would throw UnsupportedOperationException.
        List<DefineAttribute> entries = new ArrayList<>(Arrays.asList(
                new DefineAttribute("StudyName", this.spec.getName()),
                new DefineAttribute("StudyDescription", this.spec.getDescription()),
                new DefineAttribute("ProtocolName", this.spec.getProtocol())
        ));

        // The Source Spec(s) row appears for ADaM or SDTM options only.
        if (this.options.isAdam() || this.options.isSdtm()) {
            entries.add(new DefineAttribute("Source Spec(s)", this.spec.getSourceSpecs()));
        }

        if (this.options.isForCommunity()) {
            entries.add(new DefineAttribute("StandardName", this.spec.getStandardName()));
            entries.add(new DefineAttribute("StandardVersion", this.spec.getVersion()));
        }

        // Language is added last, so it ends the attribute list whatever optional rows came before
        // it.
        entries.add(new DefineAttribute("Language", this.spec.getLanguage()));

        // The filter sees only attribute names, so any row, StudyName included, can be dropped;
        // surviving rows keep their order.
        entries = entries.stream()
                         .filter(attr -> this.options.getPropertySheetRowFilter().test(attr.getName()))
                         .collect(Collectors.toList());
        this.populateSheet(DEFINE_COLUMNS, this.options.getStudyVersion(), entries, context);
        this.addStudyLegend(context, this.options.getStudyVersion());
    }

    private void addStudyLegend(final WorkbookContext context, final Version studyVersion) {
        final Workbook workbook = context.getWorkbook();
        final Sheet studySheet = workbook.getSheet(this.getName());

        // getLastRowNum is the zero-based index of the last row, so adding 2 leaves one blank row:
        // with four attributes the table fills rows 0 to 4 and Legend lands on row 6.
        final int rowNumber = studySheet.getLastRowNum() + 2;
        Row row = studySheet.createRow(rowNumber);
        row.createCell(0).setCellValue("Legend");
        // For study versions above V2 the 2.1 note takes the Legend row and the ADaM note moves to
        // the next row; otherwise the ADaM note sits beside Legend.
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
     * Immutable name/value pair read by the two column getters.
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
