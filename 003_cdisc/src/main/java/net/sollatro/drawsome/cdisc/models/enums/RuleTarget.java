/*
 * Maps the two rule targets, "Data" and "Metadata", to enum constants and back. parse is exact,
 * parseIgnoreCase ignores case, and both return null for null or other input.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum RuleTarget implements LiteralEnum {
	DATA("Data"),
	METADATA("Metadata");

	private static final String DATA_LITERAL = "Data";
	private static final String METADATA_LITERAL = "Metadata";

	@Nonnull
	private final String literal;

	RuleTarget(@Nonnull String literal) {
		this.literal = literal;
	}

	@Nonnull
	@Override
	public String getLiteral() {
		return this.literal;
	}

	@Nullable
	public static RuleTarget parse(@Nullable String value) {
		// The null check prevents the NullPointerException that switching on a null String would
		// cause.
		if(value == null) {
			return null;
		}

		switch(value) {
			case DATA_LITERAL:
				return DATA;
			case METADATA_LITERAL:
				return METADATA;

			default:
				return null;
		}
	}

	@Nullable
	public static RuleTarget parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		// Upper-casing makes "data", "Data" and "DATA" all resolve to DATA.
		switch(value.toUpperCase()) {
			case "DATA":
				return DATA;
			case "METADATA":
				return METADATA;

			default:
				return null;
		}
	}
}
