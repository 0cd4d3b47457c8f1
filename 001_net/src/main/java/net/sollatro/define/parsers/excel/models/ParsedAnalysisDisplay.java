/*
 * Holds one analysis display row as plain strings, filled one field at a time through the setters
 * with no conversion or checks, so any field can be null. Rows sort by ID through the shared
 * comparator, where IDs that differ only in case compare equal.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Comparator;

/** One row of the analysis displays sheet. */
public class ParsedAnalysisDisplay extends ParsedObject {

	/** Compares by ID alone, case-insensitive, nulls last. */
	public static final Comparator<ParsedAnalysisDisplay> ID_COMPARATOR =
		Comparator.comparing(ParsedAnalysisDisplay::getId, Comparator.nullsLast(String::compareToIgnoreCase));

	private String id;
	private String title;
	private String document;
	private String pages;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}
}
