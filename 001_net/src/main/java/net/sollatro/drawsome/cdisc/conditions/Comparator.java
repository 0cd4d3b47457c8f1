package net.sollatro.drawsome.cdisc.conditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

/**
 * A {@link LiteralEnum} that represents supported operators for individual
 * comparisons.
 */
public enum Comparator implements LiteralEnum {

    // Primary comparisons
    EQUAL_TO("EQ", false, false),
    NOT_EQUAL_TO("NE", false, false),
    LESS_THAN("LT", false, false),
    LESS_THAN_EQUAL_TO("LE", false, false),
    GREATER_THAN("GT", false, false),
    GREATER_THAN_EQUAL_TO("GE", false, false),

    // Multi-comparisons
    IN("IN", true, false),
    NOT_IN("NOTIN", true, false),

    // Null comparisons
    IS_NULL("IS NULL", false, true),
    IS_NOT_NULL("IS NOT NULL", false, true);

    //<editor-fold desc="Comparison literals">

    private static final String EQUAL_TO_LITERAL = "EQ";
    private static final String NOT_EQUAL_TO_LITERAL = "NE";

    private static final String LESS_THAN_LITERAL = "LT";
    private static final String LESS_THAN_EQUAL_TO_LITERAL = "LE";
    private static final String GREATER_THAN_LITERAL = "GT";
    private static final String GREATER_THAN_EQUAL_TO_LITERAL = "GE";

    private static final String IN_LITERAL = "IN";
    private static final String NOT_IN_LITERAL = "NOTIN";

    private static final String IS_NULL_LITERAL = "IS NULL";
    private static final String IS_NOT_NULL_LITERAL = "IS NOT NULL";

    //</editor-fold>

    @Nonnull private final String literal;
    /**
     * Only IN and NOTIN set the multi-value flag, and only the two null checks set the null-check
     * flag. No constant sets both flags.
     */
    private final boolean multiValueCheck;
    private final boolean nullCheck;

    Comparator(@Nonnull String literal, boolean multiValue, boolean nullComparator) {
        this.literal = literal;
        this.multiValueCheck = multiValue;
        this.nullCheck = nullComparator;
    }

    /**
     * Parses the specified string into a comparison.
     *
     * @param literal
     *         The comparison value; optional.
     * @return The corresponding value, if found; null otherwise.
     */
    @Nullable
    public static Comparator parse(@Nullable String literal) {
        if (literal == null) {
            return null;
        }

        // Case labels must be compile-time constants, and the enum's literal field is not one, so
        // each literal is repeated as a constant above. A literal changed in one place but not the
        // other stops parsing. Matching here is exact and case-sensitive, so "eq" or "IS  NULL"
        // return null.
        switch (literal) {
            case EQUAL_TO_LITERAL:
                return EQUAL_TO;
            case NOT_EQUAL_TO_LITERAL:
                return NOT_EQUAL_TO;
            case LESS_THAN_LITERAL:
                return LESS_THAN;
            case LESS_THAN_EQUAL_TO_LITERAL:
                return LESS_THAN_EQUAL_TO;
            case GREATER_THAN_LITERAL:
                return GREATER_THAN;
            case GREATER_THAN_EQUAL_TO_LITERAL:
                return GREATER_THAN_EQUAL_TO;
            case IN_LITERAL:
                return IN;
            case NOT_IN_LITERAL:
                return NOT_IN;
            case IS_NULL_LITERAL:
                return IS_NULL;
            case IS_NOT_NULL_LITERAL:
                return IS_NOT_NULL;
            default:
                return null;
        }
    }

    /**
     * Parses the string into a comparator, ignoring its case.
     *
     * @param literal
     *     The value to parse; optional.
     * @return The corresponding value, if found; <code>null</code> otherwise.
     */
    @Nullable
    public static Comparator parseIgnoreCase(String literal) {
        // Upper-casing keeps spaces as they are. "is null" therefore parses, but "not in" does
        // not, because the stored literal is "NOTIN".
        return literal == null ? null : parse(literal.toUpperCase());
    }

    /**
     * The string literal for the enum value.
     *
     * @return The enum literal; never null.
     */
    @Nonnull
    @Override
    public String getLiteral() {
        return literal;
    }

    /**
     * If true, this type supports multiple values. Otherwise, only one value is
     * supported (not based on valid use of the comparator but only single
     * values are supported).
     *
     * @return True if it supports multiple values; otherwise, false.
     */
    public boolean isMultiValueCheck() {
        return multiValueCheck;
    }

    /**
     * If true, this type is a null check (<code>IS NULL</code> or
     * <code>IS NOT NULL</code>) and takes no value. Otherwise, at least one
     * value must be specified.
     *
     * @return True if this is a null check; otherwise, false.
     */
    public boolean isNullCheck() {
        return nullCheck;
    }

    /**
     * Gets the string value of this operator.
     *
     * @return The operator's string value; never null.
     */
    @Nonnull
    @Override
    public String toString() {
        // Returns the literal, so IS_NULL prints as "IS NULL" and NOT_IN as "NOTIN". Both are
        // forms that parse accepts back.
        return literal;
    }
}
