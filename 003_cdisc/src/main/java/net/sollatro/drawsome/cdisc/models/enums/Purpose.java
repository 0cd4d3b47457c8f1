/*
 * Maps three purpose values to the literals "Tabulation", "Analysis" and "Metadata" and back.
 * parse is case-sensitive and parseIgnoreCase is not; both yield null rather than an exception for
 * null or unmatched input.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum Purpose implements LiteralEnum {
	TABULATION("Tabulation"),
	ANALYSIS("Analysis"),
	METADATA("Metadata");

	private static final String TABULATION_LITERAL = "Tabulation";
	private static final String ANALYSIS_LITERAL = "Analysis";
	/**
	 * Unlike its two siblings, this constant is public, so code outside the enum can refer to it.
	 */
	public static final String METADATA_LITERAL = "Metadata";

	@Nonnull
	private final String literal;

	Purpose(@Nonnull String literal) {
		this.literal = literal;
	}

	@Nullable
	public static Purpose parse(@Nullable String value) {
		// The guard is needed because a switch on a null String throws NullPointerException.
		if(value == null) {
			return null;
		}

		switch(value) {
			case TABULATION_LITERAL:
				return TABULATION;
			case ANALYSIS_LITERAL:
				return ANALYSIS;
			case METADATA_LITERAL:
				return METADATA;

			default:
				return null;
		}
	}

	@Nullable
	public static Purpose parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		switch(value.toUpperCase()) {
			case "TABULATION":
				return TABULATION;
			case "ANALYSIS":
				return ANALYSIS;
			case "METADATA":
				return METADATA;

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
