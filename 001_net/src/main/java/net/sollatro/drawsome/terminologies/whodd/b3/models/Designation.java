package net.sollatro.drawsome.terminologies.whodd.b3.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * An enum representing WHODD drug designation codes.
 */
public enum Designation implements LiteralEnum {

    /**
     * Each constructor argument must equal the matching *_CODE constant below, because parse
     * switches on those constants rather than calling getCode(). A new designation needs both a
     * constant here and a case in parse.
     */
    SINGLE_INGREDIENT_GENERIC('N'),
    SINGLE_INGREDIENT_NON_GENERIC('T'),
    MULTIPLE_INGREDIENT_GENERIC('X'),
    MULTIPLE_INGREDIENT_NON_GENERIC('M'),
    UMBRELLA_ENTRY_NON_GENERIC('U');

    /**
     * These duplicate the constructor arguments because a switch label must be a compile-time
     * constant, and an enum field is not one.
     */
    private static final char SINGLE_INGREDIENT_GENERIC_CODE = 'N';
    private static final char SINGLE_INGREDIENT_NON_GENERIC_CODE = 'T';
    private static final char MULTIPLE_INGREDIENT_GENERIC_CODE = 'X';
    private static final char MULTIPLE_INGREDIENT_NON_GENERIC_CODE = 'M';
    private static final char UMBRELLA_ENTRY_NON_GENERIC_CODE = 'U';

    private final char code;

    Designation(char code) {
        this.code = code;
    }

    /**
     * Returns the designation code. This code is used in WHODD files.
     *
     * @return Instance field
     */
    public char getCode() {
        return code;
    }

    /**
     * Returns the literal used in WHODD files. The literal is a string representation of the designation code.
     *
     * @return Instance field
     */
    @Override
    @Nonnull
    public String getLiteral() {
        return Character.toString(code);
    }

    /**
     * Parses a designation code.
     *
     * @param code
     *     Code to parse
     *
     * @return Appropriate enum constant or {@code null} if {@code code} is malformed
     */
    @Nullable
    public static Designation parse(char code) {
        switch (code) {
            case SINGLE_INGREDIENT_GENERIC_CODE:
                return SINGLE_INGREDIENT_GENERIC;
            case SINGLE_INGREDIENT_NON_GENERIC_CODE:
                return SINGLE_INGREDIENT_NON_GENERIC;
            case MULTIPLE_INGREDIENT_GENERIC_CODE:
                return MULTIPLE_INGREDIENT_GENERIC;
            case MULTIPLE_INGREDIENT_NON_GENERIC_CODE:
                return MULTIPLE_INGREDIENT_NON_GENERIC;
            case UMBRELLA_ENTRY_NON_GENERIC_CODE:
                return UMBRELLA_ENTRY_NON_GENERIC;
            default:
                return null;
        }
    }

    /**
     * Parses a designation code.
     *
     * @param code
     *     Code to parse
     *
     * @return Appropriate enum constant or {@code null} if {@code code} is malformed
     */
    @Nullable
    public static Designation parse(@Nullable String code) {
        // Only a string of exactly one character is parsed. Null, "" and "NN" all give null.
        return code != null && code.length() == 1 ? parse(code.charAt(0)) : null;
    }

    /**
     * Parses a designation code. This method first normalizes the code using {@link StringSupport#upperCase(String)} in
     * order to perform a case-insensitive parse.
     *
     * @param code
     *     Code to parse
     *
     * @return Appropriate enum constant or {@code null} if {@code code} is malformed
     */
    @Nullable
    public static Designation parseIgnoreCase(@Nullable String code) {
        // Upper-casing first lets a lower-case letter match, so "x" resolves to
        // MULTIPLE_INGREDIENT_GENERIC.
        return parse(StringSupport.upperCase(code));
    }

}
