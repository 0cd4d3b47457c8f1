package net.sollatro.drawsome.terminologies.medrt.models;

import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

/**
 * A list of all supported MED-RT concept types, some of which are just meant to
 * group other concepts of the same type together.
 * 
 */
public enum ConceptType
        implements
        LiteralEnum {

    /** The value indicating that a MED-RT concept does not have a concept type. */
    NONE(null),

    /** The value indicating that a MED-RT concept has a type of <code>[MoA]</code>. */
    MOA("MoA"),

    /** The value indicating that a MED-RT concept has a type of <code>[PE]</code>. */
    PE("PE"),

    /** The value indicating that a MED-RT concept has a type of <code>[EPC]</code>. */
    EPC("EPC"),

    /** The value indicating that a MED-RT concept has a type of <code>[PK]</code>. */
    PK("PK"),

    /** The value indicating that a MED-RT concept has a type of <code>[TC]</code>. */
    TC("TC"),

    /** The value indicating that a MED-RT concept has a type of <code>[EXT]</code>. */
    EXT("EXT"),

    /** The value indicating that a MED-RT concept has a type of <code>[Preparations]</code>. */
    PREPARATIONS("Preparations");

    /** The value representing mechanism of action for the treatment. */
    private static final String MOA_CODE = "MoA";

    /** The value representing physiologic effect. */
    private static final String PE_CODE = "PE";

    /** The EPC value in this case stands for established pharmacologic class. */
    private static final String EPC_CODE = "EPC";

    /** The value representing pharmacokinetic. */
    private static final String PK_CODE = "PK";

    /** The value in this case stands for therapeutic category. */
    private static final String TC_CODE = "TC";

    /** The value representing the external concept type. */
    private static final String EXT_CODE = "EXT";

    /** The value representing various preparations. */
    private static final String PREPARATION_CODE = "Preparations";

    /** The string literal representation of this MED-RT concept type. */
    @Nullable
    private final String code;

    /**
     * Instantiates a new enumerated value for the specified string literal
     * representation of a MED-RT concept type.
     * 
     * @param code The string literal representation of this MED-RT concept
     *            type.
     */
    ConceptType(@Nullable String code) {
        // Each literal repeats one of the *_CODE constants below, and switch labels can only use
        // those constants, so a changed code must be edited in both places.
        this.code = code;
    }

    /**
     * Gets the string literal representation of this MED-RT concept type.
     * 
     * @return The string literal representation of this MED-RT concept type.
     */
    @Nullable
    public String getCode() {
        return this.code;
    }

    @Override
    @Nullable
    public String getLiteral() {
        return getCode();
    }

    /**
     * Gets the MED-RT concept type for the specified MED-RT concept type code.
     * 
     * @param code The MED-RT concept type code to parse.
     * @return A MED-RT concept type that corresponds to the specified MED-RT
     *         concept type code. If <code>null</code> passed as the code to
     *         parse, then the return value is NONE.
     */
    @Nullable
    public static ConceptType parse(@Nullable String code) {
        // Null input maps to NONE, while unknown text maps to null. Callers must tell the two
        // results apart.
        if (code == null) {
            return NONE;
        }

        // Matching is exact and case-sensitive, so "moa" gives null here. Use parseIgnoreCase for
        // that input.
        switch (code) {
            case MOA_CODE:
                return MOA;
            case PE_CODE:
                return PE;
            case EPC_CODE:
                return EPC;
            case PK_CODE:
                return PK;
            case TC_CODE:
                return TC;
            case EXT_CODE:
                return EXT;
            case PREPARATION_CODE:
                return PREPARATIONS;
            default:
                // No other cases.
                break;
        }

        // Unrecognized codes, including the empty string, return null rather than NONE.
        return null;
    }

    /**
     * Gets the MED-RT concept type for the specified MED-RT concept type code.
     * The code is case-insensitive.
     * 
     * @param code The MED-RT concept type code to parse.
     * @return A MED-RT concept type that corresponds to the specified MED-RT
     *         concept type code. If <code>null</code> passed as the code to
     *         parse, then the return value is NONE.
     */
    @Nullable
    public static ConceptType parseIgnoreCase(@Nullable String code) {
        if (code == null) {
            return NONE;
        }

        // Labels here must be the upper-case form of each code, because the input is upper-cased
        // before the switch.
        switch (code.toUpperCase()) {
            // MOA_CODE is mixed case ("MoA"), so its upper-cased form is written out. The same
            // applies to PREPARATIONS below, and any new mixed-case code needs a label of the same
            // kind.
            case "MOA":
                return MOA;
            case PE_CODE:
                return PE;
            case EPC_CODE:
                return EPC;
            case PK_CODE:
                return PK;
            case TC_CODE:
                return TC;
            case EXT_CODE:
                return EXT;
            case "PREPARATIONS":
                return PREPARATIONS;
            default:
                // No other cases.
                break;
        }

        // As in parse, unknown text gives null, and only null input gives NONE.
        return null;
    }
}
