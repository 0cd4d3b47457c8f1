/*
 * Turns glob expressions into regular-expression source text and finds named groups in regex
 * source. It also holds compiled patterns for dates, times, durations, integers and floats.
 * fromGlob picks one of two converters. When character sets are enabled, a tokenizing regex built
 * from the options finds each wildcard or bracket set. Otherwise a plain character scan finds '*'
 * and, if enabled, '?'. Both converters pass the literal text between tokens through
 * Pattern.quote, so regex metacharacters in the glob stay literal. Named-group lookups scan the
 * pattern's source text instead of asking the compiled Pattern.
 */
package net.sollatro.drawsome.text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.IntUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class with methods for converting globs patterns
 * and cache of frequently used patterns like date, time, integer, float, etc.
 */
public final class Patterns {

    private Patterns() {
        // Prevent instantiation
    }

    //region GLOB
    @Nonnull
    private final static Pattern NAMED_GROUP_PATTERN = Pattern.compile("\\(\\?<(?<name>[a-zA-Z][a-zA-Z0-9]*)>");

    /**
     * Passes null options, which fromGlob replaces with the builder's default options.
     */
    @Nullable
    public static String fromGlob(@Nullable final String expression) {
        return fromGlob(expression, null);
    }

    @Nullable
    @SuppressWarnings({"squid:S106", "squid:S2275"})
    public static String fromGlob(@Nullable final String expression, @Nullable GlobOptions options) {
        // Null, empty and whitespace-only input comes back unchanged, so null stays null and "  "
        // is not turned into a quoted literal.
        if (StringUtils.isBlank(expression))
            return expression;

        if (options == null)
            options = GlobOptions.builder().build();

        // Only the tokenizing converter understands bracket sets; the fast scan never looks at
        // '['.
        if (options.isCharacterSetMatched())
            return fromGlobPattern(expression, options);

        return fromGlobFast(expression, options);
    }

    //region GLOB FROM PATTERN
    @Nonnull
    private static String fromGlobPattern(@Nonnull final String expression, @Nonnull final GlobOptions options) {
        final Pattern pattern = buildGlobPattern(options);
        final Matcher matcher = pattern.matcher(expression);
        final StringBuilder regex = new StringBuilder();
        int start = 0;

        // For example, with '?' and sets enabled, "a*[0-9]?" yields "\Qa\E", ".*", "[0-9]" and "."
        // in turn, giving "\Qa\E.*[0-9].".
        while (matcher.find()) {
            final String unexpected = expression.substring(start, matcher.start());

            if (!unexpected.isEmpty())
                regex.append(Pattern.quote(unexpected));

            // A bracket token is at least two characters ("[]"), so a one-character token is
            // always a wildcard.
            if (matcher.end() - matcher.start() == 1) {
                if (expression.charAt(matcher.start()) == '*')
                    regex.append(".*");
                else if (expression.charAt(matcher.start()) == '?' && options.isSingleCharacterMatched())
                    regex.append(".");
                else
                    throwUnexpectedMatch(matcher.group(0));
            } else if (options.isCharacterSetMatched())
                buildCharacterGroup(matcher, regex);
            else
                throwUnexpectedMatch(matcher.group(0));

            // The next literal run starts right after this token.
            start = matcher.end();
        }

        // Literal text after the last token, or the whole expression if nothing matched.
        final String unexpected = expression.substring(start);

        if (!unexpected.isEmpty())
            regex.append(Pattern.quote(unexpected));

        return regex.toString();
    }

    @Nonnull
    private static Pattern buildGlobPattern(@Nonnull final GlobOptions options) {
        // '*' is always an alternative; '?' and bracket sets are added only when their options are
        // on.
        final StringBuilder sb = new StringBuilder("\\*");

        if (options.isSingleCharacterMatched())
            sb.append("|\\?");

        if (options.isCharacterSetMatched())
            sb.append("|\\[(?<negated>!?)(?:(?<range>(?<from>.)-(?<to>.))|(?<values>.*?))\\]");

        final String regex = sb.toString();
        return Pattern.compile(regex);
    }

    private static void throwUnexpectedMatch(@Nonnull final String value) {
        final String message = "Unexpected match occurred: '" + value + "'.";
        throw new IllegalStateException(message);
    }

