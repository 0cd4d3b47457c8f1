/*
 * Enumerates four merge strategies, Min, Max, First and Last, each held as a capitalised literal.
 * An exact parser and a case-insensitive parser map text back to a constant and return null for
 * null or unrecognised input.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum DataSupplementMergeStrategy implements LiteralEnum {

    MIN("Min"),
    MAX("Max"),
    FIRST("First"),
    LAST("Last");

    /**
     * These serve as the switch labels in parse and must equal the constructor literals.
     */
    private static final String MIN_LITERAL = "Min";
    private static final String MAX_LITERAL = "Max";
    private static final String FIRST_LITERAL = "First";
    private static final String LAST_LITERAL = "Last";

    private final @Nonnull String literal;

    DataSupplementMergeStrategy(@Nonnull String literal) {
        this.literal = literal;
    }

    @Override
    public @Nonnull String getLiteral() {
        return literal;
    }

    @Nullable
    public static DataSupplementMergeStrategy parse(@Nullable String literal) {

        if (literal == null) {
            return null;
        }

        // Exact match only. "Max" gives MAX, while "max" or "MAX" give null.
        switch (literal) {
            case MIN_LITERAL:
                return MIN;
            case MAX_LITERAL:
                return MAX;
            case FIRST_LITERAL:
                return FIRST;
            case LAST_LITERAL:
                return LAST;
            default:
                return null;
        }
    }

    @Nullable
    public static DataSupplementMergeStrategy parseIgnoreCase(@Nullable String literal) {

        if (literal == null) {
            return null;
        }

        // The labels are upper-case because the input is upper-cased first. For example, "last"
        // becomes "LAST" and gives LAST, while "latest" gives null.
        switch (literal.toUpperCase()) {
            case "MIN":
                return MIN;
            case "MAX":
                return MAX;
            case "FIRST":
                return FIRST;
            case "LAST":
                return LAST;
            default:
                return null;
        }
    }

}
