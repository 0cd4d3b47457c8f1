/*
 * Holds one where clause row as strings. Sorting with ID_COMPARATOR puts every row of one clause
 * together, and a stable sort such as List.sort keeps the sheet order of its checks within that
 * group.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Comparator;

/** One row of the where clauses sheet: one range check of the where clause with that id. */
public class ParsedWhereClause extends ParsedObject {

	/** Compares by ID alone, case-insensitive, nulls last. */
	public static final Comparator<ParsedWhereClause> ID_COMPARATOR =
		Comparator.comparing(ParsedWhereClause::getId, Comparator.nullsLast(String::compareToIgnoreCase));

	private String id;
	private String dataset;
	private String variable;
	private String comparator;
	/**
	 * One value as text; comparator is also just a string and is not checked against any operator
	 * list here.
	 */
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public String getComparator() {
		return comparator;
	}

	public void setComparator(String comparator) {
		this.comparator = comparator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
