/*
 * Maps the synonym and fully specified name identifiers to enum constants; parse matches a code
 * exactly and returns null for null or any other text.
 */
package net.sollatro.drawsome.terminologies.snomed.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum DescriptionType {
    SYNONYM(DescriptionType.SYNONYM_CODE), FULLY_SPECIFIED_NAME(DescriptionType.FULLY_SPECIFIED_NAME_CODE);

    private static final String SYNONYM_CODE = "900000000000013009";
    private static final String FULLY_SPECIFIED_NAME_CODE = "900000000000003001";

    @Nonnull
    private final String code;

    DescriptionType(@Nonnull final String code) {
        this.code = code;
    }

    @Nonnull
    public String getCode() {
        return this.code;
    }

    @Nullable
    public static DescriptionType parse(@Nullable String code) {

        if (code == null) {
            return null;
        }

        switch (code) {
            case SYNONYM_CODE:
                return SYNONYM;
            case FULLY_SPECIFIED_NAME_CODE :
                return FULLY_SPECIFIED_NAME;
            // An unknown code gives null rather than an exception, so callers must handle a
            // missing type.
            default:
                return null;
        }
    }

    @Nullable
    public static DescriptionType parseIgnoreCase(@Nullable String code) {
        // Behaves exactly like parse; the identifiers are digits only, so case plays no part.
        return parse(code);
    }
}
