/*
 * Lists the implementation guide names a metadata document can reference, each tied to the literal
 * it is written as. getLiteral gives that literal; parse maps it back only on an exact,
 * case-sensitive match, while parseIgnoreCase matches any capitalization by upper-casing the input
 * against upper-case labels. Both parsers return null for null or unlisted input, so callers must
 * handle an absent result.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum ImplementationGuideName implements LiteralEnum {
    /**
     * Several literals mix cases, such as "SDTMIG-PGx" and "ADaMIG-popPK", so they round-trip
     * through parse only with that exact capitalization.
     */
    SDTM("SDTMIG"),
    SDTM_MD("SDTMIG-MD"),
    SDTM_AP("SDTMIG-AP"),
    SDTM_PGX("SDTMIG-PGx"),
    SEND("SENDIG"),
    SEND_AR("SENDIG-AR"),
    SEND_DART("SENDIG-DART"),
    SEND_GENETOX("SENDIG-GENETOX"),
    ADAM("ADaMIG"),
    ADAM_OCCDS("ADaMIG-OCCDSIG"),
    ADAM_MD("ADaMIG-MD"),
    ADAM_NCA("ADaMIG-NCA"),
    ADAM_POP_PK("ADaMIG-popPK"),
    BIMO("BIMO"),
    ;

    /**
     * Repeats each constructor literal as a compile-time constant so parse can use it as a case
     * label; a mismatch with the constant's argument breaks parse(getLiteral()).
     */
    private static final String SDTM_LITERAL = "SDTMIG";
    private static final String SDTM_MD_LITERAL = "SDTMIG-MD";
    private static final String SDTM_AP_LITERAL = "SDTMIG-AP";
    private static final String SDTM_PGX_LITERAL = "SDTMIG-PGx";
    private static final String SEND_LITERAL = "SENDIG";
    private static final String SEND_AR_LITERAL = "SENDIG-AR";
    private static final String SEND_DART_LITERAL = "SENDIG-DART";
    private static final String SEND_GENETOX_LITERAL = "SENDIG-GENETOX";
    private static final String ADAM_LITERAL = "ADaMIG";
    private static final String ADAM_OCCDS_LITERAL = "ADaMIG-OCCDSIG";
    private static final String ADAM_MD_LITERAL = "ADaMIG-MD";
    private static final String ADAM_NCA_LITERAL = "ADaMIG-NCA";
    private static final String ADAM_POP_PK_LITERAL = "ADaMIG-popPK";
    private static final String BIMO_LITERAL = "BIMO";

    @Nonnull
    private final String literal;

    ImplementationGuideName(@Nonnull String literal) {
        this.literal = literal;
    }

    /**
     * Case-sensitive: "sdtmig" or "ADAMIG" return null here, as does null or any unlisted name.
     */
    @Nullable
    public static ImplementationGuideName parse(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case SDTM_LITERAL:
                return SDTM;
            case SDTM_MD_LITERAL:
                return SDTM_MD;
            case SDTM_AP_LITERAL:
                return SDTM_AP;
            case SDTM_PGX_LITERAL:
                return SDTM_PGX;
            case SEND_LITERAL:
                return SEND;
            case SEND_AR_LITERAL:
                return SEND_AR;
            case SEND_DART_LITERAL:
                return SEND_DART;
            case SEND_GENETOX_LITERAL:
                return SEND_GENETOX;
            case ADAM_LITERAL:
                return ADAM;
            case ADAM_OCCDS_LITERAL:
                return ADAM_OCCDS;
            case ADAM_MD_LITERAL:
                return ADAM_MD;
            case ADAM_NCA_LITERAL:
                return ADAM_NCA;
            case ADAM_POP_PK_LITERAL:
                return ADAM_POP_PK;
            case BIMO_LITERAL:
                return BIMO;
            default:
                return null;
        }
    }

    @Nullable
    public static ImplementationGuideName parseIgnoreCase(@Nullable String value) {
        if (value == null) {
            return null;
        }
        // Each label is the upper-case form of a literal, so "adamig-poppk" becomes "ADAMIG-POPPK"
        // and maps to ADAM_POP_PK. A new constant needs a label written fully in upper case here,
        // or this method will never return it.
        switch (value.toUpperCase()) {
            case "SDTMIG":
                return SDTM;
            case "SDTMIG-MD":
                return SDTM_MD;
            case "SDTMIG-AP":
                return SDTM_AP;
            case "SDTMIG-PGX":
                return SDTM_PGX;
            case "SENDIG":
                return SEND;
            case "SENDIG-AR":
                return SEND_AR;
            case "SENDIG-DART":
                return SEND_DART;
            case "SENDIG-GENETOX":
                return SEND_GENETOX;
            case "ADAMIG":
                return ADAM;
            case "ADAMIG-OCCDSIG":
                return ADAM_OCCDS;
            case "ADAMIG-MD":
                return ADAM_MD;
            case "ADAMIG-NCA":
                return ADAM_NCA;
            case "ADAMIG-POPPK":
                return ADAM_POP_PK;
            case "BIMO":
                return BIMO;
            default:
                return null;
        }
    }

    /**
     * Returns the literal, not the constant name; ADAM_OCCDS gives "ADaMIG-OCCDSIG".
     */
    @Nonnull
    @Override
    public String getLiteral() {
        return literal;
    }
}
