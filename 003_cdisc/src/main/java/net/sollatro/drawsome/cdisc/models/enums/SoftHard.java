/*
 * Converts between the SOFT and HARD constants and the literals "Soft" and "Hard". parse matches
 * exactly, parseIgnoreCase matches the upper-cased input, and both return null when given null or
 * any other text.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum SoftHard implements LiteralEnum {
	SOFT("Soft"),
	HARD("Hard");

	private static final String SOFT_LITERAL = "Soft";
	private static final String HARD_LITERAL = "Hard";

	@Nonnull
	private final String literal;

	SoftHard(@Nonnull String literal) {
		this.literal = literal;
	}

	@Nullable
	public static SoftHard parse(@Nullable String value) {
		if(value == null) {
			return null;
		}

		switch(value) {
			case SOFT_LITERAL:
				return SOFT;
			case HARD_LITERAL:
				return HARD;

			default:
				return null;
		}
	}

	@Nullable
	public static SoftHard parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		// For instance, "hard" becomes "HARD" and returns HARD, while parse("hard") returns null.
		switch(value.toUpperCase()) {
			case "SOFT":
				return SOFT;
			case "HARD":
				return HARD;

			default:
				return null;
		}
	}

	@Nonnull
	@Override
	public String getLiteral() {
		return this.literal;
	}
}
