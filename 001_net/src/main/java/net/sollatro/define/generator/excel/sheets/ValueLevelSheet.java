/*
 * Lays out a sheet titled "ValueLevel" with one row per parsed value-level item. Render chooses
 * which columns exist from the spec type and option flags, appends any custom columns, and hands
 * the layout, the study version and the items to the inherited populateSheet. The column list is
 * rebuilt on each render, so the options are read at that moment, and the items collection is
 * passed through as held.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.ValueLevelColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.parsers.excel.models.ParsedSpec;
import net.sollatro.define.parsers.excel.models.ParsedValueLevel;

public final class ValueLevelSheet extends ExcelSheet implements ValueLevelColumns {
    private final Collection<ParsedValueLevel> items;
    private final ExcelGeneratorOptions options;

    public ValueLevelSheet(final ExcelGeneratorOptions options, final Collection<ParsedValueLevel> items) {
        this.items = items;
        this.options = options;
    }

    @Override
    public String getName() {
        return "ValueLevel";
    }

    @Override
    public void render(final WorkbookContext context) {
        // Standard and Define are tested separately, so any other spec type gets neither set of
        // type-specific columns.
        final boolean isStandard = ParsedSpec.SpecType.Standard.equals(options.getSpecType());
        final boolean isDefine = ParsedSpec.SpecType.Define.equals(options.getSpecType());
        final List<Column<ParsedValueLevel>> columns = new ArrayList<>();
        columns.add(new Column<>("Order", ParsedValueLevel::getOrder, 3000));
        columns.add(new Column<>("Dataset", ParsedValueLevel::getDataset, 4800));
        columns.add(new Column<>("Variable", ParsedValueLevel::getVariable, 4800));
        if (isStandard) {
            columns.add(new Column<>("Variant", ParsedValueLevel::getVariant, 3000));
        }
        columns.add(new Column<>("Where Clause", ParsedValueLevel::getWhereClause, 5200));
        // Define specs fill Label from getLabelOrDescription; every other type uses getLabel.
        if (isDefine) {
            columns.add(new Column<>("Label", ParsedValueLevel::getLabelOrDescription, 6000));
        } else {
            columns.add(new Column<>("Label", ParsedValueLevel::getLabel, 6000));
        }
        columns.add(new Column<>("Data Type", ParsedValueLevel::getDataType, 3000));
        columns.add(new Column<>("Length", ParsedValueLevel::getLength, 2600));
        columns.add(new Column<>("Significant Digits", ParsedValueLevel::getSignificantDigits, 4000));
        columns.add(new Column<>("Format", ParsedValueLevel::getFormat, 2800));
        columns.add(new Column<>("Mandatory", ParsedValueLevel::getMandatory, 3000));
        columns.add(new Column<>("Assigned Value", ParsedValueLevel::getAssignedValue, 4170));
        columns.add(new Column<>("Codelist", ParsedValueLevel::getCodelist, 3300));
        if (isStandard) {
            columns.add(new Column<>("Decoded Variable", ParsedValueLevel::getDecodedVariable, 2800));
            columns.add(new Column<>("Codelist Expected", ParsedValueLevel::getCodelistExpected, 2800));
            columns.add(new Column<>("Expected Codelist ID", ParsedValueLevel::getExpectedCodelistId, 2800));
            columns.add(new Column<>("Expected Codelist Name", ParsedValueLevel::getExpectedCodelistName, 2800));
        }
        if (!options.isOther()) {
            columns.add(new Column<>("Origin", ParsedValueLevel::getOrigin, 3300));
        }
        // Standard is checked before isOther, so a Standard spec gets Source even when isOther is
        // set, although Origin above is dropped in that case. Non-Standard specs pass the V2_1
        // version to Source's Column.
        if (isStandard) {
            columns.add(new Column<>("Source", ParsedValueLevel::getSource, 4500));
        } else if (!options.isOther()) {
            columns.add(new Column<>("Source", ParsedValueLevel::getSource, DefineMetadata.V2_1.asVersion(), 4500));
        }
        if (isDefine && !options.isOther()) {
            columns.add(new Column<>("Pages", ParsedValueLevel::getPages, 3000));
        }
        if (!options.isOther()) {
            columns.add(new Column<>("Method", ParsedValueLevel::getMethod, 3500));
            columns.add(new Column<>("Predecessor", ParsedValueLevel::getPredecessor, 3900));
        }
        columns.add(new Column<>("Comment", ParsedValueLevel::getComment, 4000));
        // Source Variables needs both an SDTM or SEND study and the include-raw-variables flag;
        // either alone adds nothing.
        if ((options.isSdtm() || options.isSend()) && options.isIncludeRawVariables()) {
            columns.add(new Column<>("Source Variables", ParsedValueLevel::getRawVariables, 4000));
        }
        if (!options.isOther()) {
            columns.add(new Column<>("Developer Notes", ParsedValueLevel::getDeveloperNotes, 4000));
        }

        // Worked example: a Define spec with isOther false and no raw-variable column gives 19
        // built-in columns, Order through Developer Notes, and each custom name then adds one more
        // at the end. The loop variable is captured per iteration, so each custom column reads its
        // own key.
        for (String customColumn : options.getValueLevelCustomColumns()) {
            Column<ParsedValueLevel> column = new Column<>(customColumn, valueLevel -> valueLevel.getCustomColumnValue(customColumn), 4000);
            columns.add(column);
        }
        populateSheet(columns, options.getStudyVersion(), items, context);
    }
}
