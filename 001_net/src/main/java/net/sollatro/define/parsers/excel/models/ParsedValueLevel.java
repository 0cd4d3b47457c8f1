/*
 * Holds one value level row as strings set through the setters, with no parsing, so
 * numeric-looking columns such as order, length and significant digits stay text. The three-key
 * comparator groups each dataset's variables together and, within a variable, lists rows by their
 * order column. The description has a setter but is read only through the label-or-description
 * helper, and extra columns are read by name from a map the object owns.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/** One row of the value level sheet. */
public class ParsedValueLevel extends ParsedObject {

	/**
	 * Dataset, then variable, then order (numeric, unparsable last); text compares
	 * case-insensitively with nulls last.
	 */
	public static final Comparator<ParsedValueLevel> VALUE_LEVEL_ORDER_COMPARATOR =
		Comparator.comparing(ParsedValueLevel::getDataset, Comparator.nullsLast(String::compareToIgnoreCase))
			.thenComparing(ParsedValueLevel::getVariable, Comparator.nullsLast(String::compareToIgnoreCase))
			.thenComparing(ParsedValueLevel::getOrder, ORDER_COMPARATOR);

	/**
	 * Compared through ORDER_COMPARATOR after dataset and variable: rows (AE, AETERM, "10"), (ae,
	 * AESEV, "5") and (AE, AETERM, "2") sort as AESEV "5", then AETERM "2", then AETERM "10",
	 * since "ae" and "AE" tie and the order compares as a number, not as text.
	 */
	private String order;
	private String dataset;
	private String variable;
	private String variant;
	/**
	 * The where clause as text from the sheet; it is not split into range checks here.
	 */
	private String whereClause;
	private String label;
	private String description;
	private String dataType;
	/**
	 * Length and significant digits stay strings; an empty or non-numeric cell is stored as is.
	 */
	private String length;
	private String significantDigits;
	private String format;
	private String mandatory;
	private String assignedValue;
	private String codelist;
	private String decodedVariable;
	/**
	 * Expected-codelist flag, ID and name are three independent strings; nothing here keeps them
	 * consistent with each other or with codelist.
	 */
	private String codelistExpected;
	private String expectedCodelistId;
	private String expectedCodelistName;
	private String origin;
	private String source;
	private String pages;
	private String method;
	private String predecessor;
	private String comment;
	private String developerNotes;
	private String rawVariables;
	// Custom column values, keyed by column name
	private final Map<String, String> customColumns = new HashMap<>();

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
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

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * There is no matching getter; the value is read back only through getLabelOrDescription,
	 * which uses it when the label is blank.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getSignificantDigits() {
		return significantDigits;
	}

	public void setSignificantDigits(String significantDigits) {
		this.significantDigits = significantDigits;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getMandatory() {
		return mandatory;
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}

	public String getAssignedValue() {
		return assignedValue;
	}

	public void setAssignedValue(String assignedValue) {
		this.assignedValue = assignedValue;
	}

	public String getCodelist() {
		return codelist;
	}

	public void setCodelist(String codelist) {
		this.codelist = codelist;
	}

	public String getDecodedVariable() {
		return decodedVariable;
	}

	public void setDecodedVariable(String decodedVariable) {
		this.decodedVariable = decodedVariable;
	}

	public String getCodelistExpected() {
		return codelistExpected;
	}

	public void setCodelistExpected(String codelistExpected) {
		this.codelistExpected = codelistExpected;
	}

	public String getExpectedCodelistId() {
		return expectedCodelistId;
	}

	public void setExpectedCodelistId(String expectedCodelistId) {
		this.expectedCodelistId = expectedCodelistId;
	}

	public String getExpectedCodelistName() {
		return expectedCodelistName;
	}

	public void setExpectedCodelistName(String expectedCodelistName) {
		this.expectedCodelistName = expectedCodelistName;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getPredecessor() {
		return predecessor;
	}

	public void setPredecessor(String predecessor) {
		this.predecessor = predecessor;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDeveloperNotes() {
		return developerNotes;
	}

	public void setDeveloperNotes(String developerNotes) {
		this.developerNotes = developerNotes;
	}

	public String getRawVariables() {
		return rawVariables;
	}

	/** The label, or the description when the label is blank. */
	public String getLabelOrDescription() {
		// Opposite fallback to the dataset row's helper: label "  " with description "Adverse
		// event term" returns the description; label "AE Term" wins whatever the description
		// holds; when both are blank the description itself is returned, possibly null.
		return StringUtils.defaultIfBlank(label, description);
	}

	public String getCustomColumnValue(String columnName) {
		// Case-sensitive HashMap lookup; a name with no stored entry returns null.
		return customColumns.get(columnName);
	}
}
