/*
 * Lists the core designations of a data item and converts between each constant and its mixed-case
 * text. parse needs the exact text, while parseIgnoreCase upper-cases the input and compares it
 * with upper-case spellings written inline. Both return null for null or unrecognised input.
 * Adding a designation therefore means updating the constructor argument, the literal constant and
 * both switches.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum Core implements LiteralEnum {

    // region Values

    PROHIBITED("Prohibited"),
    NOT_RECOMMENDED("Not Recommended"),
    PERMISSIBLE("Permissible"),
    MODEL_PERMISSIBLE("Model Permissible"),
    EXPECTED("Expected"),
    REQUIRED("Required"),
    CONDITIONAL("Conditional"),
    SDTM_ONLY("SDTM Only"),
    SEND_ONLY("SEND Only");

    // endregion

    // region Literals

    private static final String PROHIBITED_LITERAL = "Prohibited";
    /**
     * The literal constants serve as case labels in parse, which only accepts compile-time
     * constants, and must match the constructor text.
     */
    private static final String NOT_RECOMMENDED_LITERAL = "Not Recommended";
    private static final String PERMISSIBLE_LITERAL = "Permissible";
    private static final String MODEL_PERMISSIBLE_LITERAL = "Model Permissible";
    private static final String EXPECTED_LITERAL = "Expected";
    private static final String REQUIRED_LITERAL = "Required";
    private static final String CONDITIONAL_LITERAL = "Conditional";
    private static final String SDTM_ONLY_LITERAL = "SDTM Only";
    private static final String SEND_ONLY_LITERAL = "SEND Only";

    // endregion

    // region Members

    @Nonnull
    private final String literal;

    // endregion

    // region Constructors

    Core(@Nonnull String literal) {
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
    public static Core parse(@Nullable String value) {
        if (value == null)
            return null;

        // Case-sensitive: "Required" returns REQUIRED, but "REQUIRED" or "required" returns null.
        switch (value) {
            case PROHIBITED_LITERAL:
                return PROHIBITED;
            case NOT_RECOMMENDED_LITERAL:
                return NOT_RECOMMENDED;
            case PERMISSIBLE_LITERAL:
                return PERMISSIBLE;
            case MODEL_PERMISSIBLE_LITERAL:
                return MODEL_PERMISSIBLE;
            case EXPECTED_LITERAL:
                return EXPECTED;
            case REQUIRED_LITERAL:
                return REQUIRED;
            case CONDITIONAL_LITERAL:
                return CONDITIONAL;
            case SDTM_ONLY_LITERAL:
                return SDTM_ONLY;
            case SEND_ONLY_LITERAL:
                return SEND_ONLY;
        }

        // Reached for any text that matches no designation.
        return null;
    }

    @Nullable
    public static Core parseIgnoreCase(@Nullable String value) {
        if (value == null)
            return null;

        // The literals are mixed case and could never equal the upper-cased input, so these labels
        // spell each designation in upper case instead. For example, "sdtm only" becomes "SDTM
        // ONLY" and gives SDTM_ONLY.
        switch (value.toUpperCase()) {
            case "PROHIBITED":
                return PROHIBITED;
            case "NOT RECOMMENDED":
                return NOT_RECOMMENDED;
            case "PERMISSIBLE":
                return PERMISSIBLE;
            case "MODEL PERMISSIBLE":
                return MODEL_PERMISSIBLE;
            case "EXPECTED":
                return EXPECTED;
            case "REQUIRED":
                return REQUIRED;
            case "CONDITIONAL":
                return CONDITIONAL;
            case "SDTM ONLY":
                return SDTM_ONLY;
            case "SEND ONLY":
                return SEND_ONLY;
        }

        // Unknown text, such as "optional", gives null.
        return null;
    }

    // endregion
}
