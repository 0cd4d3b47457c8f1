package net.sollatro.drawsome.utils;

import java.util.function.IntUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sollatro.drawsome.text.GlobOptions;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class used for certain properties of the application's use of
 * regular expressions.
 * 
 *
 */
public final class Patterns {

	/**
	 * The same group names are reused across the date, time, date-time and duration patterns, so
	 * callers read components the same way, e.g. matcher.group(YEAR_GROUP_NAME).
	 */
	public static final String YEAR_GROUP_NAME = "year";
	public static final String MONTH_GROUP_NAME = "month";
	/**
	 * A dash marks an unknown component, and trailing components may be omitted. "2003-12-15",
	 * "2003-12", "2003" and "2003---15" (month unknown) all match. None of these patterns carries
	 * anchors, so a full match needs Matcher.matches() rather than find().
	 */
	public static final String DAY_GROUP_NAME = "day";

	/**
	 * Regular expression that fully matches an ISO 8601 date as specified in
	 * CDISC's "Date/Times and Intervals in CDISC" specification.
	 */
	public static final String CDISC_DATE_REGEX = "(?<" + YEAR_GROUP_NAME
			+ ">-|\\d{4})"
			+ "(?:-(?<" + MONTH_GROUP_NAME + ">-|(?:0[1-9]|1[0-2]))(?:-(?<"
			+ DAY_GROUP_NAME + ">-|(?:0[1-9]|[12]\\d|3[0-1])))?)?";

	/**
	 * Regular expression that fully matches an ISO 8601 date as specified in
	 * CDISC's "Date/Times and Intervals in CDISC" specification.
	 */
	public static final Pattern CDISC_DATE_PATTERN = Pattern.compile(CDISC_DATE_REGEX);

	/**
	 * Hour is required; minute, second, fraction and zone may follow only in that order, and a
	 * zone is accepted only after seconds. "13:45", "13:-:30" and "13:45:30.125+05:30" match, and
	 * because the offset colon is optional "+0530" does too. The fraction takes any number of
	 * digits.
	 */
	public static final String HOUR_GROUP_NAME = "hour";
	public static final String MINUTE_GROUP_NAME = "minute";
	public static final String SECOND_GROUP_NAME = "second";
	public static final String MILLISECOND_GROUP_NAME = "millisecond";
	public static final String UTC_INDICATOR_GROUP_NAME = "utc";
	public static final String OFFSET_HOUR_GROUP_NAME = "offsethour";
	public static final String OFFSET_MINUTE_GROUP_NAME = "offsetminute";

	/**
	 * Regular expression that fully matches an ISO 8601 time as specified in
	 * CDISC's "Date/Times and Intervals in CDISC" specification.
	 */
	public static final String CDISC_TIME_REGEX = "(?<" + HOUR_GROUP_NAME + ">-|(?:[0-1]\\d|2[0-3]))"
			+ "(?::(?<" + MINUTE_GROUP_NAME + ">-|[0-5]\\d)"
			+ "(?::(?<" + SECOND_GROUP_NAME + ">-|[0-5]\\d)"
			+ "(?:\\.(?<" + MILLISECOND_GROUP_NAME + ">\\d+))?"
			+ "(?:(?<" + UTC_INDICATOR_GROUP_NAME + ">Z)"
			+ "|(?<" + OFFSET_HOUR_GROUP_NAME + ">[+-](?:[0-1]\\d|2[0-3]))(?::?(?<" + OFFSET_MINUTE_GROUP_NAME + ">[0-5]\\d))?)?)?)?";

	/**
	 * Regular expression that fully matches an ISO 8601 time as specified in
	 * CDISC's "Date/Times and Intervals in CDISC" specification.
	 */
	public static final Pattern CDISC_TIME_PATTERN = Pattern.compile("T?" + CDISC_TIME_REGEX);

	/**
	 * The time text is repeated here instead of reusing CDISC_TIME_REGEX, so an edit to one must
	 * be copied to the other. Here the time must start with T and is optional as a whole, e.g.
	 * "2003-12-15T13:45". CDISC_TIME_PATTERN alone lets the T be left out.
	 */
	public static final String TIME_GROUP_NAME = "time";

	/**
	 * Regular expression that fully matches an ISO 8601 date/time as specified
	 * in CDISC's "Date/Times and Intervals in CDISC" specification.
	 */
	public static final String CDISC_DATE_TIME_REGEX = CDISC_DATE_REGEX
			+ "(?<" + TIME_GROUP_NAME + ">T" + ("(?<" + HOUR_GROUP_NAME + ">-|(?:[0-1]\\d|2[0-3]))"
			+ "(?::(?<" + MINUTE_GROUP_NAME + ">-|[0-5]\\d)"
			+ "(?::(?<" + SECOND_GROUP_NAME + ">-|[0-5]\\d)"
			+ "(?:\\.(?<" + MILLISECOND_GROUP_NAME + ">\\d+))?"
			+ "(?:(?<" + UTC_INDICATOR_GROUP_NAME + ">Z)"
			+ "|(?<" + OFFSET_HOUR_GROUP_NAME + ">[+-](?:[0-1]\\d|2[0-3]))(?::?(?<" + OFFSET_MINUTE_GROUP_NAME + ">[0-5]\\d))?)?)?)?") + ")?";

