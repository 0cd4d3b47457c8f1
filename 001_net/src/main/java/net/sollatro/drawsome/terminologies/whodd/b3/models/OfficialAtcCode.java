package net.sollatro.drawsome.terminologies.whodd.b3.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * An enum representing the official ATC code flag.
 */
public enum OfficialAtcCode implements LiteralEnum {

    /**
     * UMC_ASSIGNED uses a space as its code, so a blank flag column parses to UMC_ASSIGNED rather
     * than to null.
     */
    OFFICIAL('*'),
    UMC_ASSIGNED(' '),
    HERBAL_OFFICIAL('H'),
    HERBAL_UMC_ASSIGNED('U');

    /**
     * These duplicate the constructor arguments because a switch label must be a compile-time
     * constant.
     */
    private static final char OFFICIAL_CODE = '*';
    private static final char UMC_ASSIGNED_CODE = ' ';
    private static final char HERBAL_OFFICIAL_CODE = 'H';
    private static final char HERBAL_UMC_ASSIGNED_CODE = 'U';

    private final char code;

    OfficialAtcCode(char code) {
        this.code = code;
    }

    /**
     * Returns the official ATC code.
     *
     * @return Instance field
     */
    public char getCode() {
        return code;
    }

    /**
     * Returns the literal used in the source file. Currently, this is a string representation of the code.
     *
     * @return Instance field
     */
    @Override
    @Nonnull
    public String getLiteral() {
        return Character.toString(code);
    }

    /**
     * Parses an official ATC code.
     *
     * @param code
     *     Code to parse
     *
     * @return Appropriate enum constant or {@code null} if {@code code} is malformed
     */
    @Nullable
    public static OfficialAtcCode parse(char code) {
        switch (code) {
            case OFFICIAL_CODE:
                return OFFICIAL;
            case UMC_ASSIGNED_CODE:
                return UMC_ASSIGNED;
            case HERBAL_OFFICIAL_CODE:
                return HERBAL_OFFICIAL;
            case HERBAL_UMC_ASSIGNED_CODE:
                return HERBAL_UMC_ASSIGNED;
            default:
                return null;
        }
    }

    /**
     * Parses an official ATC code.
     *
     * @param code
     *     Code to parse
     *
     * @return Appropriate enum constant or {@code null} if {@code code} is malformed
     */
    @Nullable
    public static OfficialAtcCode parse(@Nullable String code) {
        // " " gives UMC_ASSIGNED, while "" and null give null. Only a string of exactly one
        // character is parsed.
        return code != null && code.length() == 1 ? parse(code.charAt(0)) : null;
    }

    /**
     * Parses an official ATC code. This method first normalizes the code using {@link StringSupport#upperCase(String)}
     * in order to perform a case-insensitive parse.
     *
     * @param code
     *     Code to parse
     *
     * @return Appropriate enum constant or {@code null} if {@code code} is malformed
     */
    @Nullable
    public static OfficialAtcCode parseIgnoreCase(@Nullable String code) {
        // Upper-casing first lets "h" resolve to HERBAL_OFFICIAL and "u" to HERBAL_UMC_ASSIGNED.
        return parse(StringSupport.upperCase(code));
    }

}
