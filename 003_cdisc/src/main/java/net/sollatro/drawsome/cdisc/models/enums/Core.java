/*
 * Enumerates core designations held as mixed-case display literals such as "Not Recommended" and
 * "SDTM Only". An exact parser and a case-insensitive parser map text back to a constant, and both
 * give null for null or unrecognised input.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum Core implements LiteralEnum {

    PROHIBITED("Prohibited"),
    NOT_RECOMMENDED("Not Recommended"),
    PERMISSIBLE("Permissible"),
    MODEL_PERMISSIBLE("Model Permissible"),
    EXPECTED("Expected"),
    REQUIRED("Required"),
    CONDITIONAL("Conditional"),
    SDTM_ONLY("SDTM Only"),
    SEND_ONLY("SEND Only");

    /**
     * Used as the switch labels in parse, so each must equal its constructor literal exactly.
     */
    private static final String PROHIBITED_LITERAL = "Prohibited";
    private static final String NOT_RECOMMENDED_LITERAL = "Not Recommended";
    private static final String PERMISSIBLE_LITERAL = "Permissible";
    private static final String MODEL_PERMISSIBLE_LITERAL = "Model Permissible";
    private static final String EXPECTED_LITERAL = "Expected";
    private static final String REQUIRED_LITERAL = "Required";
    private static final String CONDITIONAL_LITERAL = "Conditional";
    private static final String SDTM_ONLY_LITERAL = "SDTM Only";
    private static final String SEND_ONLY_LITERAL = "SEND Only";

    private final @Nonnull String literal;

    Core(@Nonnull String literal) {
        this.literal = literal;
    }

    @Override
    public @Nonnull String getLiteral() {
        return literal;
    }

    /**
     * Case-sensitive. "Required" gives REQUIRED, while "REQUIRED" or "required" give null.
     */
    @Nullable
    public static Core parse(@Nullable String literal) {
        if (literal == null) {
            return null;
        }

        switch (literal) {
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
            default:
                return null;
        }
    }

    /**
     * Adding a constant means adding a case here and in parse, because each switch lists its own
     * labels.
     */
    @Nullable
    public static Core parseIgnoreCase(@Nullable String literal) {
        if (literal == null) {
            return null;
        }

        // The input is upper-cased, so these labels are upper-case spellings written inline; the
        // mixed-case constants could never match here. For example, "sdtm only" becomes "SDTM
        // ONLY" and gives SDTM_ONLY.
        switch (literal.toUpperCase()) {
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
            default:
                return null;
        }
    }
}
