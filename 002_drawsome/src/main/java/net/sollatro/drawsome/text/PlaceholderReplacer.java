package net.sollatro.drawsome.text;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

import org.apache.commons.lang3.StringUtils;

/**
 * Replaces placeholders in a given string with the substitution values.
 * <p>
 * Quotation symbol and escape character can be set at the instance level, and then used
 * to quote and escape substitution values.
 * <p>
 * Quotation symbol can either be provided in single quotations, then one can pass expression
 * where quotation marks will be escaped with the escaped character. If the original value
 * contains a quotation mark escaped with an escape character then it will be inserted without
 * the escape character.
 * <p>
 * Alternatively, quotation symbol can be repeated three times at the start and end of value.
 * Then one can pass expression in a triple quotation marks, and both quotation marks and escape
 * characters in the expression will stay intact.
 */
public final class PlaceholderReplacer {
    private static final String SIMPLE_PLACEHOLDER_KEY = "simple";
    private static final String COMPLEX_PLACEHOLDER_KEY = "complex";
    private static final char DEFAULT_ESCAPE_CHARACTER = '\\';

    @Nonnull
    private final Pattern placeholderPattern;
    @Nonnull
    private final String quoteString;
    @Nonnull
    private final String escapedQuoteString;

    private PlaceholderReplacer(@Nonnull final Pattern placeholderPattern, @Nonnull final String quoteString, @Nonnull final String escapedQuoteString) {
        this.placeholderPattern = placeholderPattern;
        this.quoteString = quoteString;
        this.escapedQuoteString = escapedQuoteString;
    }

    @Nonnull
    public static PlaceholderReplacer newInstance(final char quote) {
        return newInstance(quote, DEFAULT_ESCAPE_CHARACTER);
    }

    @Nonnull
    public static PlaceholderReplacer newInstance(final char quote, final char escape) {
        final String quoteString = Character.toString(quote);
        final String escapeString = Character.toString(escape);
        final String quotePattern = Pattern.quote(quoteString);
        // A quote preceded by the escape character cannot open or close a simple placeholder.
        final String quoteLookBehindPattern = "(?<!" + Pattern.quote(escapeString) + ")" + quotePattern;
        final String escapedQuoteString = escapeString + quoteString;
        final String escapedQuotePattern = Pattern.quote(escapedQuoteString);

        // Given quote ' and escape \, this will generate a pattern equivalent to:
        // (?:(?<!\\)\'(?<simple>(?:\\\'|[^\'])*)(?<!\\)\')
        // This matches on (escape followed by quote) and (non-quote) any number of times,
        // surrounded by quotes that are not preceded by the escape character.
        final String simplePattern = "(?:" + quoteLookBehindPattern
                                         + "(?<" + SIMPLE_PLACEHOLDER_KEY + ">"
                                             + "(?:" + escapedQuotePattern + "|[^" + quotePattern + "]" + ")*"
                                         + ")"
                                         + quoteLookBehindPattern + ")";

        // Inside triple quotes nothing is unescaped and single quotes are allowed.
        final String escapedTripleQuotePattern = Pattern.quote("" + quote + quote + quote);

        // Given quote ', this will generate a pattern equivalent to:
        // (?:\'\'\'(?<complex>(?s:.*?))\'\'\')
        // This matches on any character any number of times in a string surrounded by triple quotes.
        // Everything is allowed inside, even two repeated quotes.
        final String complexPattern = "(?:" + escapedTripleQuotePattern
                                            + "(?<" + COMPLEX_PLACEHOLDER_KEY + ">" + "(?s:.*?)" + ")"
                                            + escapedTripleQuotePattern + ")";

        // The complex form comes first. Otherwise "'''x'''" would match as an empty simple
        // placeholder "''" before the triple form is tried.
        final Pattern placeholderPattern = Pattern.compile(complexPattern + "|" + simplePattern);

        return new PlaceholderReplacer(placeholderPattern, quoteString, escapedQuoteString);
    }

    @Nonnull
    public String quote(@Nullable final String value) {
        // Only quote characters are escaped; with ' and \, abc'd becomes 'abc\'d'.
        return quoteString + StringUtils.replace(value, quoteString, escapedQuoteString) + quoteString;
    }

    @Nonnull
    public Collection<String> getPlaceholders(@Nullable final String value) {
        // Null or empty input yields an empty set and no match is attempted.
        if (value == null || value.isEmpty())
            return Collections.emptySet();

        final Matcher matcher = placeholderPattern.matcher(value);
        final Set<String> variables = new LinkedHashSet<>();

        while (matcher.find()) {
            final String variable = getPlaceholder(matcher);

            // Empty names, such as from '', are skipped.
            if (StringUtils.isEmpty(variable))
                continue;

            variables.add(variable);
        }

        // Names are deduplicated in order of first appearance, and the set cannot be modified.
        return Collections.unmodifiableSet(variables);
    }

    @Nullable
    public String applySubstitutions(@Nullable final String value, @Nonnull final ReadonlyBag bag) {
        Objects.requireNonNull(bag);
        return applySubstitutions(value, variable -> {
            // An unknown name is replaced by the bare name without its quotes.
            if (bag.hasProperty(variable))
                return bag.getString(variable);
            return variable;
        });
    }

    @Nullable
    public String applySubstitutions(@Nullable final String value, @Nonnull final Map<String, String> parameters) {
        Objects.requireNonNull(parameters);
        // A key mapped to null yields null, which drops the placeholder from the output.
        return applySubstitutions(value, variable -> parameters.getOrDefault(variable, variable));
    }

    public String applySubstitutions(@Nullable final String value, @Nonnull final Function<String, CharSequence> placeholderReplacer) {
        Objects.requireNonNull(placeholderReplacer);

        if (value == null || value.isEmpty())
            return value;

        final Matcher matcher = placeholderPattern.matcher(value);

        // Without any placeholder the value is returned untouched, escaped quotes included.
        // Literal pieces are unescaped only when something matched.
        if (!matcher.find())
            return value; // No placeholders found

        final StringBuilder result = new StringBuilder();
        int start = 0;
        boolean found = true;
        while (found) {
            // Copy range from start to the match
            final String unquoted = unquote(value.substring(start, matcher.start()));
            result.append(unquoted);

            // Append replaced variable
            final CharSequence replaced = getSubstitution(matcher, placeholderReplacer);
            // A null substitution removes the placeholder entirely.
            if (replaced != null)
                result.append(replaced);

            // Move to next piece
            start = matcher.end();
            found = matcher.find();
        }
        // Copy final piece up until end of the string
        final String unquoted = unquote(value.substring(start));
        result.append(unquoted);

        return result.toString();
    }

    @Nullable
    private CharSequence getSubstitution(@Nonnull final Matcher matcher, @Nonnull final Function<String, CharSequence> replacer) {
        final String variable = getPlaceholder(matcher);
        return variable == null ? null : replacer.apply(variable);
    }

    @Nullable
    private String getPlaceholder(final Matcher matcher) {
        final String simple = matcher.group(SIMPLE_PLACEHOLDER_KEY);
        // Simple names are unescaped, so with ' and \ the text 'a\'b' yields a'b; complex names
        // are returned verbatim.
        if (simple != null)
            return unquote(simple);
        return matcher.group(COMPLEX_PLACEHOLDER_KEY);
    }

    @Nonnull
    private String unquote(@Nonnull final String str) {
        return StringUtils.replace(str, escapedQuoteString, quoteString);
    }
}
