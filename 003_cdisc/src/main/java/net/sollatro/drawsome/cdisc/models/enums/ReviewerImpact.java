/*
 * Maps four impact levels, Reject, High, Medium and Low, to and from their text literals.
 * getLiteral returns the text, parse requires an exact match, and parseIgnoreCase compares the
 * upper-cased input. Either parser answers null for null or unrecognised values.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum ReviewerImpact implements LiteralEnum {
	REJECT("Reject"),
	HIGH("High"),
	MEDIUM("Medium"),
	LOW("Low");

	private static final String REJECT_LITERAL = "Reject";
	private static final String HIGH_LITERAL = "High";
	private static final String MEDIUM_LITERAL = "Medium";
	private static final String LOW_LITERAL = "Low";

	@Nonnull
	private final String literal;

	ReviewerImpact(@Nonnull String literal) {
		this.literal = literal;
	}

	@Nonnull
	@Override
	public String getLiteral() {
		return this.literal;
	}

	@Nullable
	public static ReviewerImpact parse(@Nullable String value) {
		// Returning null up front avoids the NullPointerException that a switch on a null String
		// would raise.
		if(value == null) {
			return null;
		}

		switch(value) {
			case REJECT_LITERAL:
				return REJECT;
			case HIGH_LITERAL:
				return HIGH;
			case MEDIUM_LITERAL:
				return MEDIUM;
			case LOW_LITERAL:
				return LOW;

			default:
				return null;
		}
	}

	@Nullable
	public static ReviewerImpact parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		// "medium" and "MEDIUM" both become "MEDIUM" here, while parse accepts only "Medium".
		switch(value.toUpperCase()) {
			case "REJECT":
				return REJECT;
			case "HIGH":
				return HIGH;
			case "MEDIUM":
				return MEDIUM;
			case "LOW":
				return LOW;

			default:
				return null;
		}
	}
}
