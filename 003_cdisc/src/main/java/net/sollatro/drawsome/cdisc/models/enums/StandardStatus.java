/*
 * Maps the statuses FINAL, PROVISIONAL and DRAFT to their all-upper-case literals and back,
 * returning null from either parser for null or unknown text.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum StandardStatus implements LiteralEnum {
	FINAL("FINAL"),
	PROVISIONAL("PROVISIONAL"),
	DRAFT("DRAFT");

	private static final String FINAL_LITERAL = "FINAL";
	private static final String PROVISIONAL_LITERAL = "PROVISIONAL";
	private static final String DRAFT_LITERAL = "DRAFT";

	@Nonnull
	private final String literal;

	StandardStatus(@Nonnull String literal) {
		this.literal = literal;
	}

	@Nonnull
	@Override
	public String getLiteral() {
		return this.literal;
	}

	@Nullable
	public static StandardStatus parse(@Nullable String value) {
		if(value == null) {
			return null;
		}

		// The match is exact, so "Final" or "draft" returns null here.
		switch(value) {
			case FINAL_LITERAL:
				return FINAL;
			case PROVISIONAL_LITERAL:
				return PROVISIONAL;
			case DRAFT_LITERAL:
				return DRAFT;

			default:
				return null;
		}
	}

	@Nullable
	public static StandardStatus parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		// Because every literal is already upper case, this switch accepts any casing of them, so
		// "Final" or "draft" succeeds where parse fails.
		switch(value.toUpperCase()) {
			case "FINAL":
				return FINAL;
			case "PROVISIONAL":
				return PROVISIONAL;
			case "DRAFT":
				return DRAFT;

			default:
				return null;
		}
	}
}
