/*
 * Holds one analysis-criteria row as raw strings, linking a display and a result to a dataset, its
 * variables and a where clause; each field stays null until set.
 */
package net.sollatro.define.parsers.excel.models;

/**
 * No validation or conversion happens here: setters store whatever they are given, including null.
 */
public class ParsedAnalysisCriteria extends ParsedObject {

	private String display;
	private String result;
	private String dataset;
	private String variables;
	private String whereClause;

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public String getVariables() {
		return variables;
	}

	public void setVariables(String variables) {
		this.variables = variables;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
}
