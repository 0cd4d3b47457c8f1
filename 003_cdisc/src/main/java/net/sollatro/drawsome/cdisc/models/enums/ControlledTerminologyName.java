/*
 * Enumerates the one controlled-terminology name, CDISC_NCI, with its slash-separated literal,
 * plus exact and case-insensitive parsers that return null for any other text.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum ControlledTerminologyName implements LiteralEnum {

    CDISC_NCI("CDISC/NCI");

    private static final String CDISC_NCI_LITERAL = "CDISC/NCI";

    @Nullable
    public static ControlledTerminologyName parse(@Nullable String literal) {

        if (literal == null) {
            return null;
        }

        // Uses equals instead of a switch because there is only one constant. Any other text,
        // including the literal with surrounding spaces, gives null.
        if (CDISC_NCI_LITERAL.equals(literal)) {
            return CDISC_NCI;
        }

        return null;
    }

    @Nullable
    public static ControlledTerminologyName parseIgnoreCase(@Nullable String literal) {

        if (literal == null) {
            return null;
        }

        // equalsIgnoreCase compares character by character ignoring case, so "cdisc/nci" also
        // gives CDISC_NCI.
        if (CDISC_NCI_LITERAL.equalsIgnoreCase(literal)) {
            return CDISC_NCI;
        }

        return null;
    }

    private final @Nonnull String literal;

    ControlledTerminologyName(@Nonnull String literal) {
        this.literal = literal;
    }

    @Override
    public @Nonnull String getLiteral() {
        return literal;
    }

}
