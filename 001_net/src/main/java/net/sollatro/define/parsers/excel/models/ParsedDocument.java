/*
 * Holds one document row as strings set through the setters, with ID, title and href kept as read;
 * rows sort by ID, case-insensitive, so IDs differing only in case tie.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Comparator;

/** One row of the documents sheet. */
public class ParsedDocument extends ParsedObject {

	/** Compares by ID alone, case-insensitive, nulls last. */
	public static final Comparator<ParsedDocument> ID_COMPARATOR =
		Comparator.comparing(ParsedDocument::getId, Comparator.nullsLast(String::compareToIgnoreCase));

	private String id;
	private String title;
	/**
	 * Stored as given; not checked or resolved as a link here.
	 */
	private String href;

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

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
