/*
 * Rewrites a string by replacing each match of a fixed regex with text the caller computes from
 * that match, copying the text between matches unchanged.
 */
package net.sollatro.drawsome.text;

import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class PatternReplacer
{
    @Nonnull
    private final Pattern pattern;

    private PatternReplacer(@Nonnull final Pattern pattern)
    {
        this.pattern = pattern;
    }

    @Nonnull
    public static PatternReplacer newInstance(@Nonnull final Pattern pattern)
    {
        Objects.requireNonNull(pattern);
        return new PatternReplacer(pattern);
    }

    public String applySubstitutions(@Nullable final String value,
                                     @Nonnull final Function<Matcher, CharSequence> replacer)
    {
        Objects.requireNonNull(replacer);

        // Null and empty input come back as they are, without calling the replacer.
        if ((value == null) || value.isEmpty())
            return value;

        Matcher matcher = pattern.matcher(value);
        boolean found = matcher.find();

        if (!found)
            return value;

        final StringBuilder builder = new StringBuilder();

        int offset = 0;

        while (found)
        {
            builder.append(value, offset, matcher.start());
            // The replacer receives the live matcher, so it can read groups; a null result deletes
            // the match.
            final CharSequence substitution = replacer.apply(matcher);

            if (substitution != null)
                builder.append(substitution);

            offset = matcher.end();
            found = matcher.find();
        }

        // Copies the text after the last match; for pattern \d, input a1b2 and a replacer
        // returning #, the result is a#b#.
        builder.append(value, offset, value.length());

        return builder.toString();
    }
}
