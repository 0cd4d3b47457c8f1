/*
 * Builds the Datasets sheet: render picks the column list from the spec type in the options and
 * the isOther flag, then passes that list, the study version and the parsed datasets to the
 * inherited populateSheet, which writes one row per dataset. Column order in the sheet follows the
 * order of the add calls, and the custom dataset column names from the options always come last.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.DatasetColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.parsers.excel.models.ParsedDataset;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public final class DatasetSheet extends ExcelSheet implements DatasetColumns {

    /**
     * Rows are written in this collection's iteration order, one sheet row per dataset.
     */
    private final Collection<ParsedDataset> datasets;
    private final ExcelGeneratorOptions options;

    public DatasetSheet(final ExcelGeneratorOptions options,
                        final Collection<ParsedDataset> datasets) {
        this.datasets = datasets;
        this.options = options;
    }

    @Override
    public String getName() {
        return "Datasets";
    }

    @Override
    public void render(final WorkbookContext context) {
        // Standard and Define are checked separately; a spec type that is neither takes the
        // non-Standard branches, while the file columns below require Define in particular.
        final boolean isStandard = ParsedSpec.SpecType.Standard.equals(this.options.getSpecType());
        final boolean isDefine = ParsedSpec.SpecType.Define.equals(this.options.getSpecType());

        final List<Column<ParsedDataset>> columns = new ArrayList<>();
        columns.add(new Column<>("Dataset", ParsedDataset::getName, 3000));
        if (isStandard) {
            columns.add(new Column<>("Variant", ParsedDataset::getVariant, 3000));
            columns.add(new Column<>("Label", ParsedDataset::getLabel, 6000));
            columns.add(new Column<>("Description", ParsedDataset::getDescription, 6000));
        } else {
            // Non-Standard specs get a single Label column filled from getDescriptionOrLabel
            // instead of separate Label and Description columns.
            columns.add(new Column<>("Label", ParsedDataset::getDescriptionOrLabel, 6000));
        }
        if (!this.options.isOther()) {
            columns.add(new Column<>("Class", ParsedDataset::getCategory, 4000));
        }
        // For Standard specs SubClass is added even when isOther is true, while Class above is
        // not; for other spec types both follow isOther.
        if (isStandard) {
            columns.add(new Column<>("SubClass", ParsedDataset::getSubCategory, 4000));
        } else if (!this.options.isOther()) {
            // populateSheet skips any column whose isNewerThan check against the study version is
            // true; this column, like Standard and Has No Data below, carries the V2_1 version for
            // that check.
            columns.add(new Column<>("SubClass", ParsedDataset::getSubCategory, DefineMetadata.V2_1.asVersion(), 4000));
        }
        columns.add(new Column<>("Structure", ParsedDataset::getStructure, 13000));
        columns.add(new Column<>("Key Variables", ParsedDataset::getKeys, 15000));
        if (isStandard) {
            columns.add(new Column<>("Prototype", ParsedDataset::getPrototype, 15000));
            columns.add(new Column<>("Standard", ParsedDataset::getStandard, 4000));
        } else if (!this.options.isOther()) {
            columns.add(new Column<>("Standard", ParsedDataset::getStandard, DefineMetadata.V2_1.asVersion(), 4000));
            columns.add(new Column<>("Has No Data", ParsedDataset::getHasNoData, DefineMetadata.V2_1.asVersion(), 4000));
        }
        if (!this.options.isOther()) {
            columns.add(new Column<>("Repeating", ParsedDataset::getRepeating, 3200));
            columns.add(new Column<>("Reference Data", ParsedDataset::getReferenceData, 4000));
        }
        columns.add(new Column<>("Comment", ParsedDataset::getComment, 5000));
        columns.add(new Column<>("Developer Notes", ParsedDataset::getDeveloperNotes, 5000));

        // File columns appear only for a Define spec with isOther set; such a spec yields Dataset,
        // Label, Structure, Key Variables, Comment, Developer Notes and these three, nine columns
        // before any custom ones.
        if (isDefine && this.options.isOther()) {
            columns.add(new Column<>("Filename", ParsedDataset::getFileName, 5000));
            columns.add(new Column<>("File Format", ParsedDataset::getFileFormat, 5000));
            columns.add(new Column<>("File Format Options", ParsedDataset::getFileFormatOptions, 5000));
        }

        // The lambda captures this iteration's own customColumn, so each added column reads the
        // value stored under its own header name.
        for (final String customColumn : this.options.getDatasetCustomColumns()) {
            final Column<ParsedDataset> column = new Column<>(customColumn, d -> d.getCustomColumnValue(customColumn), 5000);
            columns.add(column);
        }

        this.populateSheet(columns, this.options.getStudyVersion(), this.datasets, context);
    }
}
