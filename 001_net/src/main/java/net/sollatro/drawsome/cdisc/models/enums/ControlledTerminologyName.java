/*
 * Maps the controlled-terminology name text to its single enum constant. getLiteral gives the
 * text; parse matches it exactly and parseIgnoreCase without regard to case. Both parsers return
 * null for null or unknown input.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum ControlledTerminologyName implements LiteralEnum {

    // region Values

    CDISC_NCI("CDISC/NCI");

    // endregion

    // region Literals

    private static final String CDISC_NCI_LITERAL = "CDISC/NCI";

    // endregion

    // region Members

    @Nonnull
    private final String literal;

    // endregion

    // region Constructors

    ControlledTerminologyName(@Nonnull String literal) {
        this.literal = literal;
    }

    // endregion

    // region Static Methods

    @Nullable
    public static ControlledTerminologyName parse(@Nullable String value) {
        if (value == null)
            return null;

        // Only the exact text "CDISC/NCI" matches; any other spelling returns null.
        if (CDISC_NCI_LITERAL.equals(value))
            return CDISC_NCI;

        return null;
    }

    @Nullable
    public static ControlledTerminologyName parseIgnoreCase(@Nullable String value) {
        if (value == null)
            return null;

        // Case-insensitive comparison, so "cdisc/nci" also maps to CDISC_NCI.
        if (CDISC_NCI_LITERAL.equalsIgnoreCase(value))
            return CDISC_NCI;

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