	/**
	 * Regular expression that fully matches an ISO 8601 date/time as specified
	 * in CDISC's "Date/Times and Intervals in CDISC" specification.
	 */
	public static final Pattern CDISC_DATE_TIME_PATTERN = Pattern.compile(CDISC_DATE_TIME_REGEX);

	/**
	 * A duration holds either calendar and clock components or a week count, never both.
	 * "P1Y2M3DT4H5M6.5S" and "-P2W" match, but "P1W2D" does not. M before T means months and after
	 * T means minutes. Every component is optional, so "P" and "PT" match as well.
	 */
	public static final String SIGN_GROUP_NAME = "sign";
	public static final String WEEK_GROUP_NAME = "week";

	/**
	 * Regular expression that fully matches an ISO 8601 duration as specified
	 * in CDISC's "Date/Times and Intervals in CDISC" specification.
	 */
	public static final String CDISC_DURATION_REGEX = "(?<" + SIGN_GROUP_NAME + ">[+-])?P"
			+ "(?:(?:(?<" + YEAR_GROUP_NAME + ">\\d+)Y)?"
			+ "(?:(?<" + MONTH_GROUP_NAME + ">\\d+)M)?"
			+ "(?:(?<" + DAY_GROUP_NAME + ">\\d+)D)?"
			+ "(T"
			+ "(?:(?<" + HOUR_GROUP_NAME + ">\\d+)H)?"
			+ "(?:(?<" + MINUTE_GROUP_NAME + ">\\d+)M)?"
			+ "(?:(?<" + SECOND_GROUP_NAME + ">\\d+)(?:\\.(?<" + MILLISECOND_GROUP_NAME + ">\\d+))?S)?)?"
			+ "|"
			+ "(?<" + WEEK_GROUP_NAME + ">\\d+)W)";

	/**
	 * Regular expression that fully matches an ISO 8601 duration as specified
	 * in CDISC's "Date/Times and Intervals in CDISC" specification.
	 */
	public static final Pattern CDISC_DURATION_PATTERN = Pattern.compile(CDISC_DURATION_REGEX);

	/**
	 * Allows an optional leading minus only: "-42" matches, "+42" does not.
	 */
	public static final String INTEGER_REGEX = "-?\\d+";

	/**
	 * Regular expression that fully matches an integral value (positive or
	 * negative).
	 */
	public static final Pattern INTEGER_PATTERN = Pattern.compile(INTEGER_REGEX);

	/**
	 * Digits after a point are required, while digits before it are optional. "1", "1.5", ".5" and
	 * "-.5" match; "1." and "1e5" do not.
	 */
	public static final String FLOAT_REGEX = "-?(?:\\d+(?:\\.\\d+)?|\\.\\d+)";

	/**
	 * Regular expression that fully matches an integral value (positive or
	 * negative) or floating point value (positive or negative).
	 */
	public static final Pattern FLOAT_PATTERN = Pattern.compile(FLOAT_REGEX);

	/**
	 * Initializes a new, private instance of this type.
	 */
	private Patterns() {
		// Intentionally empty.
	}

	/**
	 * Transforms the UNIX Glob pattern into a regular expression pattern
	 * string.
	 * 
	 * @param glob The glob pattern to transform.
	 * @return A regular expression pattern string based on the provided Glob
	 *   expression.
	 */
	public static String fromGlob(String glob) {
		return fromGlob(glob, null);
	}

	/**
	 * Transforms the UNIX Glob-like or BSD-like pattern into a regular
	 * expression pattern string.
	 * 
	 * @param glob The pattern to transform.
	 * @param options An optional set of options to use to modify the transform
	 *   operation's behavior. If this parameter is {@code null}, then the
	 *   defaults are assumed.
	 * @return A regular expression pattern string based on the provided Glob
	 *   expression.
	 */
	public static String fromGlob(String glob, GlobOptions options) {
		// A null, empty or whitespace-only glob is returned unchanged, so null stays null and "  "
		// is not quoted.
		if (StringUtils.isBlank(glob)) {
			return glob;
		}

		// Null options fall back to the builder defaults.
		if (options == null) {
			options = GlobOptions.builder().build();
		}

		// The regex-driven scan is needed only for bracket sets; otherwise a plain character scan
		// handles * and ?.
		if (options.isCharacterSetMatched()) {
			return fromGlobPattern(glob, options);
		}

		return fromGlobFast(glob, options);
	}

