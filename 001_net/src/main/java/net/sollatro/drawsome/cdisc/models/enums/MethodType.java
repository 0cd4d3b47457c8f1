/*
 * Maps the two method type constants to and from their literals. parse matches the exact
 * capitalized form such as "Computation", parseIgnoreCase matches any capitalization, and both
 * give null for null or unknown input.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum MethodType implements LiteralEnum {
    COMPUTATION("Computation"), IMPUTATION("Imputation");

    /**
     * Duplicates of the constructor literals, needed because switch case labels must be
     * compile-time constants.
     */
    private static final String COMPUTATION_LITERAL = "Computation";
    private static final String IMPUTATION_LITERAL = "Imputation";

    @Nonnull
    private final String literal;

    MethodType(@Nonnull String literal) {
        this.literal = literal;
    }

    @Nullable
    public static MethodType parse(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case COMPUTATION_LITERAL:
                return COMPUTATION;
            case IMPUTATION_LITERAL:
                return IMPUTATION;
            default:
                return null;
        }
    }

    /**
     * Upper-cases the input first, so "imputation" and "IMPUTATION" both return IMPUTATION.
     */
    @Nullable
    public static MethodType parseIgnoreCase(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value.toUpperCase()) {
            case "COMPUTATION":
                return COMPUTATION;
            case "IMPUTATION":
                return IMPUTATION;
            default:
                return null;
        }
    }

    @Nonnull
    @Override
    public String getLiteral() {
        return literal;
    }
}
