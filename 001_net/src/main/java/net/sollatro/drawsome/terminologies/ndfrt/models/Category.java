package net.sollatro.drawsome.terminologies.ndfrt.models;

import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * A list of all supported NDF-RT categories, some of which are just meant to
 * group other concepts of the same type together.
 * 
 */
public enum Category
        implements
        LiteralEnum {

    /** The value indicating that a NDF-RT concept does not have a category. */
    NONE(null),

    /** The value representing mechanism of action for the treatment. */
    MAO("MOA"),

    /** The value representing a chemical ingredient. */
    CHEMICAL_INGREDIENT("CHEMICAL/INGREDIENT"),

    /** The value representing a pharmacokinetic. */
    PK("PK"),

    /** The value representing a disease finding. */
    DISEASE_FINDING("DISEASE/FINDING"),

    /** The value representing an NDF-RT dose form concept. */
    DOSE_FORM("DOSE FORM"),

    /** The value representing various preparations. */
    PREPARATIONS("PREPARATIONS"),

    /** The value representing physiologic effect. */
    PE("PE"),

    /** The value in this case stands for therapeutic category. */
    TC("TC"),

    /** The value that identifies a VA product. */
    VA_PRODUCT("VA PRODUCT"),

    /** The EPC value in this case stands for established pharmacologic class. */
    EPC("EPC");

    /** The value representing mechanism of action for the treatment. */
    private static final String MOA_CODE = "MOA";

    /** The value representing a chemical ingredient. */
    private static final String CHEMICAL_INGREDIENT_CODE = "CHEMICAL/INGREDIENT";

    /** The value representing a pharmacokinetic. */
    private static final String PK_CODE = "PK";

    /** The value representing a disease finding. */
    private static final String DISEASE_FINDING_CODE = "DISEASE/FINDING";

    /** The value representing an NDF-RT dose form concept. */
    private static final String DOSE_FORM_CODE = "DOSE FORM";

    /** The value representing various preparations. */
    private static final String PREPARATION_CODE = "PREPARATIONS";

    /** The value representing physiologic effect. */
    private static final String PE_CODE = "PE";

    /** The value in this case stands for therapeutic category. */
    private static final String TC_CODE = "TC";

    /** The value that identifies a VA product. */
    private static final String VA_PRODUCT_CODE = "VA PRODUCT";

    /** The EPC value in this case stands for established pharmacologic class. */
    private static final String EPC_CODE = "EPC";

    /** The string literal representation of this NDF-RT category. */
    @Nullable
    private final String code;

    /**
     * Instantiates a new enumerated value for the specified string literal
     * representation of a NDF-RT category.
     * 
     * @param code The string literal representation of this NDF-RT category.
     */
    Category(@Nullable String code) {
        // Each literal repeats one of the *_CODE constants used as switch labels in parse, so a
        // changed code must be edited in both places.
        this.code = code;
    }

    /**
     * Gets the string literal representation of this NDF-RT category.
     * 
     * @return The string literal representation of this NDF-RT category.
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
     * Gets the NDF-RT category for the specified string literal representation
     * of a NDF-RT category.
     * 
     * @param code The string literal representation of a NDF-RT category to
     *            parse.
     * @return A NDF-RT category that corresponds to the specified string
     *         literal representation of a NDF-RT category. If
     *         <code>null</code> passed as the code to parse, then the return
     *         value is NONE.
     */
    @Nullable
    public static Category parse(@Nullable String code) {
        // Null input maps to NONE, while unknown text maps to null. Callers must tell the two
        // results apart.
        if (code == null) {
            return NONE;
        }

        // Matching is exact and case-sensitive. Every code is upper case, and parseIgnoreCase
        // depends on that.
        switch (code) {
            case MOA_CODE:
                // MOA_CODE maps to the constant MAO. The constant's name and its code differ, so
                // search by code, not by name.
                return MAO;
            case CHEMICAL_INGREDIENT_CODE:
                return CHEMICAL_INGREDIENT;
            case PK_CODE:
                return PK;
            case DISEASE_FINDING_CODE:
                return DISEASE_FINDING;
            case DOSE_FORM_CODE:
                return DOSE_FORM;
            case PREPARATION_CODE:
                return PREPARATIONS;
            case PE_CODE:
                return PE;
            case TC_CODE:
                return TC;
            case VA_PRODUCT_CODE:
                return VA_PRODUCT;
            case EPC_CODE:
                return EPC;
            default:
                // No other values possible.
                break;
        }

        // Unrecognized text, including the empty string or a category still wrapped in brackets,
        // returns null rather than NONE.
        return null;
    }

    /**
     * Gets the NDF-RT category for the specified string literal representation
     * of a NDF-RT category. The parsing is case-insensitive.
     * 
     * @param code The string literal representation of a NDF-RT category to
     *            parse.
     * @return A NDF-RT category that corresponds to the specified string
     *         literal representation of a NDF-RT category. If
     *         <code>null</code> passed as the code to parse, then the return
     *         value is NONE.
     */
    @Nullable
    public static Category parseIgnoreCase(@Nullable String code) {
        // Case is handled only by upper-casing before delegating. Any code added with lower-case
        // letters would never match here, even though parse would still accept it.
        return parse(StringSupport.upperCase(code));
    }
}
