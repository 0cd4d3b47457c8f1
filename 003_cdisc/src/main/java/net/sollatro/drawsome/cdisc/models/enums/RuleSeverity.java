/*
 * Maps four rule severities, Reject, Error, Warning and Notice, to their literals and back. parse
 * needs the exact text, and parseIgnoreCase upper-cases the input before matching. Both return
 * null for null or unmatched input.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum RuleSeverity implements LiteralEnum {
	REJECT("Reject"),
	ERROR("Error"),
	WARNING("Warning"),
	NOTICE("Notice");

	/**
	 * These copy the constructor literals because case labels must be constants; the two must stay
	 * equal.
	 */
	private static final String REJECT_LITERAL = "Reject";
	private static final String ERROR_LITERAL = "Error";
	private static final String WARNING_LITERAL = "Warning";
	private static final String NOTICE_LITERAL = "Notice";

	@Nonnull
	private final String literal;

	RuleSeverity(@Nonnull String literal) {
		this.literal = literal;
	}

	@Nonnull
	@Override
	public String getLiteral() {
		return this.literal;
	}

	@Nullable
	public static RuleSeverity parse(@Nullable String value) {
		if(value == null) {
			return null;
		}

		switch(value) {
			case REJECT_LITERAL:
				return REJECT;
			case ERROR_LITERAL:
				return ERROR;
			case WARNING_LITERAL:
				return WARNING;
			case NOTICE_LITERAL:
				return NOTICE;

			default:
				return null;
		}
	}

	@Nullable
	public static RuleSeverity parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		// "warning", "Warning" and "WARNING" all reach the "WARNING" label, while parse accepts
		// only "Warning".
		switch(value.toUpperCase()) {
			case "REJECT":
				return REJECT;
			case "ERROR":
				return ERROR;
			case "WARNING":
				return WARNING;
			case "NOTICE":
				return NOTICE;

			default:
				return null;
		}
	}
}
