package net.sollatro.drawsome.terminologies.loinc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * A status of a Logical Observation Identifiers, Names and Codes (LOINC) term.
 */
public enum StatusType implements LiteralEnum
{
    /**
     * The LOINC term is currently active.
     */
    ACTIVE(StatusType.ACTIVE_LITERAL),

    /**
     * The LOINC term is currently on trial.
     */
    TRIAL(StatusType.TRIAL_LITERAL),

    /**
     * The LOINC term is currently discouraged.
     */
    DISCOURAGED(StatusType.DISCOURAGED_LITERAL),

    /**
     * The LOINC term is currently deprecated.
     */
    DEPRECATED(StatusType.DEPRECATED_LITERAL);

    /**
     * Private literals that parse matches against. The enum constants refer to them by qualified
     * name because they are declared after them.
     */
    private static final String ACTIVE_LITERAL = "ACTIVE";
    private static final String TRIAL_LITERAL = "TRIAL";
    private static final String DISCOURAGED_LITERAL = "DISCOURAGED";
    private static final String DEPRECATED_LITERAL = "DEPRECATED";

    @Nonnull
    private final String literal;

    StatusType(@Nonnull String literal)
    {
        this.literal = literal;
    }

    /**
     * parse(getLiteral()) returns this same constant.
     */
    @Override
    @Nonnull
    public String getLiteral()
    {
        return this.literal;
    }

    /**
     * Parses the status from the literal.
     * @param literal the literal of the status type.
     * @return the corresponding status if it is defined; <code>null</code>, otherwise.
     */
    @Nullable
    public static StatusType parse(@Nullable String literal)
    {
        // Needed because switching on a null String throws NullPointerException.
        if (literal == null)
        {
            return null;
        }

        // The match is exact and case-sensitive, so "active" or " ACTIVE" gives null.
        switch (literal)
        {
            case ACTIVE_LITERAL:
                return ACTIVE;

            case TRIAL_LITERAL:
                return TRIAL;

            case DISCOURAGED_LITERAL:
                return DISCOURAGED;

            case DEPRECATED_LITERAL:
                return DEPRECATED;

            default:
                return null;
        }
    }

    /**
     * Parses the status from the literal while ignoring the case.
     * @param literal the case-insensitive literal of the status type.
     * @return the corresponding status if it is defined; <code>null</code>, otherwise.
     */
    @Nullable
    public static StatusType parseIgnoreCase(@Nullable String literal)
    {
        // Upper-cases first, so "Trial" gives TRIAL. Any null that reaches parse yields null.
        return parse(StringSupport.upperCase(literal));
    }
}