	private static String fromGlobPattern(String glob, GlobOptions options) {
		// Create the globbing pattern.

		Pattern pattern = buildGlobPattern(options);
		Matcher matcher = pattern.matcher(glob);

		StringBuilder builder = new StringBuilder();

		int tailIndex = 0;

		while (matcher.find()) {
			// Text between the previous match and this one is quoted as a literal. With ? and sets
			// enabled, "a?[!x-z]*" becomes \Qa\E.[^x-z].*
			String head = glob.substring(tailIndex, matcher.start());

			if (!head.isEmpty()) {
				builder.append(Pattern.quote(head));
			}

			// A one-character match can only be * or ?; anything longer is a bracket set.
			if (matcher.end() - matcher.start() == 1) {
				if (glob.charAt(matcher.start()) == '*') {
					builder.append(".*");
				}
				else if (glob.charAt(matcher.start()) == '?' && options.isSingleCharacterMatched()) {
					builder.append(".");
				}
				else {
					// The scan pattern only matches symbols the options allow, so this branch acts
					// as a guard.
					throwUnexpectedMatch(matcher.group(0));
				}
			}
			else if (options.isCharacterSetMatched()) {
				buildCharacterGroup(matcher, builder);
			}
			else {
				throwUnexpectedMatch(matcher.group(0));
			}

			// Moving past the match keeps the next head slice from repeating text already
			// consumed.
			tailIndex = matcher.end();
		}

		// Add the final tail value.

		String tail = glob.substring(tailIndex);

		if (!tail.isEmpty()) {
			builder.append(Pattern.quote(tail));
		}

		return builder.toString();
	}

	private static Pattern buildGlobPattern(GlobOptions options) {
		StringBuilder builder = new StringBuilder();

		builder.append("\\*");

		if (options.isSingleCharacterMatched()) {
			builder.append("|\\?");
		}

		if (options.isCharacterSetMatched()) {
			// The range branch is tried first and covers only one from-to pair such as [a-c].
			// Anything else, e.g. [abc] or [a-cx], falls to values. The lazy .*? stops at the
			// first ], so a set cannot itself contain ].
			builder.append("|\\[(?<negated>!?)(?:(?<range>(?<from>.)-(?<to>.))|(?<values>.*?))\\]");
		}

		String p = builder.toString();
		return Pattern.compile(p);
	}

	private static void throwUnexpectedMatch(String value) {
		String message = "Unexpected match occurred: '" + value + "'.";
		throw new IllegalStateException(message);
	}

	private static void buildCharacterGroup(Matcher matcher, StringBuilder builder) {
		builder.append("[");

		String negatedGroup = matcher.group("negated");
		// When there is no '!', the negated group still takes part and yields an empty string, so
		// the emptiness test decides.
		boolean isNegated = negatedGroup != null && !negatedGroup.isEmpty();

		if (isNegated) {
			builder.append("^");
		}

		String range = matcher.group("range");

		if (range != null) {
			String from = matcher.group("from");
			String to = matcher.group("to");

			builder.append(from);
			builder.append("-");
			builder.append(to);
		}
		else {
			String values = matcher.group("values");
			builder.append(Pattern.quote(values));
		}

		builder.append("]");
	}

	private static String fromGlobFast(String glob, GlobOptions options) {
		// Scans for * alone, or for both * and ? when single-character matching is on; every other
		// character is literal.
		IntUnaryOperator indexOfFunction = getIndexOfFunction(glob, options);

		StringBuilder builder = new StringBuilder();

		int head = 0;

		while (head < glob.length()) {
			int index = indexOfFunction.applyAsInt(head);

			// If the result is less than 0, then there's no globs remaining.

			if (index < 0) {
				break;
			}

			// Quote the literal characters preceding the matched glob symbol.

			String tail = glob.substring(head, index);

			if (!tail.isEmpty()) {
				builder.append(Pattern.quote(tail));
			}

			char c = glob.charAt(index);

			if (c == '*') {
				builder.append(".*");
			}
			else if (c == '?' && options.isSingleCharacterMatched()) {
				builder.append(".");
			}
			else {
				// The scanners from getIndexOfFunction only stop on the symbols handled above, so
				// this branch acts as a guard.
				throwUnexpectedMatch(Character.toString(c));
			}

			// Resume just past the symbol; e.g. "a*b" gives \Qa\E.*\Qb\E
			head = index + 1;
		}

		String tail = glob.substring(head);

		if (!tail.isEmpty()) {
			builder.append(Pattern.quote(tail));
		}

		return builder.toString();
	}

	private static IntUnaryOperator getIndexOfFunction(String glob, GlobOptions options) {
		if (options.isSingleCharacterMatched()) {
			char[] from = new char[] { '*', '?' };
			// The lambda captures glob, so each returned function serves only that string.
			return index -> indexOfAny(glob, index, from);
		}

		return index -> glob.indexOf('*', index);
	}

	/**
	 * Linear scan from startIndex that returns the first position holding any of the symbols. It
	 * returns -1 when none occurs or when startIndex is at or past the end.
	 */
	private static int indexOfAny(String glob, int startIndex, char[] symbols) {
		for (int index = startIndex; index < glob.length(); index++) {
			char value = glob.charAt(index);

			for (int symbolIndex = 0; symbolIndex != symbols.length; symbolIndex++) {
				char symbol = symbols[symbolIndex];

				if (value == symbol) {
					return index;
				}
			}
		}

		return -1;
	}

}
