/*
 * Lays out the variable sheet with one row per parsed variable. Render chooses the columns from
 * the spec type and option flags, appends any custom columns, and passes everything with the study
 * version to the inherited populateSheet. The sheet title defaults to "Variables", and a second
 * constructor takes another title. It follows the same pattern as ValueLevelSheet, but adds
 * variable-only columns such as Description, Core, Blinded, Common, Role, Has No Data and Target
 * Variable, and always includes Developer Notes.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.VariableColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.parsers.excel.models.ParsedSpec;
import net.sollatro.define.parsers.excel.models.ParsedVariable;

public final class VariableSheet extends ExcelSheet implements VariableColumns {
    private final Collection<ParsedVariable> variables;
    private final String sheetName;
    private final ExcelGeneratorOptions options;

    public VariableSheet(final ExcelGeneratorOptions options, final Collection<ParsedVariable> variables) {
        this(options, variables, "Variables");
    }

    /**
     * The title is stored as given and returned unchanged by getName.
     */
    public VariableSheet(final ExcelGeneratorOptions options, final Collection<ParsedVariable> variables, final String sheetName) {
        this.variables = variables;
        this.sheetName = sheetName;
        this.options = options;
    }

    @Override
    public String getName() {
        return sheetName;
    }

    @Override
    public void render(final WorkbookContext context) {
        final boolean isStandard = ParsedSpec.SpecType.Standard.equals(options.getSpecType());
        final boolean isDefine = ParsedSpec.SpecType.Define.equals(options.getSpecType());

        final List<Column<ParsedVariable>> columns = new ArrayList<>();
        columns.add(new Column<>("Order", ParsedVariable::getOrder, 3000));
        columns.add(new Column<>("Dataset", ParsedVariable::getDataset, 4800));
        columns.add(new Column<>("Variable", ParsedVariable::getVariable, 4800));
        if (isStandard) {
            columns.add(new Column<>("Variant", ParsedVariable::getVariant, 3000));
        }
        columns.add(new Column<>("Label", ParsedVariable::getLabel, 6000));
        if (isStandard) {
            columns.add(new Column<>("Description", ParsedVariable::getDescription, 6000));
        }
        columns.add(new Column<>("Data Type", ParsedVariable::getDataType, 3000));
        columns.add(new Column<>("Length", ParsedVariable::getLength, 2600));
        columns.add(new Column<>("Significant Digits", ParsedVariable::getSignificantDigits, 4000));
        columns.add(new Column<>("Format", ParsedVariable::getFormat, 2800));
        if (isStandard) {
            columns.add(new Column<>("Core", ParsedVariable::getCore, 2200));
        }
        columns.add(new Column<>("Mandatory", ParsedVariable::getMandatory, 3000));
        // Blinded appears only when isOther is set and the options also report blinded support; in
        // every other case the column is absent.
        if (options.isOther() && options.isBlindedSupported()) {
            columns.add(new Column<>("Blinded", ParsedVariable::getBlinded, 3000));
        }
        columns.add(new Column<>("Assigned Value", ParsedVariable::getAssignedValue, 4170));
        columns.add(new Column<>("Codelist", ParsedVariable::getCodelist, 3300));
        if (isStandard) {
            columns.add(new Column<>("Decoded Variable", ParsedVariable::getDecodedVariable, 2800));
            columns.add(new Column<>("Codelist Expected", ParsedVariable::getCodelistExpected, 2800));
            columns.add(new Column<>("Expected Codelist ID", ParsedVariable::getExpectedCodelistId, 2800));
            columns.add(new Column<>("Expected Codelist Name", ParsedVariable::getExpectedCodelistName, 2800));
        }
        // Common is limited to ADaM specs without isOther and is the only column here built with
        // the two extra boolean arguments.
        if (options.isAdam() && !options.isOther()) {
            columns.add(new Column<>("Common", ParsedVariable::getAdamCommonCore, 3200, false, true));
        }
        if (!options.isOther()) {
            columns.add(new Column<>("Origin", ParsedVariable::getOrigin, 3300));
        }
        // As in ValueLevelSheet, the Standard branch wins over isOther, so Standard specs always
        // get Source. Non-Standard specs without isOther pass the V2_1 version to Source's Column,
        // and Has No Data below does the same.
        if (isStandard) {
            columns.add(new Column<>("Source", ParsedVariable::getSource, 4500));
        } else if (!options.isOther()) {
            columns.add(new Column<>("Source", ParsedVariable::getSource, DefineMetadata.V2_1.asVersion(), 4500));
        }
        if (isDefine && !options.isOther()) {
            columns.add(new Column<>("Pages", ParsedVariable::getPages, 3000));
        }
        if (!options.isOther()) {
            columns.add(new Column<>("Method", ParsedVariable::getMethod, 3500));
            columns.add(new Column<>("Predecessor", ParsedVariable::getPredecessor, 3900));
            columns.add(new Column<>("Role", ParsedVariable::getRole, 4000));
        }
        if (isDefine && !options.isOther()) {
            columns.add(new Column<>("Has No Data", ParsedVariable::getHasNoData, DefineMetadata.V2_1.asVersion(), 4500));
        }
        columns.add(new Column<>("Comment", ParsedVariable::getComment, 4000));
        if ((options.isSdtm() || options.isSend()) && options.isIncludeRawVariables()) {
            columns.add(new Column<>("Source Variables", ParsedVariable::getRawVariables, 4000));
        }
        // Target Variable shows the name override and is added only when isOther is set.
        if (options.isOther()) {
            columns.add(new Column<>("Target Variable", ParsedVariable::getNameOverride, 4000));
        }
        // Unlike ValueLevelSheet, Developer Notes is added for every spec type and flag
        // combination.
        columns.add(new Column<>("Developer Notes", ParsedVariable::getDeveloperNotes, 4000));

        // Worked example: a Standard spec with isOther and isAdam false and no raw-variable column
        // yields 25 built-in columns, Order through Developer Notes. Custom names are then
        // appended in the order the options list them.
        for (String customColumn : options.getVariableCustomColumns()) {
            Column<ParsedVariable> column = new Column<>(customColumn, variable -> variable.getCustomColumnValue(customColumn), 4000);
            columns.add(column);
        }
        populateSheet(columns, options.getStudyVersion(), variables, context);
    }
}
