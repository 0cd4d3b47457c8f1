package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

/**
 * Check Step Comparators
 */
public enum CheckComparator implements LiteralEnum {

    // region Values

    LESS_THAN("LT"),
    LESS_THAN_EQUAL("LE"),
    GREATER_THAN("GT"),
    GREATER_THAN_EQUAL("GE"),
    EQUAL("EQ"),
    NOT_EQUAL("NE"),
    IN("IN"),
    NOT_IN("NOTIN");

    // endregion

    // region Literals

    private static final String LESS_THAN_LITERAL = "LT";
    /**
     * These repeat the constructor literals so they can serve as switch case labels, and both
     * copies must stay equal.
     */
    private static final String LESS_THAN_EQUAL_LITERAL = "LE";
    private static final String GREATER_THAN_LITERAL = "GT";
    private static final String GREATER_THAN_EQUAL_LITERAL = "GE";
    private static final String EQUAL_LITERAL = "EQ";
    private static final String NOT_EQUAL_LITERAL = "NE";
    private static final String IN_LITERAL = "IN";
    private static final String NOT_IN_LITERAL = "NOTIN";

    // endregion

    // region Members

    @Nonnull
    private final String literal;

    // endregion

    // region Constructors

    CheckComparator(@Nonnull String literal) {
        this.literal = literal;
    }

    // endregion

    // region Static Methods

    /**
     * Attempts to parse the given string into its corresponding enum value. If the string doesn't represent any
     * enum values, we simply return null.
     *
     * @param value The literal to parse
     * @return Null if the given string is null or if it doesn't represent any values. Otherwise, the corresponding
     * enum value.
     */
    @Nullable
    public static CheckComparator parse(@Nullable String value) {
        // A null input gives null rather than an exception.
        if (value == null)
            return null;

        // This is an exact, case-sensitive match, so "lt" returns null here while parseIgnoreCase
        // accepts it.
        switch (value) {
            case LESS_THAN_LITERAL:
                return LESS_THAN;
            case LESS_THAN_EQUAL_LITERAL:
                return LESS_THAN_EQUAL;
            case GREATER_THAN_LITERAL:
                return GREATER_THAN;
            case GREATER_THAN_EQUAL_LITERAL:
                return GREATER_THAN_EQUAL;
            case EQUAL_LITERAL:
                return EQUAL;
            case NOT_EQUAL_LITERAL:
                return NOT_EQUAL;
            case IN_LITERAL:
                return IN;
            case NOT_IN_LITERAL:
                return NOT_IN;
        }

        // Unknown text gives null, not an exception.
        return null;
    }

    @Nullable
    public static CheckComparator parseIgnoreCase(@Nullable String value) {
        if (value == null)
            return null;

        // Uppercasing and then matching the same constants works only because every literal is all
        // uppercase. For example, "notin" maps to NOT_IN, but "NOT IN" with a space does not.
        switch (value.toUpperCase()) {
            case LESS_THAN_LITERAL:
                return LESS_THAN;
            case LESS_THAN_EQUAL_LITERAL:
                return LESS_THAN_EQUAL;
            case GREATER_THAN_LITERAL:
                return GREATER_THAN;
            case GREATER_THAN_EQUAL_LITERAL:
                return GREATER_THAN_EQUAL;
            case EQUAL_LITERAL:
                return EQUAL;
            case NOT_EQUAL_LITERAL:
                return NOT_EQUAL;
            case IN_LITERAL:
                return IN;
            case NOT_IN_LITERAL:
                return NOT_IN;
        }

        return null;
    }

    // endregion

    // region Methods

    @Override
    @Nonnull
    public String getLiteral() {
        return this.literal;
    }

    // endregion
}
