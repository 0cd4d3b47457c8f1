package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum YesNo implements LiteralEnum {

    YES("Yes", Boolean.TRUE),
    NO("No", Boolean.FALSE);

    /**
     * Case labels need compile-time constants, so these repeat the text and must match the
     * constructor literals.
     */
    private static final String YES_LITERAL = "Yes";
    private static final String NO_LITERAL = "No";

    @Nonnull
    private final String literal;

    @Nullable
    private final Boolean booleanValue;

    YesNo(@Nonnull final String literal, @Nullable final Boolean booleanValue) {
        this.literal = literal;
        this.booleanValue = booleanValue;
    }

    /**
     * Converts the given string literal into the associated YesNo, or null if none is found.
     *
     * @param literal A string to parse into a YesNo
     * @return The associated YesNo, or null if none is found
     */
    @Nullable
    public static YesNo parse(@Nullable final String literal) {
        if (literal == null) {
            return null;
        }

        // Exact match only: "Yes" parses, but "YES" and "yes" return null.
        switch (literal) {
            case YES_LITERAL:
                return YES;
            case NO_LITERAL:
                return NO;

            default:
                return null;
        }
    }

    /**
     * Converts the given string literal ignoring case into the associated YesNo, or null if none is found.
     *
     * @param literal A string to parse into a YesNo, ignoring case
     * @return The associated YesNo, or null if none is found
     */
    @Nullable
    public static YesNo parseIgnoreCase(@Nullable final String literal) {
        if (literal == null) {
            return null;
        }

        final String literalUpper = literal.toUpperCase();

        // The literals "Yes" and "No" could never equal upper-cased input, so upper-case labels
        // are used here.
        switch (literalUpper) {
            case "YES":
                return YES;
            case "NO":
                return NO;

            default:
                return null;
        }
    }

    @Override
    @Nonnull
    public String getLiteral() {
        return this.literal;
    }

    @Nullable
    public Boolean asBoolean() {
        return this.booleanValue;
    }

    /**
     * YES and NO both hold a value, so the default applies only to a constant whose value is null.
     */
    public boolean asBooleanOrElse(final boolean defaultValue) {
        return this.booleanValue == null
                ? defaultValue
                : this.booleanValue;
    }

    @Nullable
    public static Boolean asBoolean(@Nullable final YesNo yesNo) {
        return yesNo == null
                ? null
                : yesNo.asBoolean();
    }

    /**
     * A null yesNo gives defaultValue rather than null.
     */
    public static boolean asBoolean(@Nullable final YesNo yesNo, final boolean defaultValue) {
        return yesNo == null
                ? defaultValue
                : yesNo.asBooleanOrElse(defaultValue);
    }

    /**
     * Null in gives null out. Otherwise this returns "Yes" or "No", which parse turns back into
     * the same constant.
     */
    @Nullable
    public static String toString(final YesNo yesNo) {
        return toString(yesNo == null ? null : yesNo.asBoolean());
    }

    @Nullable
    public static String toString(final Boolean value) {
        return value == null ? null : toString(value.booleanValue());
    }

    @Nonnull
    public static String toString(final boolean value) {
        return value ? YES.getLiteral() : NO.getLiteral();
    }
}
