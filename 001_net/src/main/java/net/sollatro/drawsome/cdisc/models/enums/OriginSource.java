/*
 * Names the four parties an origin can be attributed to, each with a capitalized literal such as
 * "Sponsor". getLiteral writes the literal; parse reads it back with exact case, and
 * parseIgnoreCase reads any capitalization. Null or unlisted text yields null from both parsers
 * rather than an exception.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum OriginSource implements LiteralEnum {
    INVESTIGATOR("Investigator"),
    SPONSOR("Sponsor"),
    SUBJECT("Subject"),
    VENDOR("Vendor"),
    ;

    /**
     * Repeat the constructor literals because parse's case labels must be compile-time constants;
     * keep each equal to its constant's argument.
     */
    private static final String INVESTIGATOR_LITERAL = "Investigator";
    private static final String SPONSOR_LITERAL = "Sponsor";
    private static final String SUBJECT_LITERAL = "Subject";
    private static final String VENDOR_LITERAL = "Vendor";

    @Nonnull
    private final String literal;

    OriginSource(@Nonnull String literal) {
        this.literal = literal;
    }

    @Nonnull
    @Override
    public String getLiteral() {
        return literal;
    }

    /**
     * Case-sensitive, so "sponsor" returns null here but SPONSOR from parseIgnoreCase.
     */
    @Nullable
    public static OriginSource parse(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case INVESTIGATOR_LITERAL:
                return INVESTIGATOR;
            case SPONSOR_LITERAL:
                return SPONSOR;
            case SUBJECT_LITERAL:
                return SUBJECT;
            case VENDOR_LITERAL:
                return VENDOR;
            default:
                return null;
        }
    }

    /**
     * Matches the upper-cased input against upper-case labels, so "Vendor", "vendor" and "VENDOR"
     * all give VENDOR.
     */
    @Nullable
    public static OriginSource parseIgnoreCase(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value.toUpperCase()) {
            case "INVESTIGATOR":
                return INVESTIGATOR;
            case "SPONSOR":
                return SPONSOR;
            case "SUBJECT":
                return SUBJECT;
            case "VENDOR":
                return VENDOR;
            default:
                return null;
        }
    }
}
