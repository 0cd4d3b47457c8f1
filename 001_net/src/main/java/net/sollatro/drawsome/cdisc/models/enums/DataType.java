/*
 * Models the data types a metadata item can declare. Each constant carries its serialized literal,
 * the DefineVersion it first appears in, and flags for numeric, temporal, code-list use, required
 * length and required significant digits. parse and parseIgnoreCase turn a literal back into a
 * constant. getCommonRepresentation merges two types into one that can hold values of both,
 * dispatching on the first type to a private upgradeFrom helper, and isSpecializationOf answers
 * the matching narrower-than question. The static initializer builds the shared set of code-list
 * types from each constant's flag once all constants exist.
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

/**
 * Enumerates the types of data that can be present in a metadata item.
 */
public enum DataType implements LiteralEnum {
    /**
     * After the version, the flags run in this order: numeric, temporal, code-list, length
     * required, significant digits required. FLOAT's row is therefore true, false, true, true,
     * true. In these rows only TEXT, INTEGER and FLOAT are code-list types, and FLOAT alone needs
     * significant digits.
     */
    TEXT("text", DefineVersion.V1_0, false, false, true, true, false),
    INTEGER("integer", DefineVersion.V1_0, true, false, true, true, false),
    FLOAT("float", DefineVersion.V1_0, true, false, true, true, true),
    DATE_TIME("datetime", DefineVersion.V1_0, false, true, false, false, false),
    DATE("date", DefineVersion.V1_0, false, true, false, false, false),
    TIME("time", DefineVersion.V1_0, false, true, false, false, false),
    PARTIAL_DATE("partialDate", DefineVersion.V2_0, false, true, false, false, false),
    PARTIAL_TIME("partialTime", DefineVersion.V2_0, false, true, false, false, false),
    PARTIAL_DATE_TIME("partialDatetime", DefineVersion.V2_0, false, true, false, false, false),
    INCOMPLETE_DATE_TIME("incompleteDatetime", DefineVersion.V2_0, false, true, false, false, false),
    DURATION_DATE_TIME("durationDatetime", DefineVersion.V2_0, false, true, false, false, false),
    INTERVAL_DATE_TIME("intervalDatetime", DefineVersion.V2_1, false, true, false, false, false),
    ;

    /**
     * Filled once in the static block from each constant's code-list flag; with the rows above it
     * holds TEXT, INTEGER and FLOAT.
     */
    private static final Set<DataType> CODE_LIST_DATA_TYPES;

    /**
     * These repeat the constructor literals because switch case labels must be compile-time
     * constants, which an instance field is not. Each must stay equal to its constant's literal,
     * or parse(getLiteral()) stops returning the same constant.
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

    @Nonnull
    private final String literal;
    /**
     * Earliest DefineVersion in which the type exists; appliesTo compares against it.
     */
    @Nonnull
    private final DefineVersion since;
    private final boolean numeric;
    private final boolean temporal;
    private final boolean codeListDataType;
    private final boolean lengthRequired;
    private final boolean significantDigitsRequired;

    static {
        // An enum's static initializer runs after all its constants are constructed, so values()
        // is complete here. The set is wrapped unmodifiable because getCodeListDataTypes hands
        // this single instance to every caller.
        CODE_LIST_DATA_TYPES = Arrays.stream(DataType.values())
                                     .filter(DataType::isCodeListDataType)
                                     .collect(Collectors.collectingAndThen(Collectors.toSet(), Collections::unmodifiableSet));
    }

    DataType(@Nonnull String literal,
             @Nonnull DefineVersion since,
             boolean isNumeric,
             boolean isTemporal,
             boolean codeListDataType,
             boolean lengthRequired,
             boolean significantDigitsRequired) {
        this.literal = literal;
        this.since = since;
        this.numeric = isNumeric;
        this.temporal = isTemporal;
        this.codeListDataType = codeListDataType;
        this.lengthRequired = lengthRequired;
        this.significantDigitsRequired = significantDigitsRequired;
    }

