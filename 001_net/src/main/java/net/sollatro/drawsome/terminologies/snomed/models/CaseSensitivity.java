/*
 * Maps the three case-significance concept identifiers to enum constants and back; getCode gives
 * the identifier, and parse finds the constant for one.
 */
package net.sollatro.drawsome.terminologies.snomed.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum CaseSensitivity {
    /**
     * The codes are named through the enum type so that the constants can use them before they are
     * declared; as compile-time constant strings they already hold their values when the
     * constructors run.
     */
    CASE_SENSITIVE(CaseSensitivity.CASE_SENSITIVE_CODE),
    CASE_INSENSITIVE(CaseSensitivity.CASE_INSENSITIVE_CODE),
    INITIAL_CHARACTER_CASE_INSENSITIVE(CaseSensitivity.INITIAL_CHARACTER_CASE_INSENSITIVE_CODE);

    private static final String CASE_SENSITIVE_CODE = "900000000000017005";
    private static final String CASE_INSENSITIVE_CODE = "900000000000448009";
    private static final String INITIAL_CHARACTER_CASE_INSENSITIVE_CODE = "900000000000020002";

    @Nonnull
    private final String code;

    CaseSensitivity(@Nonnull final String code) {
        this.code = code;
    }

    @Nonnull
    public String getCode() {
        return this.code;
    }

    @Nullable
    public static CaseSensitivity parse(@Nullable String code) {

        // Switching on a null String throws NullPointerException, so null is answered first.
        if (code == null) {
            return null;
        }

        switch (code) {
            case CASE_SENSITIVE_CODE :
                return CASE_SENSITIVE;
            case CASE_INSENSITIVE_CODE :
                return CASE_INSENSITIVE;
            case INITIAL_CHARACTER_CASE_INSENSITIVE_CODE :
                return INITIAL_CHARACTER_CASE_INSENSITIVE;
            default:

                return null;
        }
    }

    @Nullable
    public static CaseSensitivity parseIgnoreCase(@Nullable String code) {
        return parse(code);
    }
}
