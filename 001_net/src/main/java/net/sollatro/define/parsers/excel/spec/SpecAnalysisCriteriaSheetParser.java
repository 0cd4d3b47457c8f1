/*
 * Maps the analysis criteria sheet's rows into ParsedAnalysisCriteria objects and adds each one to
 * a ParsedSpec through the generic RowParser.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisCriteria;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public class SpecAnalysisCriteriaSheetParser extends RowParser<ParsedAnalysisCriteria, ParsedSpec> {

    /**
     * Each ColumnDef pairs a header text with the setter that receives that column's value; the
     * list is static and shared by every instance.
     */
    private static final List<ColumnDef<ParsedAnalysisCriteria>> COLUMNS = Arrays.asList(
            new ColumnDef<>("Display", ParsedAnalysisCriteria::setDisplay),
            new ColumnDef<>("Result", ParsedAnalysisCriteria::setResult),
            new ColumnDef<>("Dataset", ParsedAnalysisCriteria::setDataset),
            new ColumnDef<>("Variables", ParsedAnalysisCriteria::setVariables),
            new ColumnDef<>("Where Clause", ParsedAnalysisCriteria::setWhereClause)
    );

    public SpecAnalysisCriteriaSheetParser() {
        super(COLUMNS, ParsedAnalysisCriteria::new, ParsedSpec::addAnalysisCriteria);
    }

    /**
     * Hook the base calls for an empty sheet; here it records that fact on the shared spec state
     * instead of adding any row.
     */
    @Override
    public void onEmptySheet(ParsedSpec state) {
        state.markEmptyCriteria();
    }
}
