/*
 * Classifies where a variable's value comes from, such as collected, derived or assigned, with
 * conversion between constants and their literals. Three lookups of rising tolerance are offered.
 * parse needs the exact literal, and parseIgnoreCase ignores letter case. parseLoosely finds a
 * keyword anywhere in trimmed text, and tolerates extra spaces in "Not Available". All three
 * return null when nothing matches.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

import org.apache.commons.lang3.StringUtils;

public enum OriginType implements LiteralEnum {
	COLLECTED("Collected"),
	CRF("CRF"),
	DERIVED("Derived"),
	ASSIGNED("Assigned"),
	PROTOCOL("Protocol"),
	EDT("eDT"),
	PREDECESSOR("Predecessor"),
	OTHER("Other"),
	NOT_AVAILABLE("Not Available");

	/**
	 * Repeat the constructor literals because switch labels need compile-time constants; change
	 * both copies together.
	 */
	private static final String COLLECTED_LITERAL = "Collected";
	private static final String CRF_LITERAL = "CRF";
	private static final String DERIVED_LITERAL = "Derived";
	private static final String ASSIGNED_LITERAL = "Assigned";
	private static final String PROTOCOL_LITERAL = "Protocol";
	private static final String EDT_LITERAL = "eDT";
	private static final String PREDECESSOR_LITERAL = "Predecessor";
	private static final String OTHER_LITERAL = "Other";
	private static final String NOT_AVAILABLE_LITERAL = "Not Available";

	@Nonnull
	private final String literal;

	OriginType(@Nonnull final String literal) {
		this.literal = literal;
	}

	/**
	 * Exact match only, so "EDT" or "not available" return null here.
	 */
	@Nullable
	@SuppressWarnings({ "InnerAssignment", "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static OriginType parse(@Nullable final String originStr) {
		if (originStr == null) {
			return null;
		}

		switch (originStr) {
			case COLLECTED_LITERAL:
				return COLLECTED;
			case CRF_LITERAL:
				return CRF;
			case DERIVED_LITERAL:
				return DERIVED;
			case ASSIGNED_LITERAL:
				return ASSIGNED;
			case PROTOCOL_LITERAL:
				return PROTOCOL;
			case EDT_LITERAL:
				return EDT;
			case PREDECESSOR_LITERAL:
				return PREDECESSOR;
			case OTHER_LITERAL:
				return OTHER;
			case NOT_AVAILABLE_LITERAL:
				return NOT_AVAILABLE;
			default:
				return null;
		}
	}

	/**
	 * Keys are upper-cased literals, so "edt" gives EDT. "NOT AVAILABLE" still needs exactly one
	 * space between the words; parseLoosely tolerates more.
	 */
	@Nullable
	@SuppressWarnings({ "InnerAssignment", "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static OriginType parseIgnoreCase(@Nullable final String originStr) {
		if (originStr == null) {
			return null;
		}

		switch (originStr.toUpperCase()) {
			case "COLLECTED":
				return COLLECTED;
			case "CRF":
				return CRF;
			case "DERIVED":
				return DERIVED;
			case "ASSIGNED":
				return ASSIGNED;
			case "PROTOCOL":
				return PROTOCOL;
			case "EDT":
				return EDT;
			case "PREDECESSOR":
				return PREDECESSOR;
			case "OTHER":
				return OTHER;
			case "NOT AVAILABLE":
				return NOT_AVAILABLE;
			default:
				return null;
		}
	}

	/**
	 * Loosely parses a potential origin type: the trimmed, upper-cased value is searched for the
	 * keyword of each type in turn, ignoring anything around it; the first match wins.
	 * 
	 * @param value potential origin type value
	 * @return an {@link OriginType} value, if one could be found, `null` otherwise
	 */
	@Nullable
	@SuppressWarnings("checkstyle:CyclomaticComplexity")
	public static OriginType parseLoosely(@Nullable final String value) {
		// blank input is treated as null
		String originType = StringUtils.trimToNull(value);

		if (originType == null) {
			return null;
		}

		// Upper-casing lets every keyword test below be written once in capitals.
		originType = originType.toUpperCase();

		// The tests run in this fixed order. For example, "Collected on CRF" gives COLLECTED, and
		// "CRF derived" gives CRF rather than DERIVED. Reordering these blocks changes results for
		// values containing two keywords.
		if (originType.contains("COLLECTED")) {
			return COLLECTED;
		}

		if (originType.contains("CRF")) {
			return CRF;
		}

		if (originType.contains("DERIVED")) {
			return DERIVED;
		}

		if (originType.contains("ASSIGNED")) {
			return ASSIGNED;
		}

		if (originType.contains("PROTOCOL")) {
			return PROTOCOL;
		}

		// Matches "EDT" anywhere in the text, e.g. "eDT transfer" gives EDT, unless a keyword
		// tested earlier is also present.
		if (originType.contains("EDT")) {
			return EDT;
		}

		if (originType.contains("PREDECESSOR")) {
			return PREDECESSOR;
		}

		if (originType.contains("OTHER")) {
			return OTHER;
		}

		// collapse whitespace runs so the two-word literal still matches
		final String normalizedValue = StringUtils.normalizeSpace(originType);

		// Checked last, so a value such as "Derived, not available" returns DERIVED.
		if (normalizedValue.contains("NOT AVAILABLE")) {
			return NOT_AVAILABLE;
		}

		// Text with no keyword, such as "Unknown", gives null.
		return null;
	}

	@Nonnull
	public String getLiteral() {
		return literal;
	}
}
