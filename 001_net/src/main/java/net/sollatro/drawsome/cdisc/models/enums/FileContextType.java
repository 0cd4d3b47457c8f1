/*
 * Maps the two file context constants to and from their serialized literals. parse needs the exact
 * capitalized literal such as "Submission", while parseIgnoreCase upper-cases its input first;
 * both return null for null or unrecognized text.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum FileContextType implements LiteralEnum {
    SUBMISSION("Submission"), OTHER("Other");

    /**
     * Case labels must be compile-time constants, so these repeat the constructor literals and
     * must be kept equal to them.
     */
    private static final String SUBMISSION_LITERAL = "Submission";
    private static final String OTHER_LITERAL = "Other";

    @Nonnull
    private final String literal;

    FileContextType(@Nonnull String literal) {
        this.literal = literal;
    }

    @Nullable
    public static FileContextType parse(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case SUBMISSION_LITERAL:
                return SUBMISSION;
            case OTHER_LITERAL:
                return OTHER;

            default:
                return null;
        }
    }

    @Nullable
    public static FileContextType parseIgnoreCase(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value.toUpperCase()) {
            case "SUBMISSION":
                return SUBMISSION;
            case "OTHER":
                return OTHER;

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
