/*
 * Turns each row of the analysis display sheet into a ParsedAnalysisDisplay, filled column by
 * column from the headers below, and adds it to the ParsedSpec.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisDisplay;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public class SpecAnalysisDisplaySheetParser extends RowParser<ParsedAnalysisDisplay, ParsedSpec> {

    /**
     * Four header-to-setter pairs; the base receives this list, the row constructor, and
     * ParsedSpec::addAnalysisDisplay as the destination for each finished row.
     */
    private static final List<ColumnDef<ParsedAnalysisDisplay>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedAnalysisDisplay::setId),
            new ColumnDef<>("Title", ParsedAnalysisDisplay::setTitle),
            new ColumnDef<>("Document", ParsedAnalysisDisplay::setDocument),
            new ColumnDef<>("Pages", ParsedAnalysisDisplay::setPages)
    );

    public SpecAnalysisDisplaySheetParser() {
        super(COLUMNS, ParsedAnalysisDisplay::new, ParsedSpec::addAnalysisDisplay);
    }
}