    /**
     * Uses the named groups of the bracket alternative, so the matcher must come from
     * buildGlobPattern with sets enabled. For example, "[!a-c]" becomes "[^a-c]".
     */
    private static void buildCharacterGroup(@Nonnull final Matcher matcher, @Nonnull final StringBuilder regex) {
        regex.append("[");

        final String negatedGroup = matcher.group("negated");
        final boolean negated = negatedGroup != null && !negatedGroup.isEmpty();

        if (negated)
            regex.append("^");

        final String range = matcher.group("range");

        if (range != null) {
            final String from = matcher.group("from");
            final String to = matcher.group("to");
            // The range ends are copied unquoted and form a regex range inside the class.
            regex.append(from);
            regex.append("-");
            regex.append(to);
        } else {
            final String values = matcher.group("values");
            // The values are quoted, so a '-' or '^' among them is not treated as a class
            // operator.
            regex.append(Pattern.quote(values));
        }

        regex.append("]");
    }
    //endregion

    //region GLOB FROM FAST
    @Nonnull
    private static String fromGlobFast(@Nonnull final String expression, @Nonnull final GlobOptions options) {
        final IntUnaryOperator indexOf = getIndexOfFunction(expression, options);
        final StringBuilder regex = new StringBuilder();
        int offset = 0;
        int index;

        // Stops when the offset passes the end or no wildcard remains. Example with '?' on: "x?y"
        // finds index 1, appends "\Qx\E" and ".", moves the offset to 2, then appends the tail
        // "\Qy\E".
        while (offset < expression.length() && (index = indexOf.applyAsInt(offset)) >= 0) {
            final String unexpected = expression.substring(offset, index);

            if (!unexpected.isEmpty())
                regex.append(Pattern.quote(unexpected));

            final char value = expression.charAt(index);

            if (value == '*')
                regex.append(".*");
            else if (value == '?' && options.isSingleCharacterMatched())
                regex.append(".");
            else
                throwUnexpectedMatch(Character.toString(value));

            // Skips the single wildcard character just handled.
            offset = index + 1;
        }

        final String unexpected = expression.substring(offset);

        if (!unexpected.isEmpty())
            regex.append(Pattern.quote(unexpected));

        return regex.toString();
    }

    @Nonnull
    private static IntUnaryOperator getIndexOfFunction(@Nonnull final String expression, @Nonnull final GlobOptions options) {
        // With '?' enabled it needs a scan for either symbol; otherwise String.indexOf on '*' is
        // enough.
        if (options.isSingleCharacterMatched()) {
            final char[] symbols = new char[]{'*', '?'};
            return offset -> indexOfAny(expression, offset, symbols);
        }

        return offset -> expression.indexOf('*', offset);
    }

    /**
     * Returns the first index at or after offset that holds any of the symbols, or -1.
     */
    private static int indexOfAny(@Nonnull final String expression, final int offset, final char[] symbols) {
        for (int i = offset; i < expression.length(); i++) {
            final char current = expression.charAt(i);

            for (int j = 0; j != symbols.length; j++) {
                final char comparer = symbols[j];

                if (current == comparer)
                    return i;
            }
        }

        return -1;
    }
    //endregion

    @Nonnull
    public static Collection<String> getGroupNames(@Nonnull final Matcher matcher) {
        // Reads the named groups from the pattern's source text, not from the matcher's state.
        return getGroupNames(matcher.pattern().pattern());
    }

    @Nonnull
    public static Collection<String> getGroupNames(@Nonnull final Pattern pattern) {
        return getGroupNames(pattern.pattern());
    }

    @Nonnull
    public static Collection<String > getGroupNames(@Nonnull final String pattern) {
        // Names come back in order of appearance. Lookarounds such as "(?<!" or "(?<=" are not
        // counted, because a name must start with a letter.
        final Matcher matcher = NAMED_GROUP_PATTERN.matcher(pattern);
        final List<String> names = new ArrayList<>();

        while (matcher.find())
            names.add(matcher.group("name"));

        return names;
    }

    public static boolean isGroupNamePresent(@Nonnull final Matcher matcher, @Nonnull final String name) {
        return isGroupNamePresent(matcher.pattern().pattern(), name);
    }

    public static boolean isGroupNamePresent(@Nonnull final Pattern pattern, @Nonnull final String name) {
        return isGroupNamePresent(pattern.pattern(), name);
    }

    /**
     * Returns on the first group with an equal name.
     */
    public static boolean isGroupNamePresent(@Nonnull final String pattern, @Nonnull final String name) {
        final Matcher matcher = NAMED_GROUP_PATTERN.matcher(pattern);

        while (matcher.find()) {
            final String groupName = matcher.group("name");

            if (Objects.equals(groupName, name))
                return true;
        }

        return false;
    }
    //endregion

