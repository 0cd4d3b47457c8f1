/*
 * Names the strategies for merging duplicate rows in data supplements and converts between each
 * constant and its text. parse needs the exact mixed-case literal. parseIgnoreCase upper-cases the
 * input and matches it against inline upper-case labels. Both return null for null or unknown
 * input.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

/**
 * Defines the way in which duplicate rows should be merged for data supplements
 */
public enum DataSupplementMergeStrategy implements LiteralEnum {

    // region Values

    MIN("Min"),
    MAX("Max"),
    FIRST("First"),
    LAST("Last");

    // endregion

    // region Literals

    private static final String MIN_LITERAL = "Min";
    private static final String MAX_LITERAL = "Max";
    private static final String FIRST_LITERAL = "First";
    private static final String LAST_LITERAL = "Last";

    // endregion

    // region Members

    @Nonnull
    private final String literal;

    // endregion

    // region Constructors

    DataSupplementMergeStrategy(@Nonnull String literal) {
        this.literal = literal;
    }

    // endregion

    // region Methods

    @Override
    @Nonnull
    public String getLiteral() {
        return this.literal;
    }

    // endregion

    // region Static Methods

    @Nullable
    public static DataSupplementMergeStrategy parse(@Nullable String value) {
        if (value == null)
            return null;

        // Exact match only: "Max" gives MAX, while "max" or "MAX" gives null.
        switch (value) {
            case MIN_LITERAL:
                return MIN;
            case MAX_LITERAL:
                return MAX;
            case FIRST_LITERAL:
                return FIRST;
            case LAST_LITERAL:
                return LAST;
        }

        // Unrecognised strategy text yields null rather than a default strategy.
        return null;
    }

    @Nullable
    public static DataSupplementMergeStrategy parseIgnoreCase(@Nullable String value) {
        if (value == null)
            return null;

        // The input is upper-cased and compared with inline labels, since the mixed-case literal
        // constants could never match; for example, "first" becomes "FIRST" and gives FIRST.
        switch (value.toUpperCase()) {
            case "MIN":
                return MIN;
            case "MAX":
                return MAX;
            case "FIRST":
                return FIRST;
            case "LAST":
                return LAST;
        }

        return null;
    }

    // endregion
}
