/*
 * Wraps an analysis result so that its display and id serve as the left and right halves of a
 * case-insensitive string pair.
 */
package net.sollatro.define.parsers.excel.models;

import net.sollatro.define.util.CaseInsensitiveStringPair;

/**
 * Primary/Foreign key for analysis results. Allows case-insensitive use as an index.
 */
public class ParsedAnalysisResultIdentifier extends CaseInsensitiveStringPair {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the result itself rather than copied strings, so each getter reads the current display
	 * and id.
	 */
	private final ParsedAnalysisResult result;

	public ParsedAnalysisResultIdentifier(final ParsedAnalysisResult result) {
		this.result = result;
	}

	public String getDisplay() {
		return result.getDisplay();
	}

	public String getId() {
		return result.getId();
	}

	@Override
	public String getLeft() {
		return getDisplay();
	}

	@Override
	public String getRight() {
		return getId();
	}
}
