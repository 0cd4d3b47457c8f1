/*
 * Holds one dictionary row as strings set through the setters, unconverted and possibly null; the
 * comparator orders rows by ID alone, ignoring case.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Comparator;

/** One row of the dictionaries sheet. */
public class ParsedDictionary extends ParsedObject {

	/** Compares by ID alone, case-insensitive, nulls last. */
	public static final Comparator<ParsedDictionary> ID_COMPARATOR =
		Comparator.comparing(ParsedDictionary::getId, Comparator.nullsLast(String::compareToIgnoreCase));

	private String id;
	private String name;
	/**
	 * Data type as written in the sheet, not checked against any allowed list.
	 */
	private String dataType;
	private String dictionary;
	/**
	 * The version as text; it is never parsed as a number here, so "2.0" and "2" stay different
	 * values.
	 */
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDictionary() {
		return dictionary;
	}

	public void setDictionary(String dictionary) {
		this.dictionary = dictionary;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
