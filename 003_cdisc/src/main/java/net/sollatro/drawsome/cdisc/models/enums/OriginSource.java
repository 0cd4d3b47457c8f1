/*
 * Names who a value originates from: investigator, sponsor, subject or vendor. getLiteral gives
 * the stored text, parse maps that exact text back, and parseIgnoreCase accepts any letter case.
 * Both lookups return null for null input or an unmatched name.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum OriginSource implements LiteralEnum {
	INVESTIGATOR("Investigator"),
	SPONSOR("Sponsor"),
	SUBJECT("Subject"),
	VENDOR("Vendor");

	/**
	 * Copies of the constructor literals for use as case labels; both copies must change together.
	 */
	private static final String INVESTIGATOR_LITERAL = "Investigator";
	private static final String SPONSOR_LITERAL = "Sponsor";
	private static final String SUBJECT_LITERAL = "Subject";
	private static final String VENDOR_LITERAL = "Vendor";

	@Nonnull
	private final String literal;

	OriginSource(@Nonnull final String literal) {
		this.literal = literal;
	}

	@Nonnull
	public String getLiteral() {
		return literal;
	}

	/**
	 * Requires the literal's exact case, e.g. "Sponsor"; "sponsor" gives null.
	 */
	@Nullable
	@SuppressWarnings({ "FallThrough", "NullAway", "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static OriginSource parse(@Nullable final String sourceStr) {
		if (sourceStr == null) {
			return null;
		}

		switch (sourceStr) {
			case INVESTIGATOR_LITERAL:
				return INVESTIGATOR;
			case SPONSOR_LITERAL:
				return SPONSOR;
			case SUBJECT_LITERAL:
				return SUBJECT;
			case VENDOR_LITERAL:
				return VENDOR;
			default:
				return null;
		}
	}

	/**
	 * Compares the upper-cased input, so "vendor", "Vendor" and "VENDOR" all give VENDOR.
	 */
	@Nullable
	@SuppressWarnings({ "FallThrough", "NullAway", "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static OriginSource parseIgnoreCase(@Nullable final String sourceStr) {
		if (sourceStr == null) {
			return null;
		}

		switch (sourceStr.toUpperCase()) {
			case "INVESTIGATOR":
				return INVESTIGATOR;
			case "SPONSOR":
				return SPONSOR;
			case "SUBJECT":
				return SUBJECT;
			case "VENDOR":
				return VENDOR;
			default:
				return null;
		}
	}
}
