/*
 * Enumerates the two variable length count types, each bound to a mixed-case literal, and parses
 * strings back to them. parse matches the literal exactly, and parseIgnoreCase upper-cases the
 * input and matches upper-case forms. Both return null for null or unknown text.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum VariableLengthCountType implements LiteralEnum {

    LENGTH("Length"),
    EXCESS("Excess");

    private static final String LENGTH_LITERAL = "Length";
    private static final String EXCESS_LITERAL = "Excess";

    @Nonnull
    private final String literal;

    VariableLengthCountType(@Nonnull final String literal) {
        this.literal = literal;
    }

    @Nullable
    public static VariableLengthCountType parse(@Nullable final String value) {
        if (value == null) {
            return null;
        }

        switch (value) {
            case LENGTH_LITERAL:
                return LENGTH;
            case EXCESS_LITERAL:
                return EXCESS;

            default:
                return null;
        }
    }

    @Nullable
    public static VariableLengthCountType parseIgnoreCase(@Nullable final String value) {
        if (value == null) {
            return null;
        }

        // The upper-case labels below differ from the mixed-case literals, so "length" and
        // "LENGTH" both give LENGTH here, while parse accepts only "Length".
        final String valueUpper = value.toUpperCase();

        switch (valueUpper) {
            case "LENGTH":
                return LENGTH;
            case "EXCESS":
                return EXCESS;

            default:
                return null;
        }
    }

    @Override
    @Nonnull
    public String getLiteral() {
        return this.literal;
    }
}