    //region DATE
    public static final String YEAR_GROUP_NAME = "year";
    /**
     * These group-name constants give the names used in the regexes below.
     */
    public static final String MONTH_GROUP_NAME = "month";
    public static final String DAY_GROUP_NAME = "day";

    /**
     * Each date part may be "-" for an unknown value, and later parts are optional. For example,
     * "2020---15" has year 2020, month "-" and day 15. The day is checked only against 01-31, not
     * against the month.
     */
    public static final String CDISC_DATE_REGEX = "(?<year>-|\\d{4})(?:-(?<month>-|(?:0[1-9]|1[0-2]))(?:-(?<day>-|(?:0[1-9]|[12]\\d|3[0-1])))?)?";

    @Nonnull
    public static final Pattern CDISC_DATE_PATTERN = Pattern.compile(CDISC_DATE_REGEX);
    //endregion

    //region TIME
    public static final String HOUR_GROUP_NAME = "hour";
    public static final String MINUTE_GROUP_NAME = "minute";
    public static final String SECOND_GROUP_NAME = "second";
    public static final String FRACTION_GROUP_NAME = "fraction";
    public static final String UTC_INDICATOR_GROUP_NAME = "utc";
    public static final String OFFSET_HOUR_GROUP_NAME = "offsethour";
    public static final String OFFSET_MINUTE_GROUP_NAME = "offsetminute";

    /**
     * Hour is 00-23. A Z or a ±hh offset, with optional ":mm", is accepted only after the seconds
     * part.
     */
    public static final String CDISC_TIME_REGEX = "(?<hour>-|(?:[0-1]\\d|2[0-3]))(?::(?<minute>-|[0-5]\\d)(?::(?<second>-|[0-5]\\d)(?:\\.(?<fraction>\\d+))?(?:(?<utc>Z)|(?<offsethour>[+-](?:[0-1]\\d|2[0-3]))(?::?(?<offsetminute>[0-5]\\d))?)?)?)?";

    @Nonnull
    public static final Pattern CDISC_TIME_PATTERN = Pattern.compile("T?" + CDISC_TIME_REGEX);
    //endregion

    //region DATETIME
    public static final String TIME_GROUP_NAME = "time";

    /**
     * The "time" group includes the leading "T"; the whole group is optional.
     */
    public static final String CDISC_DATE_TIME_REGEX = CDISC_DATE_REGEX + "(?<time>T" + CDISC_TIME_REGEX + ")?";

    @Nonnull
    public static final Pattern CDISC_DATE_TIME_PATTERN = Pattern.compile(CDISC_DATE_TIME_REGEX);
    //endregion

    //region DURATION
    public static final String SIGN_GROUP_NAME = "sign";
    public static final String WEEK_GROUP_NAME = "week";

    /**
     * Either Y/M/D parts with an optional T part (M before T means months, M after T means
     * minutes), or weeks alone. Every part is optional, so "P" and "PT" also match. Fractions are
     * allowed only on seconds.
     */
    public static final String CDISC_DURATION_REGEX = "(?<sign>[+-])?P(?:(?:(?<year>\\d+)Y)?(?:(?<month>\\d+)M)?(?:(?<day>\\d+)D)?(T(?:(?<hour>\\d+)H)?(?:(?<minute>\\d+)M)?(?:(?<second>\\d+)(?:\\.(?<fraction>\\d+))?S)?)?|(?<week>\\d+)W)";

    @Nonnull
    public static final Pattern CDISC_DURATION_PATTERN = Pattern.compile(CDISC_DURATION_REGEX);
    //endregion

    //region INTEGER
    public static final String INTEGER_REGEX = "-?\\d+";

    /**
     * An optional minus and digits only; a '+' sign is not accepted.
     */
    @Nonnull
    public static final Pattern INTEGER_PATTERN = Pattern.compile(INTEGER_REGEX);
    //endregion

    //region FLOAT
    public static final String FLOAT_REGEX = "-?(?:\\d+(?:\\.\\d+)?|\\.\\d+)";

    /**
     * Accepts "-.5" and "3.25" but not "5.", exponents or a leading '+'.
     */
    @Nonnull
    public static final Pattern FLOAT_PATTERN = Pattern.compile(FLOAT_REGEX);
    //endregion
}
