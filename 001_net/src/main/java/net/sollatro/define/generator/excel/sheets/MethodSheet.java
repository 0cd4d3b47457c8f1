/*
 * Writes the Methods sheet, one row per parsed method, from a column list built in render and
 * passed to populateSheet together with the study version.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.MethodColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.parsers.excel.models.ParsedMethod;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public final class MethodSheet extends ExcelSheet implements MethodColumns {

    private final Collection<ParsedMethod> methods;
    private final ExcelGeneratorOptions options;

    public MethodSheet(final ExcelGeneratorOptions options,
                       final Collection<ParsedMethod> methods) {
        this.methods = methods;
        this.options = options;
    }

    @Override
    public String getName() {
        return "Methods";
    }

    @Override
    public void render(final WorkbookContext context) {
        final boolean isDefine = ParsedSpec.SpecType.Define.equals(this.options.getSpecType());
        final boolean isStandard = ParsedSpec.SpecType.Standard.equals(this.options.getSpecType());

        final List<Column<ParsedMethod>> columns = new ArrayList<>();
        columns.add(new Column<>("ID", ParsedMethod::getId, 4000));
        columns.add(new Column<>("Name", ParsedMethod::getName, 6500));
        columns.add(new Column<>("Type", ParsedMethod::getType, 3000));
        // Only Description is given the fourth constructor argument true; no other column on this
        // sheet sets it.
        columns.add(new Column<>("Description", ParsedMethod::getDescription, 12000, true));
        columns.add(new Column<>("Expression Context", ParsedMethod::getExpressionContext, 4800));
        columns.add(new Column<>("Expression Code", ParsedMethod::getExpressionCode, 4800));
        columns.add(new Column<>("Document", ParsedMethod::getDocument, 5000));
        // Pages is added only for Define or Standard spec types; any other spec type gets the
        // first seven columns alone.
        if (isDefine || isStandard) {
            columns.add(new Column<>("Pages", ParsedMethod::getPages, 3000));
        }

        this.populateSheet(columns, this.options.getStudyVersion(), this.methods, context);
    }
}
