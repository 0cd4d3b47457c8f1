/*
 * Maps each row of the analysis criteria sheet onto a fresh ParsedAnalysisCriteria by header, then
 * adds it to the study through addAnalysisCriteria. The shared RowParser base drives this using
 * the column list, factory and adder passed to its constructor.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisCriteria;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

public class NewAnalysisCriteriaSheetParser extends RowParser<ParsedAnalysisCriteria, ParsedStudy> {
    private static final List<ColumnDef<ParsedAnalysisCriteria>> COLUMNS = Arrays.asList(
            new ColumnDef<>("Display", ParsedAnalysisCriteria::setDisplay),
            new ColumnDef<>("Result", ParsedAnalysisCriteria::setResult),
            new ColumnDef<>("Dataset", ParsedAnalysisCriteria::setDataset),
            new ColumnDef<>("Variables", ParsedAnalysisCriteria::setVariables),
            new ColumnDef<>("Where Clause", ParsedAnalysisCriteria::setWhereClause)
    );

    public NewAnalysisCriteriaSheetParser() {
        super(COLUMNS, ParsedAnalysisCriteria::new, ParsedStudy::addAnalysisCriteria);
    }

    /**
     * The base parser calls this hook for an empty sheet, and the study records that fact through
     * markEmptyCriteria instead of simply ending up with no criteria.
     */
    @Override
    public void onEmptySheet(ParsedStudy state) {
        state.markEmptyCriteria();
    }
}
