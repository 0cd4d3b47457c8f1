/*
 * Turns where-clause sheet rows into ParsedWhereClause objects added through addWhereClause,
 * filling five fields by header name; an empty sheet flags the state instead.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedWhereClause;

public class NewWhereClauseSheetParser extends RowParser<ParsedWhereClause, net.sollatro.define.parsers.excel.models.ParsedStudy> {

	private static final List<ColumnDef<ParsedWhereClause>> COLUMNS = Arrays.asList(
			new ColumnDef<>("ID", ParsedWhereClause::setId),
			new ColumnDef<>("Dataset", ParsedWhereClause::setDataset),
			new ColumnDef<>("Variable", ParsedWhereClause::setVariable),
			new ColumnDef<>("Comparator", ParsedWhereClause::setComparator),
			new ColumnDef<>("Value", ParsedWhereClause::setValue)
	);


	public NewWhereClauseSheetParser() {
		super(COLUMNS, ParsedWhereClause::new, net.sollatro.define.parsers.excel.models.ParsedStudy::addWhereClause);
	}


	/**
	 * With no rows to add, this hook records the empty case on the state by calling
	 * markEmptyWhereClauses, rather than leaving the state unchanged.
	 */
	@Override
	public void onEmptySheet(final net.sollatro.define.parsers.excel.models.ParsedStudy state) {
		state.markEmptyWhereClauses();
	}
}
