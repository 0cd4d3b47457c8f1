/*
 * Lists the coding dictionaries as enum constants, each holding a display name that getDisplayName
 * and toString both return, and maps text back to a constant through a case-insensitive lookup.
 */
package net.sollatro.drawsome.cdisc;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum Dictionaries {

    MEDDRA("MedDRA"),
    UNII("UNII"),
    WHODD_B3("WHODD"),
    SNOMED("SNOMED"),
    NDF_RT("NDF-RT"),
    MED_RT("MED-RT"),
    LOINC("LOINC");

    private static final String MEDDRA_LITERAL = "MedDRA";
    private static final String UNII_LITERAL = "UNII";
    private static final String WHODD_B3_LITERAL = "WHODD";
    private static final String SNOMED_LITERAL = "SNOMED";
    private static final String NDF_RT_LITERAL = "NDF-RT";
    private static final String MED_RT_LITERAL = "MED-RT";
    private static final String LOINC_LITERAL = "LOINC";

    @Nonnull private final String displayName;

    Dictionaries(@Nonnull String displayName) {
        this.displayName = displayName;
    }

    /**
     * The display name of the dictionary.
     *
     * @return The dictionary name; never null.
     */
    @Nonnull
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the display name rather than the constant name, so WHODD_B3 prints as WHODD; passing
     * any constant's text back into parseIgnoreCase yields that same constant.
     */
    @Override
    @Nonnull
    public String toString() {
        return displayName;
    }

    /**
     * Parses the specified string into dictionary value, ignoring case.
     *
     * @param value - The dictionary literal value
     * @return The dictionary value
     */
    @Nullable
    public static Dictionaries parseIgnoreCase(@Nullable String value) {
        if (value == null) {
            return null;
        }

        // Input is upper-cased before matching, which is why the MedDRA case is written in
        // capitals; for example "med-rt" becomes "MED-RT" and returns MED_RT, while unmatched text
        // falls through to null.
        switch (value.toUpperCase()) {
            case "MEDDRA":
                return MEDDRA;
            case UNII_LITERAL:
                return UNII;
            case WHODD_B3_LITERAL:
                return WHODD_B3;
            case SNOMED_LITERAL:
                return SNOMED;
            case NDF_RT_LITERAL:
                return NDF_RT;
            case MED_RT_LITERAL:
                return MED_RT;
            case LOINC_LITERAL:
                return LOINC;
            default:
                return null;
        }
    }
}
