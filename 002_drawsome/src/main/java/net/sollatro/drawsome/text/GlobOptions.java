/*
 * Immutable holder of two boolean options, singleCharacterMatched and characterSetMatched, created
 * through a fluent Builder whose setters return the builder for chaining. build copies the current
 * values into a new instance, so later builder changes leave options already built untouched.
 */
package net.sollatro.drawsome.text;

import javax.annotation.Nonnull;

public final class GlobOptions
{
    private final boolean singleCharacterMatched;
    private final boolean characterSetMatched;

    private GlobOptions(@Nonnull final Builder builder)
    {
        singleCharacterMatched = builder.singleCharacterMatched;
        characterSetMatched = builder.characterSetMatched;
    }

    public boolean isSingleCharacterMatched()
    {
        return singleCharacterMatched;
    }

    public boolean isCharacterSetMatched()
    {
        return characterSetMatched;
    }

    @Nonnull
    public static Builder builder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        /**
         * Both flags default to false, so calling build with no setters yields options with both
         * off.
         */
        private boolean singleCharacterMatched;
        private boolean characterSetMatched;

        private Builder()
        {
        }

        @Nonnull
        public Builder setSingleCharacterMatched(final boolean value)
        {
            singleCharacterMatched = value;
            return this;
        }

        @Nonnull
        public Builder setCharacterSetMatched(final boolean value)
        {
            characterSetMatched = value;
            return this;
        }

        @Nonnull
        public GlobOptions build()
        {
            return new GlobOptions(this);
        }
    }
}
