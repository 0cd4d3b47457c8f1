/*
 * Names the context a file is supplied in, Submission or Other. parse matches the literal exactly
 * and parseIgnoreCase upper-cases the input first; both return null for null or unknown text.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum FileContextType implements LiteralEnum {
	SUBMISSION("Submission"),
	OTHER("Other");

	/**
	 * Case labels need compile-time constants, so these repeat the constructor literals and must
	 * change with them.
	 */
	private static final String SUBMISSION_LITERAL = "Submission";
	private static final String OTHER_LITERAL = "Other";

	@Nonnull
	private final String literal;

	FileContextType(@Nonnull final String literal) {
		this.literal = literal;
	}

	@Nullable
	@SuppressWarnings({ "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static FileContextType parse(@Nullable final String contextStr) {
		if (contextStr == null) {
			return null;
		}

		switch (contextStr) {
			case SUBMISSION_LITERAL:
				return SUBMISSION;
			case OTHER_LITERAL:
				return OTHER;
			default:
				return null;
		}
	}

	/**
	 * Matches upper-cased input, so "submission" or "SUBMISSION" gives SUBMISSION.
	 */
	@Nullable
	@SuppressWarnings({ "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static FileContextType parseIgnoreCase(@Nullable final String contextStr) {
		if (contextStr == null) {
			return null;
		}

		switch (contextStr.toUpperCase()) {
			case "SUBMISSION":
				return SUBMISSION;
			case "OTHER":
				return OTHER;
			default:
				return null;
		}
	}

	@Nonnull
	public String getLiteral() {
		return literal;
	}
}