    /**
     * Exact, case-sensitive lookup by literal. Null, or any unlisted string including another
     * capitalization such as "Text", yields null, so callers cannot tell missing input from
     * unknown input.
     */
    @Nullable
    public static DataType parse(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value) {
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
     * Upper-cases the input and compares it against upper-case forms of the literals. For example,
     * "partialdatetime" and "PartialDateTime" both reach PARTIAL_DATE_TIME; unknown strings and
     * null give null.
     */
    @Nullable
    public static DataType parseIgnoreCase(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value.toUpperCase()) {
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
     * Returns a data type appropriate for storing values of both given data types. This method
     * will always return the larger or more general of the two, such that any values of either type can be stored
     * without information loss.
     *
     * @param dataType1 The first data type.
     * @param dataType2 The second data type.
     * @return A data type that can contain values of both the first and second data type.
     */
    @Nullable
    public static DataType getCommonRepresentation(@Nullable DataType dataType1, @Nullable DataType dataType2) {
        // handle null cases
        if (dataType1 == null) {
            // When both arguments are null this returns null, which is why the result is nullable.
            return dataType2;
        }
        if (dataType2 == null) {
            return dataType1;
        }

        // base case!
        if (dataType1 == dataType2) {
            return dataType1;
        }

        // anything without a specific upgrade path falls back to TEXT
        switch (dataType1) {
            case INTEGER:
                return upgradeFromInteger(dataType2);
            case FLOAT:
                return upgradeFromFloat(dataType2);
            case TIME:
                return upgradeFromTime(dataType2);
            case DATE:
                return upgradeFromDate(dataType2);
            case DATE_TIME:
                return upgradeFromDateTime(dataType2);
            case PARTIAL_TIME:
                return upgradeFromPartialTime(dataType2);
            case PARTIAL_DATE:
                return upgradeFromPartialDate(dataType2);
            case PARTIAL_DATE_TIME:
                return upgradeFromPartialDateTime(dataType2);
            case INCOMPLETE_DATE_TIME:
                return upgradeFromIncompleteDateTime(dataType2);
            // TEXT, DURATION_DATE_TIME and INTERVAL_DATE_TIME have no upgrade helper and land
            // here, so DURATION_DATE_TIME with DATE gives TEXT. The helpers mirror each other pair
            // by pair, so swapping the arguments gives the same result: DATE with TIME and TIME
            // with DATE both reach DATE_TIME.
            default:
                return TEXT;
        }
    }

    // upgrades involving INTEGER
    @Nonnull
    private static DataType upgradeFromInteger(@Nonnull DataType dataType2) {
        // Only the INTEGER and FLOAT pair widens to a number; INTEGER with any other distinct
        // type, temporal or not, becomes TEXT.
        return dataType2 == FLOAT ? FLOAT : TEXT;
    }

    // upgrades involving FLOAT
    @Nonnull
    private static DataType upgradeFromFloat(@Nonnull DataType dataType2) {
        return dataType2 == INTEGER ? FLOAT : TEXT;
    }

    // upgrades involving TIME
    @Nonnull
    private static DataType upgradeFromTime(@Nonnull DataType dataType2) {
        // TIME gains a date part from its partner: DATE or DATE_TIME give DATE_TIME, and
        // PARTIAL_DATE gives PARTIAL_DATE_TIME. A partial or incomplete partner keeps its less
        // complete form, so PARTIAL_TIME stays PARTIAL_TIME.
        switch (dataType2) {
            case DATE:
                return DATE_TIME;
            case DATE_TIME:
                return DATE_TIME;
            case PARTIAL_TIME:
                return PARTIAL_TIME;
            case PARTIAL_DATE:
                return PARTIAL_DATE_TIME;
            case PARTIAL_DATE_TIME:
                return PARTIAL_DATE_TIME;
            case INCOMPLETE_DATE_TIME:
                return INCOMPLETE_DATE_TIME;
            default:
                return TEXT;
        }
    }

    // upgrades involving DATE
    @Nonnull
    private static DataType upgradeFromDate(@Nonnull DataType dataType2) {
        // Mirrors upgradeFromTime with date and time swapped. DATE with PARTIAL_TIME needs both
        // parts in partial form and so gives PARTIAL_DATE_TIME, whereas DATE with PARTIAL_DATE
        // stays PARTIAL_DATE.
        switch (dataType2) {
            case TIME:
                return DATE_TIME;
            case DATE_TIME:
                return DATE_TIME;
            case PARTIAL_TIME:
                return PARTIAL_DATE_TIME;
            case PARTIAL_DATE:
                return PARTIAL_DATE;
            case PARTIAL_DATE_TIME:
                return PARTIAL_DATE_TIME;
            case INCOMPLETE_DATE_TIME:
                return INCOMPLETE_DATE_TIME;
            default:
                return TEXT;
        }
    }

    // upgrades involving DATE_TIME
    @Nonnull
    private static DataType upgradeFromDateTime(@Nonnull DataType dataType2) {
        // DATE_TIME already holds both parts, so TIME or DATE leave it as DATE_TIME. Any partial
        // type turns it into PARTIAL_DATE_TIME, and INCOMPLETE_DATE_TIME absorbs it.
        switch (dataType2) {
            case TIME:
                return DATE_TIME;
            case DATE:
                return DATE_TIME;
            case PARTIAL_TIME:
                return PARTIAL_DATE_TIME;
            case PARTIAL_DATE:
                return PARTIAL_DATE_TIME;
            case PARTIAL_DATE_TIME:
                return PARTIAL_DATE_TIME;
            case INCOMPLETE_DATE_TIME:
                return INCOMPLETE_DATE_TIME;
            default:
                return TEXT;
        }
    }

    // upgrades involving PARTIAL_TIME
    @Nonnull
    private static DataType upgradeFromPartialTime(@Nonnull DataType dataType2) {
        // PARTIAL_TIME stays itself only beside TIME; a partner with a date part, such as DATE,
        // yields PARTIAL_DATE_TIME.
        switch (dataType2) {
            case TIME:
                return PARTIAL_TIME;
            case DATE:
                return PARTIAL_DATE_TIME;
            case DATE_TIME:
                return PARTIAL_DATE_TIME;
            case PARTIAL_DATE:
                return PARTIAL_DATE_TIME;
            case PARTIAL_DATE_TIME:
                return PARTIAL_DATE_TIME;
            case INCOMPLETE_DATE_TIME:
                return INCOMPLETE_DATE_TIME;
            default:
                return TEXT;
        }
    }

    // upgrades involving PARTIAL_DATE
    @Nonnull
    private static DataType upgradeFromPartialDate(@Nonnull DataType dataType2) {
        // PARTIAL_DATE stays itself only beside DATE; a partner with a time part, such as TIME or
        // DATE_TIME, yields PARTIAL_DATE_TIME.
        switch (dataType2) {
            case TIME:
                return PARTIAL_DATE_TIME;
            case DATE:
                return PARTIAL_DATE;
            case DATE_TIME:
                return PARTIAL_DATE_TIME;
            case PARTIAL_TIME:
                return PARTIAL_DATE_TIME;
            case PARTIAL_DATE_TIME:
                return PARTIAL_DATE_TIME;
            case INCOMPLETE_DATE_TIME:
                return INCOMPLETE_DATE_TIME;
            default:
                return TEXT;
        }
    }

    // upgrades involving PARTIAL_DATE_TIME
    @Nonnull
    private static DataType upgradeFromPartialDateTime(@Nonnull DataType dataType2) {
        // Every listed temporal partner except INCOMPLETE_DATE_TIME is absorbed into
        // PARTIAL_DATE_TIME. Duration, interval and non-temporal types fall to TEXT.
        switch (dataType2) {
            case TIME:
                return PARTIAL_DATE_TIME;
            case DATE:
                return PARTIAL_DATE_TIME;
            case DATE_TIME:
                return PARTIAL_DATE_TIME;
            case PARTIAL_TIME:
                return PARTIAL_DATE_TIME;
            case PARTIAL_DATE:
                return PARTIAL_DATE_TIME;
            case INCOMPLETE_DATE_TIME:
                return INCOMPLETE_DATE_TIME;
            default:
                return TEXT;
        }
    }

    // upgrades involving INCOMPLETE_DATE_TIME
    @Nonnull
    private static DataType upgradeFromIncompleteDateTime(@Nonnull DataType dataType2) {
        // INCOMPLETE_DATE_TIME absorbs TIME, DATE, DATE_TIME and the three partial types.
        // DURATION_DATE_TIME and INTERVAL_DATE_TIME are not listed and still give TEXT.
        switch (dataType2) {
            case TIME:
                return INCOMPLETE_DATE_TIME;
            case DATE:
                return INCOMPLETE_DATE_TIME;
            case DATE_TIME:
                return INCOMPLETE_DATE_TIME;
            case PARTIAL_TIME:
                return INCOMPLETE_DATE_TIME;
            case PARTIAL_DATE:
                return INCOMPLETE_DATE_TIME;
            case PARTIAL_DATE_TIME:
                return INCOMPLETE_DATE_TIME;
            default:
                return TEXT;
        }
    }

    @Nonnull
    @Override
    public String getLiteral() {
        return literal;
    }

    /**
     * True only for INTEGER and FLOAT.
     */
    public boolean isNumeric() {
        return numeric;
    }

    /**
     * True for the nine constants from DATE_TIME through INTERVAL_DATE_TIME.
     */
    public boolean isTemporal() {
        return temporal;
    }

    public boolean isCodeListDataType() {
        return codeListDataType;
    }

    /**
     * True for TEXT, INTEGER and FLOAT, the same constants as the code-list flag in the current
     * rows, though the two flags are set independently.
     */
    public boolean isLengthRequired() {
        return lengthRequired;
    }

    public boolean isSignificantDigitsRequired() {
        return significantDigitsRequired;
    }

    /**
     * Reports whether values of this type fit the given wider type;
     * TIME.isSpecializationOf(PARTIAL_DATE_TIME) is true, but the reverse is false. For every pair
     * it accepts, getCommonRepresentation(this, dataType) returns dataType, so changes here and in
     * the upgrade helpers should stay in step. Null gives false rather than an exception.
     */
    public boolean isSpecializationOf(@Nullable DataType dataType) {
        if (dataType == null) {
            return false;
        }

        // same type is obviously true
        if (this == dataType) {
            return true;
        }

        // all data types are specializations of text
        if (dataType == TEXT) {
            return true;
        }

        // now check the others
        switch (this) {
            case INTEGER:
                return dataType == FLOAT;
            case TIME:
                switch (dataType) {
                    case DATE_TIME:
                    case PARTIAL_TIME:
                    case PARTIAL_DATE_TIME:
                    case INCOMPLETE_DATE_TIME:
                        return true;
                    default:
                        return false;
                }
            case DATE:
                switch (dataType) {
                    case DATE_TIME:
                    case PARTIAL_DATE:
                    case PARTIAL_DATE_TIME:
                    case INCOMPLETE_DATE_TIME:
                        return true;
                    default:
                        return false;
                }
            // These three share one rule: only PARTIAL_DATE_TIME and INCOMPLETE_DATE_TIME contain
            // them. Apart from the earlier same-type and TEXT checks, DATE_TIME is therefore not a
            // specialization of PARTIAL_TIME or PARTIAL_DATE.
            case DATE_TIME:
            case PARTIAL_TIME:
            case PARTIAL_DATE:
                switch (dataType) {
                    case PARTIAL_DATE_TIME:
                    case INCOMPLETE_DATE_TIME:
                        return true;
                    default:
                        return false;
                }
            case PARTIAL_DATE_TIME:
                return dataType == INCOMPLETE_DATE_TIME;
            // FLOAT, TEXT, INCOMPLETE_DATE_TIME, DURATION_DATE_TIME and INTERVAL_DATE_TIME reach
            // here. They count only as specializations of themselves and TEXT, both already
            // handled above.
            default:
                return false;
        }
    }

    /**
     * requireNonNull throws NullPointerException for a null version. A version equal to since
     * counts, because compareTo returns 0, so PARTIAL_DATE applies to V2_0 itself.
     */
    public boolean appliesTo(@Nonnull DefineVersion version) {
        Objects.requireNonNull(version);
        return version.compareTo(since) >= 0;
    }

    /**
     * Returns the same unmodifiable set on every call; trying to modify it throws
     * UnsupportedOperationException.
     */
    public static Set<DataType> getCodeListDataTypes() {
        return CODE_LIST_DATA_TYPES;
    }
}
