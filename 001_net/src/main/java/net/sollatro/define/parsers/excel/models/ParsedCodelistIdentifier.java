/*
 * Wraps a codelist so that its id and its ASCII-only term form the left and right halves of a
 * case-insensitive string pair.
 */
package net.sollatro.define.parsers.excel.models;

import net.sollatro.define.util.CaseInsensitiveStringPair;

/**
 * Primary/Foreign key for codelists. Allows case-insensitive use as an index.
 */
public class ParsedCodelistIdentifier extends CaseInsensitiveStringPair {
	private static final long serialVersionUID = 1L;

	private final ParsedCodelist codelist;

	public ParsedCodelistIdentifier(final ParsedCodelist codelist) {
		this.codelist = codelist;
	}

	public String getId() {
		return codelist.getId();
	}

	/**
	 * Goes through getAsciiTerm, so the term must be set. Terms that differ only in non-ASCII
	 * chars give the same right half.
	 */
	public String getTerm() {
		return codelist.getAsciiTerm();
	}

	@Override
	public String getLeft() {
		return getId();
	}

	@Override
	public String getRight() {
		return getTerm();
	}
}
