/*
 * Holds one comment row as plain strings set through the setters, with nothing converted or
 * checked, so every field may be null. The shared comparator orders rows by ID only, so two rows
 * whose IDs differ just in case tie and keep their relative order under a stable sort.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Comparator;

/** One row of the comments sheet. */
public class ParsedComment extends ParsedObject {

	/** Compares by ID alone, case-insensitive, nulls last. */
	public static final Comparator<ParsedComment> ID_COMPARATOR =
		Comparator.comparing(ParsedComment::getId, Comparator.nullsLast(String::compareToIgnoreCase));

	private String id;
	private String description;
	private String document;
	private String pages;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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
