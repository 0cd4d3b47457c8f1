/*
 * Maps each row of the Methods sheet to a ParsedMethod and adds it to the ParsedSpec through
 * addMethod.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedMethod;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public class SpecMethodsSheetParser extends RowParser<ParsedMethod, ParsedSpec> {

    /**
     * Each entry pairs the header title expected in the sheet with the ParsedMethod setter that
     * receives that column's value.
     */
    private final static List<ColumnDef<ParsedMethod>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedMethod::setId),
            new ColumnDef<>("Name", ParsedMethod::setName),
            new ColumnDef<>("Type", ParsedMethod::setType),
            new ColumnDef<>("Description", ParsedMethod::setDescription),
            new ColumnDef<>("Expression Context", ParsedMethod::setExpressionContext),
            new ColumnDef<>("Expression Code", ParsedMethod::setExpressionCode),
            new ColumnDef<>("Document", ParsedMethod::setDocument),
            new ColumnDef<>("Pages", ParsedMethod::setPages)
    );

    public SpecMethodsSheetParser() {
        // RowParser receives the column list, ParsedMethod::new to create each row's object and
        // ParsedSpec::addMethod to attach it to the spec.
        super(COLUMNS, ParsedMethod::new, ParsedSpec::addMethod);
    }
}
