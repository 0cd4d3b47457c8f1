/*
 * Maps each WhereClauses sheet row to a ParsedWhereClause added through addWhereClause, and flags
 * the spec when that sheet has no data.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedSpec;
import net.sollatro.define.parsers.excel.models.ParsedWhereClause;

public class SpecWhereClauseSheetParser extends RowParser<ParsedWhereClause, ParsedSpec> {

    private final static List<ColumnDef<ParsedWhereClause>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedWhereClause::setId),
            new ColumnDef<>("Dataset", ParsedWhereClause::setDataset),
            new ColumnDef<>("Variable", ParsedWhereClause::setVariable),
            new ColumnDef<>("Comparator", ParsedWhereClause::setComparator),
            new ColumnDef<>("Value", ParsedWhereClause::setValue)
    );

    public SpecWhereClauseSheetParser() {
        super(COLUMNS, ParsedWhereClause::new, ParsedSpec::addWhereClause);
    }

    /**
     * Overrides the empty-sheet hook so that markEmptyWhereClauses is called on the spec; the
     * other row parsers shown here keep the inherited hook.
     */
    @Override
    public void onEmptySheet(final ParsedSpec state) {
        state.markEmptyWhereClauses();
    }
}
