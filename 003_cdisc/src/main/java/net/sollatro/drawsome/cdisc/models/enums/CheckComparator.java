/*
 * Enumerates comparison operators as short upper-case codes, covering ordering comparisons,
 * equality and inequality, and set membership. An exact parser and a case-insensitive parser map
 * the codes back to constants and return null for null or unrecognised input.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum CheckComparator implements LiteralEnum {
    LESS_THAN("LT"),
    LESS_THAN_EQUAL("LE"),
    GREATER_THAN("GT"),
    GREATER_THAN_EQUAL("GE"),
    EQUAL("EQ"),
    NOT_EQUAL("NE"),
    IN("IN"),
    /**
     * NOT_IN's code is the single token NOTIN, with no space.
     */
    NOT_IN("NOTIN");

    /**
     * These copy the constructor codes because switch labels must be compile-time constants. Keep
     * each pair identical so that parse and getLiteral round-trip.
     */
    private static final String LESS_THAN_LITERAL = "LT";
    private static final String LESS_THAN_EQUAL_LITERAL = "LE";
    private static final String GREATER_THAN_LITERAL = "GT";
    private static final String GREATER_THAN_EQUAL_LITERAL = "GE";
    private static final String EQUAL_LITERAL = "EQ";
    private static final String NOT_EQUAL_LITERAL = "NE";
    private static final String IN_LITERAL = "IN";
    private static final String NOT_IN_LITERAL = "NOTIN";

    /**
     * Exact match only. "LT" gives LESS_THAN, while "lt", "NOT IN" or an empty string give null.
     */
    @Nullable
    public static CheckComparator parse(@Nullable String literal) {
        if (literal == null) {
            return null;
        }

        switch (literal) {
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
            default:
                return null;
        }
    }

    /**
     * Upper-cases the input with the default locale and then does the same lookup. For example,
     * "notin" gives NOT_IN and "Ge" gives GREATER_THAN_EQUAL.
     */
    @Nullable
    public static CheckComparator parseIgnoreCase(@Nullable String literal) {

        if (literal == null) {
            return null;
        }

        switch (literal.toUpperCase()) {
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
            default:
                return null;
        }
    }

    /**
     * Holds the code that getLiteral returns; parse maps that code back to the same constant.
     */
    private final @Nonnull String literal;

    CheckComparator(@Nonnull String literal) {
        this.literal = literal;
    }

    @Override
    public @Nonnull String getLiteral() {
        return literal;
    }
}
