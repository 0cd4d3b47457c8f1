/*
 * Enumerates the value types a metadata variable can carry. Each constant ties a serialized
 * literal to the DefineVersion it first appears in and to five flags: numeric, temporal, code-list
 * type, length required and significant digits required. parse and parseIgnoreCase turn text into
 * a constant, and getLiteral turns it back. getCommonRepresentation merges two types into one that
 * can hold both, falling back to TEXT. isSpecializationOf reports whether one type sits below
 * another in that same widening order, and appliesTo filters types by metadata version.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.models.LiteralEnum;

public enum DataType implements LiteralEnum {
	/**
	 * Constructor arguments are positional: literal, first version, then numeric, temporal,
	 * code-list, length-required and significant-digits-required. Only TEXT, INTEGER and FLOAT are
	 * code-list types needing a length, and FLOAT alone needs significant digits.
	 */
	TEXT("text", DefineVersion.V1_0, false, false, true, true, false),
	INTEGER("integer", DefineVersion.V1_0, true, false, true, true, false),
	FLOAT("float", DefineVersion.V1_0, true, false, true, true, true),
	DATE_TIME("datetime", DefineVersion.V1_0, false, true, false, false, false),
	DATE("date", DefineVersion.V1_0, false, true, false, false, false),
	TIME("time", DefineVersion.V1_0, false, true, false, false, false),
	/**
	 * From here the since column holds V2_0 or V2_1 instead of V1_0. appliesTo rejects these types
	 * for any version that compares lower than that value.
	 */
	PARTIAL_DATE("partialDate", DefineVersion.V2_0, false, true, false, false, false),
	PARTIAL_TIME("partialTime", DefineVersion.V2_0, false, true, false, false, false),
	PARTIAL_DATE_TIME("partialDatetime", DefineVersion.V2_0, false, true, false, false, false),
	INCOMPLETE_DATE_TIME("incompleteDatetime", DefineVersion.V2_0, false, true, false, false, false),
	DURATION_DATE_TIME("durationDatetime", DefineVersion.V2_0, false, true, false, false, false),
	INTERVAL_DATE_TIME("intervalDatetime", DefineVersion.V2_1, false, true, false, false, false);

	/**
	 * Switch case labels must be compile-time constants, and enum fields are not. These strings
	 * therefore repeat the constructor literals, and a change to one must be made to the other or
	 * parse stops matching.
	 */
	private static final String TEXT_LITERAL = "text";
	private static final String INTEGER_LITERAL = "integer";
	private static final String FLOAT_LITERAL = "float";
	private static final String DATE_TIME_LITERAL = "datetime";
	private static final String DATE_LITERAL = "date";
	private static final String TIME_LITERAL = "time";
	private static final String PARTIAL_DATE_LITERAL = "partialDate";
	private static final String PARTIAL_TIME_LITERAL = "partialTime";
	private static final String PARTIAL_DATE_TIME_LITERAL = "partialDatetime";
	private static final String INCOMPLETE_DATE_TIME_LITERAL = "incompleteDatetime";
	private static final String DURATION_DATE_TIME_LITERAL = "durationDatetime";
	private static final String INTERVAL_DATE_TIME_LITERAL = "intervalDatetime";

	/**
	 * Exact text written out and read back for this type; parse compares against it
	 * case-sensitively.
	 */
	@Nonnull
	private final String literal;

	/**
	 * Earliest metadata version defining this type; appliesTo accepts it and every version
	 * comparing above it.
	 */
	@Nonnull
	private final DefineVersion since;

	private final boolean numeric;

	private final boolean temporal;

	/**
	 * Read by getCodeListDataTypes to pick the types a code list may use.
	 */
	private final boolean codeListDataType;

	private final boolean lengthRequired;

	private final boolean significantDigitsRequired;

	DataType(@Nonnull final String literal, @Nonnull final DefineVersion since, final boolean numeric,
			final boolean temporal, final boolean codeListDataType, final boolean lengthRequired,
			final boolean significantDigitsRequired) {
		this.literal = literal;
		this.since = since;
		this.numeric = numeric;
		this.temporal = temporal;
		this.codeListDataType = codeListDataType;
		this.lengthRequired = lengthRequired;
		this.significantDigitsRequired = significantDigitsRequired;
	}

	/**
	 * Maps an exact, case-sensitive literal to its constant. Null, or any string that does not
	 * match, such as "Text" or " text", returns null rather than throwing.
	 */
	@Nullable
	@SuppressWarnings({ "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static DataType parse(@Nullable final String dataTypeStr) {
		if (dataTypeStr == null) {
			return null;
		}

		switch (dataTypeStr) {
			case TEXT_LITERAL:
				return TEXT;
			case INTEGER_LITERAL:
				return INTEGER;
			case FLOAT_LITERAL:
				return FLOAT;
			case DATE_TIME_LITERAL:
				return DATE_TIME;
			case DATE_LITERAL:
				return DATE;
			case TIME_LITERAL:
				return TIME;
			case PARTIAL_DATE_LITERAL:
				return PARTIAL_DATE;
			case PARTIAL_TIME_LITERAL:
				return PARTIAL_TIME;
			case PARTIAL_DATE_TIME_LITERAL:
				return PARTIAL_DATE_TIME;
			case INCOMPLETE_DATE_TIME_LITERAL:
				return INCOMPLETE_DATE_TIME;
			case DURATION_DATE_TIME_LITERAL:
				return DURATION_DATE_TIME;
			case INTERVAL_DATE_TIME_LITERAL:
				return INTERVAL_DATE_TIME;
			default:
				return null;
		}
	}

	/**
	 * Upper-cases the input and matches it against the upper-cased literals, so "partialdatetime"
	 * and "PartialDatetime" both give PARTIAL_DATE_TIME. Null or unknown text gives null.
	 */
	@Nullable
	@SuppressWarnings({ "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static DataType parseIgnoreCase(@Nullable final String dataTypeStr) {
		if (dataTypeStr == null) {
			return null;
		}

		switch (dataTypeStr.toUpperCase()) {
			case "TEXT":
				return TEXT;
			case "INTEGER":
				return INTEGER;
			case "FLOAT":
				return FLOAT;
			case "DATETIME":
				return DATE_TIME;
			case "DATE":
				return DATE;
			case "TIME":
				return TIME;
			case "PARTIALDATE":
				return PARTIAL_DATE;
			case "PARTIALTIME":
				return PARTIAL_TIME;
			case "PARTIALDATETIME":
				return PARTIAL_DATE_TIME;
			case "INCOMPLETEDATETIME":
				return INCOMPLETE_DATE_TIME;
			case "DURATIONDATETIME":
				return DURATION_DATE_TIME;
			case "INTERVALDATETIME":
				return INTERVAL_DATE_TIME;
			default:
				return null;
		}
	}

	/**
	 * Returns a type that can represent values of both arguments. A null side yields the other
	 * side, and equal types yield themselves. INTEGER with FLOAT yields FLOAT, two temporal types
	 * climb toward PARTIAL_DATE_TIME or INCOMPLETE_DATE_TIME, and every other mix yields TEXT. The
	 * helpers mirror one another, so swapping a and b gives the same result: TIME with DATE and
	 * DATE with TIME both give DATE_TIME.
	 */
	@Nullable
	@SuppressWarnings("checkstyle:CyclomaticComplexity")
	public static DataType getCommonRepresentation(@Nullable final DataType a, @Nullable final DataType b) {
		if (a == null) {
			return b;
		}

		if (b == null) {
			return a;
		}

		// Needed before the switch because no helper lists its own type; without it, INTEGER with
		// INTEGER would come out as TEXT.
		if (a == b) {
			return a;
		}

		switch (a) {
			case INTEGER:
				return upgradeFromInteger(b);
			case FLOAT:
				return upgradeFromFloat(b);
			case TIME:
				return upgradeFromTime(b);
			case DATE:
				return upgradeFromDate(b);
			case DATE_TIME:
				return upgradeFromDateTime(b);
			case PARTIAL_TIME:
				return upgradeFromPartialTime(b);
			case PARTIAL_DATE:
				return upgradeFromPartialDate(b);
			case PARTIAL_DATE_TIME:
				return upgradeFromPartialDateTime(b);
			case INCOMPLETE_DATE_TIME:
				return upgradeFromIncompleteDateTime(b);
			// TEXT, DURATION_DATE_TIME and INTERVAL_DATE_TIME have no helper, so paired with any
			// different type they collapse to TEXT.
			default:
				break;
		}

		return TEXT;
	}

	@Nonnull
	private static DataType upgradeFromInteger(@Nonnull final DataType b) {
		if (b == FLOAT) {
			return FLOAT;
		}

		return TEXT;
	}

	@Nonnull
	private static DataType upgradeFromFloat(@Nonnull final DataType b) {
		if (b == INTEGER) {
			return FLOAT;
		}

		return TEXT;
	}

	/**
	 * In this and every temporal helper below, a partner that is numeric, TEXT, DURATION_DATE_TIME
	 * or INTERVAL_DATE_TIME falls through to TEXT. For example, TIME with PARTIAL_DATE gives
	 * PARTIAL_DATE_TIME.
	 */
	@Nonnull
	private static DataType upgradeFromTime(@Nonnull final DataType b) {
		switch (b) {
			case DATE:
			case DATE_TIME:
				return DATE_TIME;
			case PARTIAL_TIME:
				return PARTIAL_TIME;
			case PARTIAL_DATE:
			case PARTIAL_DATE_TIME:
				return PARTIAL_DATE_TIME;
			case INCOMPLETE_DATE_TIME:
				return INCOMPLETE_DATE_TIME;
			default:
				break;
		}

		return TEXT;
	}

	/**
	 * A partial partner forces a partial result: DATE with PARTIAL_TIME gives PARTIAL_DATE_TIME,
	 * while DATE with PARTIAL_DATE stays PARTIAL_DATE.
	 */
	@Nonnull
	private static DataType upgradeFromDate(@Nonnull final DataType b) {
		switch (b) {
			case TIME:
			case DATE_TIME:
				return DATE_TIME;
			case PARTIAL_TIME:
			case PARTIAL_DATE_TIME:
				return PARTIAL_DATE_TIME;
			case PARTIAL_DATE:
				return PARTIAL_DATE;
			case INCOMPLETE_DATE_TIME:
				return INCOMPLETE_DATE_TIME;
			default:
				break;
		}

		return TEXT;
	}

	@Nonnull
	private static DataType upgradeFromDateTime(@Nonnull final DataType b) {
		switch (b) {
			case TIME:
			case DATE:
				return DATE_TIME;
			case PARTIAL_TIME:
			case PARTIAL_DATE:
			case PARTIAL_DATE_TIME:
				return PARTIAL_DATE_TIME;
			case INCOMPLETE_DATE_TIME:
				return INCOMPLETE_DATE_TIME;
			default:
				break;
		}

		return TEXT;
	}

	@Nonnull
	private static DataType upgradeFromPartialTime(@Nonnull final DataType b) {
		switch (b) {
			case TIME:
				return PARTIAL_TIME;
			case DATE:
			case DATE_TIME:
			case PARTIAL_DATE:
			case PARTIAL_DATE_TIME:
				return PARTIAL_DATE_TIME;
			case INCOMPLETE_DATE_TIME:
				return INCOMPLETE_DATE_TIME;
			default:
				break;
		}

		return TEXT;
	}

	@Nonnull
	private static DataType upgradeFromPartialDate(@Nonnull final DataType b) {
		switch (b) {
			case TIME:
			case DATE_TIME:
			case PARTIAL_TIME:
			case PARTIAL_DATE_TIME:
				return PARTIAL_DATE_TIME;
			case DATE:
				return PARTIAL_DATE;
			case INCOMPLETE_DATE_TIME:
				return INCOMPLETE_DATE_TIME;
			default:
				break;
		}

		return TEXT;
	}

	@Nonnull
	private static DataType upgradeFromPartialDateTime(@Nonnull final DataType b) {
		switch (b) {
			case TIME:
			case DATE:
			case DATE_TIME:
			case PARTIAL_TIME:
			case PARTIAL_DATE:
				return PARTIAL_DATE_TIME;
			case INCOMPLETE_DATE_TIME:
				return INCOMPLETE_DATE_TIME;
			default:
				break;
		}

		return TEXT;
	}

	/**
	 * INCOMPLETE_DATE_TIME absorbs every other temporal type listed, so it is the widest result a
	 * temporal merge reaches short of TEXT.
	 */
	@Nonnull
	private static DataType upgradeFromIncompleteDateTime(@Nonnull final DataType b) {
		switch (b) {
			case TIME:
			case DATE:
			case DATE_TIME:
			case PARTIAL_TIME:
			case PARTIAL_DATE:
			case PARTIAL_DATE_TIME:
				return INCOMPLETE_DATE_TIME;
			default:
				break;
		}

		return TEXT;
	}

	@Nonnull
	public String getLiteral() {
		return literal;
	}

	public boolean isNumeric() {
		return numeric;
	}

	public boolean isTemporal() {
		return temporal;
	}

	public boolean isCodeListDataType() {
		return codeListDataType;
	}

	public boolean isLengthRequired() {
		return lengthRequired;
	}

	@SuppressWarnings("unused")
	public boolean isSignificantDigitsRequired() {
		return significantDigitsRequired;
	}

	/**
	 * True when other is the same type, is TEXT, is FLOAT for an INTEGER, or is one of the wider
	 * temporal types listed below. For example, DATE against PARTIAL_DATE is true, but
	 * PARTIAL_DATE against DATE is false. TEXT, FLOAT, DURATION_DATE_TIME and INTERVAL_DATE_TIME
	 * specialize only themselves and TEXT, and a null other gives false.
	 */
	@SuppressWarnings("checkstyle:CyclomaticComplexity")
	public boolean isSpecializationOf(@Nullable final DataType other) {
		if (other == null) {
			return false;
		}

		if (this == other) {
			return true;
		}

		// Every type, including DURATION_DATE_TIME and INTERVAL_DATE_TIME, counts as a
		// specialization of TEXT.
		if (other == TEXT) {
			return true;
		}

		switch (this) {
			case INTEGER:
				return other == FLOAT;
			case TIME:
				switch (other) {
					case DATE_TIME:
					case PARTIAL_TIME:
					case PARTIAL_DATE_TIME:
					case INCOMPLETE_DATE_TIME:
						return true;
					default:
						break;
				}

				return false;
			case DATE:
				switch (other) {
					case DATE_TIME:
					case PARTIAL_DATE:
					case PARTIAL_DATE_TIME:
					case INCOMPLETE_DATE_TIME:
						return true;
					default:
						break;
				}

				return false;
			case DATE_TIME:
			case PARTIAL_TIME:
			case PARTIAL_DATE:
				switch (other) {
					case PARTIAL_DATE_TIME:
					case INCOMPLETE_DATE_TIME:
						return true;
					default:
						break;
				}

				return false;
			case PARTIAL_DATE_TIME:
				return other == INCOMPLETE_DATE_TIME;
			default:
				break;
		}

		return false;
	}

	/**
	 * A null version throws NullPointerException instead of returning false.
	 */
	public boolean appliesTo(@Nonnull final DefineVersion version) {
		Objects.requireNonNull(version);
		final int comp = version.compareTo(since);
		return comp >= 0;
	}

	/**
	 * The types a code list may have: those whose codeListDataType flag is set (TEXT, INTEGER and
	 * FLOAT), as an unmodifiable set.
	 */
	@Nonnull
	public static Set<DataType> getCodeListDataTypes() {
		// A new set is built from values() on every call.
		return Arrays.stream(values())
			.filter(DataType::isCodeListDataType)
			.collect(Collectors.collectingAndThen(Collectors.toSet(), Collections::unmodifiableSet));
	}
}
