package net.sollatro.drawsome.terminologies.unii.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * The type of the name or description
 */
public enum NameType implements LiteralEnum {
    /** The name/description is the preferred term (PT) or official name */
    OFFICIAL("OF"),
    /** The name/description consists of the (International Union of Pure and Applied Chemistry (IUPAC)) systematic name*/
    SYSTEMATIC("SYS"),
    /** The name/description consists of a common name*/
    COMMON("CN"),
    /** The name/description is a code */
    CODE("CD"),
    /** The name/description is a brand or trade name */
    BRAND("BN"),
    /** The name/description is a trivial name */
    TRIVIAL("TRIVIAL NAME"),
    /** The name/description is a GSRS name */
    GSRS("GSRS NAME");

    // these are the codes as set forth in the UNIIs Names file
    private static final String PREFERRED_NAME_CODE        = "PT";
    /**
     * parse switches on these constants, not on the enum codes, so a changed code must be updated
     * in both places.
     */
    private static final String OFFICIAL_NAME_CODE         = "OF";
    private static final String SYSTEMATIC_NAME_CODE       = "SYS";
    private static final String COMMON_NAME_CODE           = "CN";
    private static final String CODE_NAME_CODE             = "CD";
    private static final String BRAND_NAME_CODE            = "BN";
    private static final String TRIVIAL_NAME_CODE          = "TRIVIAL NAME";
    private static final String GSRS_NAME_CODE             = "GSRS NAME";


    @Nonnull
    private final String code;

    NameType(@Nonnull String code){
        this.code = code;
    }

    /**
     * @return the {@link String} representation of this name type used in and mapped from the UNII Dictionary.
     */
    @Nonnull
    public String getCode(){
        return code;
    }

    /**
     * The literal is the code itself. For example, TRIVIAL gives "TRIVIAL NAME".
     */
    @Nonnull
    @Override
    public String getLiteral(){
        return code;
    }

    /**
     * Determines the enumeration value for a given name type code
     *
     * @param code the {@link String} containing a name type code to match
     * against the value of {@link #getCode()} for each value in the enumeration
     *
     * @return the matching enumeration value or {@code null} if there is no match
     */
    @Nullable
    public static NameType parse(@Nullable String code){
        // A null code gives null instead of an exception.
        if(code == null){
            return null;
        }
        // The input is upper-cased before matching, so "cn" and "Cn" both give COMMON. Surrounding
        // spaces are not trimmed, so " CN" gives null.
        switch(code.toUpperCase()) {
            // "PT" has no value of its own and maps to OFFICIAL. Calling getCode on the result
            // therefore gives "OF", not "PT".
            case PREFERRED_NAME_CODE:
            case OFFICIAL_NAME_CODE:
                return OFFICIAL;
            case SYSTEMATIC_NAME_CODE:
                return SYSTEMATIC;
            case COMMON_NAME_CODE:
                return COMMON;
            case CODE_NAME_CODE:
                return CODE;
            case BRAND_NAME_CODE:
                return BRAND;
            case (TRIVIAL_NAME_CODE):
                return TRIVIAL;
            case(GSRS_NAME_CODE):
            return GSRS;
        }
        // Any code that matches no case, including an empty string, gives null.
        return null;
    }

    /**
     * @see #parse(String)
     * Case-insensitive variation of {@link #parse(String)}.
     *
     * @param code the {@link String} containing a name type code to match
     */
    @Nullable
    public static NameType parseIgnoreCase(@Nullable String code){
        // Upper-cases the code and delegates to parse, which gives null when nothing matches.
        return parse(StringSupport.upperCase(code));
    }
}
