/*
 * Turns variable-sheet rows into ParsedVariable objects that RowParser adds to the state through
 * addVariable. COLUMNS is used both to fill the fields and, in verifyHeader, as the set of allowed
 * header names. The header check passes only when every header cell's text is one of these names:
 * columns may be left out, but an unknown or non-text header fails.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedVariable;

import org.apache.commons.collections4.SetUtils;
import org.apache.poi.ss.usermodel.Row;

public class NewVariableSheetParser extends RowParser<ParsedVariable, net.sollatro.define.parsers.excel.models.ParsedStudy> {

	/**
	 * A sheet column must be listed here to pass verifyHeader, not only to be read; the "Common"
	 * header fills setAdamCommonCore.
	 */
	private static final List<ColumnDef<ParsedVariable>> COLUMNS = Arrays.asList(
			new ColumnDef<>("Order", ParsedVariable::setOrder),
			new ColumnDef<>("Dataset", ParsedVariable::setDataset),
			new ColumnDef<>("Variable", ParsedVariable::setVariable),
			new ColumnDef<>("Label", ParsedVariable::setLabel),
			new ColumnDef<>("Data Type", ParsedVariable::setDataType),
			new ColumnDef<>("Length", ParsedVariable::setLength),
			new ColumnDef<>("Significant Digits", ParsedVariable::setSignificantDigits),
			new ColumnDef<>("Format", ParsedVariable::setFormat),
			new ColumnDef<>("Mandatory", ParsedVariable::setMandatory),
			new ColumnDef<>("Blinded", ParsedVariable::setBlinded),
			new ColumnDef<>("Assigned Value", ParsedVariable::setAssignedValue),
			new ColumnDef<>("Codelist", ParsedVariable::setCodelist),
			new ColumnDef<>("Common", ParsedVariable::setAdamCommonCore),
			new ColumnDef<>("Origin", ParsedVariable::setOrigin),
			new ColumnDef<>("Source", ParsedVariable::setSource),
			new ColumnDef<>("Pages", ParsedVariable::setPages),
			new ColumnDef<>("Method", ParsedVariable::setMethod),
			new ColumnDef<>("Predecessor", ParsedVariable::setPredecessor),
			new ColumnDef<>("Role", ParsedVariable::setRole),
			new ColumnDef<>("Has No Data", ParsedVariable::setHasNoData),
			new ColumnDef<>("Comment", ParsedVariable::setComment),
			new ColumnDef<>("Developer Notes", ParsedVariable::setDeveloperNotes)
	);


	public NewVariableSheetParser() {
		super(COLUMNS, ParsedVariable::new, net.sollatro.define.parsers.excel.models.ParsedStudy::addVariable);
	}


	@Override
	public boolean verifyHeader(final Row header) {

		// A missing header row is rejected outright.
		if(null == header)
			return false;

		final Set<String> possibleColumns = COLUMNS.stream()
				.map(ColumnDef::getColumnName)
				.collect(Collectors.toSet());

		// A cell whose text can't be read becomes null through headerText, and duplicate names
		// collapse into one set entry.
		final Set<String> actualColumns = StreamSupport.stream(header.spliterator(), false)
				.map(NewVariableSheetParser::headerText)
				.collect(Collectors.toSet());

		// The intersection matches actualColumns in size only if every actual name is known. Order
		// plus Variable gives 2 == 2 and passes, while Order plus Notes gives 1 != 2 and fails, as
		// does any null or empty-text cell.
		final SetUtils.SetView<String> intersection = SetUtils.intersection(actualColumns, possibleColumns);
		return intersection.size() == actualColumns.size();
	}
}
