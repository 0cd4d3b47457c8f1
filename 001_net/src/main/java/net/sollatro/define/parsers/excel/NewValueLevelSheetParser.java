/*
 * Turns each row of a value-level sheet into a ParsedValueLevel and hands it to addValueLevel on
 * the models-package ParsedStudy state. COLUMNS pairs header names with setters. The constructor
 * passes them to RowParser, which registers every name and creates a fresh object for each row
 * with ParsedValueLevel::new. It then runs each column's setter with that row's stripped,
 * non-blank text and calls the consumer.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedValueLevel;

public class NewValueLevelSheetParser extends RowParser<ParsedValueLevel, net.sollatro.define.parsers.excel.models.ParsedStudy> {

	/**
	 * Columns are applied in this list order, and both Label and Description call setLabel. Blank
	 * cells are skipped, so a row with text in both ends with the Description text, while a row
	 * with only Label text keeps it.
	 */
	private static final List<ColumnDef<ParsedValueLevel>> COLUMNS = Arrays.asList(
			new ColumnDef<>("Order", ParsedValueLevel::setOrder),
			new ColumnDef<>("Dataset", ParsedValueLevel::setDataset),
			new ColumnDef<>("Variable", ParsedValueLevel::setVariable),
			new ColumnDef<>("Where Clause", ParsedValueLevel::setWhereClause),
			new ColumnDef<>("Label", ParsedValueLevel::setLabel),
			new ColumnDef<>("Description", ParsedValueLevel::setLabel), /* also fills the label */
			new ColumnDef<>("Data Type", ParsedValueLevel::setDataType),
			new ColumnDef<>("Length", ParsedValueLevel::setLength),
			new ColumnDef<>("Significant Digits", ParsedValueLevel::setSignificantDigits),
			new ColumnDef<>("Format", ParsedValueLevel::setFormat),
			new ColumnDef<>("Mandatory", ParsedValueLevel::setMandatory),
			new ColumnDef<>("Assigned Value", ParsedValueLevel::setAssignedValue),
			new ColumnDef<>("Codelist", ParsedValueLevel::setCodelist),
			new ColumnDef<>("Origin", ParsedValueLevel::setOrigin),
			new ColumnDef<>("Source", ParsedValueLevel::setSource),
			new ColumnDef<>("Pages", ParsedValueLevel::setPages),
			new ColumnDef<>("Method", ParsedValueLevel::setMethod),
			new ColumnDef<>("Predecessor", ParsedValueLevel::setPredecessor),
			new ColumnDef<>("Comment", ParsedValueLevel::setComment),
			new ColumnDef<>("Developer Notes", ParsedValueLevel::setDeveloperNotes)
	);


	public NewValueLevelSheetParser() {
		super(COLUMNS, ParsedValueLevel::new, net.sollatro.define.parsers.excel.models.ParsedStudy::addValueLevel);
	}

}
