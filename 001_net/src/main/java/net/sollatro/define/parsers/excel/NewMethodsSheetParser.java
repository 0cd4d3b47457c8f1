/*
 * Reads the methods sheet into ParsedMethod objects, one per row, and adds each to the study
 * through addMethod. The eight columns give the ID, name and type, a description, an expression as
 * context plus code, and a document reference with pages.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedMethod;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

public class NewMethodsSheetParser extends RowParser<ParsedMethod, ParsedStudy> {
    private static final List<ColumnDef<ParsedMethod>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedMethod::setId),
            new ColumnDef<>("Name", ParsedMethod::setName),
            new ColumnDef<>("Type", ParsedMethod::setType),
            new ColumnDef<>("Description", ParsedMethod::setDescription),
            new ColumnDef<>("Expression Context", ParsedMethod::setExpressionContext),
            new ColumnDef<>("Expression Code", ParsedMethod::setExpressionCode),
            new ColumnDef<>("Document", ParsedMethod::setDocument),
            new ColumnDef<>("Pages", ParsedMethod::setPages)
    );

    /**
     * As with the other row parsers, rows go through RowParser using this column list, a
     * ParsedMethod factory and the study adder.
     */
    public NewMethodsSheetParser() {
        super(COLUMNS, ParsedMethod::new, ParsedStudy::addMethod);
    }
}
