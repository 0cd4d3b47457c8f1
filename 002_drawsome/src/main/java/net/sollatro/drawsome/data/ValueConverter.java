package net.sollatro.drawsome.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.BigIntegerNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.DecimalNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.FloatNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ShortNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Period;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.OptionalLong;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.OptionalBoolean;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts values between common Java types and their preferred string
 * representations.
 */

public final class ValueConverter {
    /**
     * Maximum precision necessary to represent a 64-bit IEEE-754 double
     * precision floating point number.
     */

    public static final int MAXIMUM_FRACTION_DIGITS = 340;

    /**
     * Default number formatter.
     */

    @Nonnull
    private static final NumberFormat DEFAULT_NUMBER_FORMATTER =
        createNumberFormatter();

    /**
     * Four-digit year formatter.
     */

    @Nonnull
    public static final DateTimeFormatter YEAR_FORMATTER =
        new DateTimeFormatterBuilder()
            .appendValue(ChronoField.YEAR_OF_ERA, 4)
            .parseStrict()
            .toFormatter();

    /**
     * Four-digit year and two-digit month formatter.
     */

    @Nonnull
    public static final DateTimeFormatter YEAR_MONTH_FORMATTER =
        new DateTimeFormatterBuilder()
            .appendValue(ChronoField.YEAR_OF_ERA, 4)
            .appendLiteral('-')
            .appendValue(ChronoField.MONTH_OF_YEAR, 2)
            .parseStrict()
            .toFormatter();

    /**
     * January 1, 1960.
     */

    @Nonnull
    public static final OffsetDateTime SAS_EPOCH = OffsetDateTime.of(
        1960, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);

    /**
     * January 1, 1970.
     */

    @Nonnull
    public static final OffsetDateTime UNIX_EPOCH = OffsetDateTime.of(
        1970, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);

    /**
     * January 1, 1900.
     */

    @Nonnull
    public static final OffsetDateTime WIN_EXCEL_EPOCH = OffsetDateTime.of(
        1900, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);

    /**
     * January 1, 1904.
     */

    @Nonnull
    public static final OffsetDateTime MAC_EXCEL_EPOCH = OffsetDateTime.of(
        1904, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);

    /**
     * Literal representing a true boolean value.
     */

    @Nonnull
    private static final String DEFAULT_TRUE_LITERAL = Boolean.TRUE.toString();

    /**
     * Literal representing a false boolean value.
     */

    @Nonnull
    private static final String DEFAULT_FALSE_LITERAL =
        Boolean.FALSE.toString();

    /**
     * Cache of optimized converters.
     */

    @Nonnull
    private static final Map<Type, JsonNodeConverter> JSON_NODE_CONVERTERS =
        getJsonNodeConverters();

    /**
     * Provides an interface for retrieving a JSON node from a Java object.
     */

    @FunctionalInterface
    private interface JsonNodeConverter {
        /**
         * Converts the value into a JSON node.
         *
         * @param value The value to convert
         *
         * @param mapper The object mapper to use for serializing the value into
         *     the node.
         *
         * @return A node representing the value
         */

        @Nullable
        JsonNode convert(@Nonnull Object value, @Nonnull ObjectMapper mapper);
    }

    /**
     * Initializes the cache of optimized converters.
     *
     * @return The converters, keyed by the class of the value they convert
     */

    @Nonnull
    private static Map<Type, JsonNodeConverter> getJsonNodeConverters() {
        // The map is filled once during class initialization and only read afterward, so lookups
        // from several threads need no locking.
        final Map<Type, JsonNodeConverter> result = new HashMap<>();

        result.put(Double.class, (value, mapper) -> {
            return new DoubleNode((Double)value);
        });

        result.put(Integer.class, (value, mapper) -> {
            return new IntNode((Integer)value);
        });

        result.put(Long.class, (value, mapper) -> {
            return new LongNode((Long)value);
        });

        result.put(BigInteger.class, (value, mapper) -> {
            return new BigIntegerNode((BigInteger)value);
        });

        result.put(BigDecimal.class, (value, mapper) -> {
            return new DecimalNode((BigDecimal)value);
        });

        result.put(Short.class, (value, mapper) -> {
            return new ShortNode((Short)value);
        });

        // The Byte is widened to short and stored in a ShortNode.
        result.put(Byte.class, (value, mapper) -> {
            return new ShortNode((Byte)value);
        });

        result.put(Float.class, (value, mapper) -> {
            return new FloatNode((Float)value);
        });

        result.put(Boolean.class, (value, mapper) -> {
            if (value == Boolean.TRUE) {
                return BooleanNode.getTrue();
            }

            else {
                return BooleanNode.getFalse();
            }
        });

        result.put(String.class, (value, mapper) -> {
            // A String is parsed as JSON text rather than wrapped, so "123" becomes a numeric node
            // and "[1]" an array node. Only text that fails to parse becomes a text node.
            return getJsonNode((String)value, mapper);
        });

        return result;
    }

    /**
     * Creates a number formatter using the US locale with default parameters.
     *
     * @return A configured number formatter
     */

    @Nonnull
    public static NumberFormat createNumberFormatter() {
        return createNumberFormatter(Locale.US);
    }

    /**
     * Creates a number formatter with default parameters.
     *
     * @param locale The locale for which to create the formatter
     *
     * @return A configured number formatter
     */

    @Nonnull
    public static NumberFormat createNumberFormatter(@Nonnull Locale locale) {
        // The locale fixes the decimal separator. With Locale.US it is a period, which is what
        // getDouble and the other parsers here expect when reading these strings back.
        final NumberFormat result = NumberFormat.getNumberInstance(locale);

        // Grouping is off so the output can be read back by the parsers here: 1234.5 prints
        // "1234.5", not "1,234.5".
        result.setGroupingUsed(false);
        result.setRoundingMode(RoundingMode.HALF_UP);

        // One minimum integer digit makes 0.5 print as "0.5" rather than ".5".
        result.setMinimumIntegerDigits(1);
        result.setMinimumFractionDigits(0);
        // The number instance otherwise keeps three fraction digits, which would round 1.23456 to
        // "1.235". Raising the cap keeps every digit the double carries, and HALF_UP applies only
        // beyond that cap.
        result.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);

        return result;
    }

    /**
     * Prevent construction.
     */

    private ValueConverter() { }

    /**
     * Parses the integer (base 10).
     *
     * @param value The value from which to obtain an integer
     *
     * @return The parsed integer, or null on error
     */

    @Nullable
    public static Integer getInteger(@Nullable final Object value) {
        if ((value == null) || (value instanceof Integer)) {
            return (Integer)value;
        }

        else if (value instanceof Number) {
            // intValue follows Java narrowing: a Double 3.9 becomes 3, and a Long 4294967297 keeps
            // only its low 32 bits and becomes 1.
            return ((Number)value).intValue();
        }

        else {
            // Non-numbers go through toString and the decimal-rule string parser, so a String
            // "-7.0" yields -7 and " 7" yields null.
            return getInteger(value.toString());
        }
    }

    /**
     * Parses the integer (base 10), returning an optional.
     *
     * @param value The value from which to obtain an integer
     *
     * @return An optional indicating whether an integer parsed, and if so, the value
     */

    @Nonnull
    public static OptionalInt tryGetInteger(@Nullable final Object value) {
        final Integer parsedValue = getInteger(value);

        return
            (parsedValue == null)
                ? OptionalInt.empty()
                : OptionalInt.of(parsedValue);
    }

    /**
     * Parses the integer (base 10), or uses the default value. Note this is
     * <em>not</em> the same as {@link #getIntegerOrElse(String, int)}, which has
     * different parsing logic.
     *
     * @param value The value from which to obtain an integer
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed integer, or the default value on error
     */

    public static int getIntegerOrElse(
        @Nullable final Object value,
        final int defaultValue) {

        final Integer parsedValue = getInteger(value);

        return
            (parsedValue == null)
                ? defaultValue
                : parsedValue;
    }

    /**
     * Parses the integer from a string, applying rules that check that if
     * it's a decimal only decimal digits may follow (e.g. 5.6 won't parse as
     * an integer, but 5.0 <em>will</em> parse as an integer.
     *
     * @param value The string value
     *
     * @return The value, or null on error
     */

    @Nullable
    public static Integer getInteger(
        @Nullable final String value) {

        final String substring = getParseableIntegerSubstring(value);

        if (substring != null) {
            try {
                // Overflow is reported as NumberFormatException, so "2147483648" yields null, the
                // same as malformed text.
                return Integer.parseInt(substring);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return null;
    }

    /**
     * Parses the integer from a string, returning an optional, applying rules
     * that check that if it's a decimal only decimal digits may follow
     * (e.g. 5.6 won't parse as an integer, but 5.0 <em>will</em>
     * parse as an integer.
     *
     * @param value The string value
     *
     * @return An optional indicating whether an integer parsed, and if so, the value
     */

    @Nonnull
    public static OptionalInt tryGetInteger(@Nullable final String value) {
        final Integer parsedValue = getInteger(value);

        return
            (parsedValue == null)
                ? OptionalInt.empty()
                : OptionalInt.of(parsedValue);
    }

    /**
     * Parses the integer from a string, applying either Java's rules for
     * parsing an integer or one that checks that if it's a decimal only decimal
     * values may follow (e.g. 5.6 won't parse as an integer, but 5.0 <em>will</em>
     * parse as an integer.
     *
     * @param value The string value
     *
     * @param decimalRules Whether or not to apply decimal rules
     *
     * @return The value, or null on error
     */

    @Nullable
    public static Integer getInteger(
        @Nullable final String value,
        final boolean decimalRules) {

        if (decimalRules) {
            return getInteger(value);
        }

        if (value == null) {
            return null;
        }

        else {
            try {
                // Without decimal rules, Integer.parseInt decides alone: "+5" parses and "5.0"
                // does not, the reverse of the decimal-rule path.
                return Integer.parseInt(value);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return null;
    }

    /**
     * Parses the integer from a string, returning an optional, applying either Java's rules for
     * parsing an integer or one that checks that if it's a decimal only decimal
     * values may follow (e.g. 5.6 won't parse as an integer, but 5.0 <em>will</em>
     * parse as an integer.
     *
     * @param value The string value
     *
     * @param decimalRules Whether or not to apply decimal rules
     *
     * @return An optional indicating whether an integer parsed, and if so, the value
     */

    @Nonnull
    public static OptionalInt tryGetInteger(
        @Nullable final String value,
        final boolean decimalRules) {

        final Integer parsedValue = getInteger(value, decimalRules);

        return
            (parsedValue == null)
                ? OptionalInt.empty()
                : OptionalInt.of(parsedValue);
    }

    /**
     * Parses the integer, or uses the default value on error. This function is
     * distinct from {@link #getIntegerOrElse(Object, int)} in that
     * it has ad-hoc parsing logic that does not yield an <code>Integer</code>
     * but rather simply a primitive that's the default value on failure.
     *
     * @param value The value from which to obtain an integer
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed integer, or the default value on error
     */

    public static int getIntegerOrElse(
        @Nullable final String value,
        final int defaultValue) {

        // The substring rules match getInteger(String): "-7.0" gives -7, while "+7", "7." and " 7"
        // give the default.
        final String substring = getParseableIntegerSubstring(value);

        if (substring != null) {
            try {
                return Integer.parseInt(substring);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the integer, or uses the default value on error. This function is
     * distinct from {@link #getIntegerOrElse(Object, int)} in that
     * it has ad-hoc parsing logic that does not yield an <code>Integer</code>
     * but rather simply a primitive that's the default value on failure.
     *
     * @param value The value from which to obtain an integer
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @param decimalRules Whether or not to apply decimal rules
     *
     * @return The parsed integer, or the default value on error
     */

    public static int getIntegerOrElse(
        @Nullable final String value,
        final int defaultValue,
        final boolean decimalRules) {

        if (decimalRules) {
            return getIntegerOrElse(value, defaultValue);
        }

        if (value == null) {
            return defaultValue;
        }

        else {
            try {
                return Integer.parseInt(value);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the double, returning null on error.
     *
     * @param value The value from which to obtain a double
     *
     * @return The parsed double, or null on error
     */

    @Nullable
    public static Double getDouble(@Nullable final Object value) {
        if ((value == null) || (value instanceof Double)) {
            return (Double)value;
        }

        else if (value instanceof Number) {
            // doubleValue can lose low digits of a large Long: 9007199254740993 becomes
            // 9007199254740992.
            return ((Number)value).doubleValue();
        }

        else {
            final String string = value.toString();
            return getDouble(string);
        }
    }

    /**
     * Parses the double, or uses the default value on error.
     *
     * @param value The value from which to obtain a double
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed double, or the default value on error
     */

    public static double getDoubleOrElse(
        @Nullable final Object value,
        final double defaultValue) {

        final Double parsedValue = getDouble(value);

        return
            (parsedValue == null)
                ? defaultValue
                : parsedValue;
    }

    /**
     * Parses the double, returning an optional.
     *
     * @param value The value from which to obtain a double
     *
     * @return An optional indicating whether a double parsed, and if so, the value
     */

    @Nonnull
    public static OptionalDouble tryGetDouble(@Nullable final Object value) {
        final Double parsedValue = getDouble(value);

        return
            (parsedValue == null)
                ? OptionalDouble.empty()
                : OptionalDouble.of(parsedValue);
    }

    /**
     * Parses the double, returning null on error.
     *
     * @param value The value from which to obtain a double
     *
     * @return The parsed double, or null on error, including a null string
     */

    @Nullable
    public static Double getDouble(@Nullable final String value) {
        if (value != null) {
            try {
                // Double.parseDouble trims surrounding whitespace and accepts forms the integer
                // parsers here reject, such as " 1.5 ", "1e3", "NaN" and "Infinity".
                return Double.parseDouble(value);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return null;
    }

    /**
     * Parses the double, returning an optional.
     *
     * @param value The value from which to obtain a double
     *
     * @return An optional indicating whether a double parsed, and if so, the value
     */

    @Nonnull
    public static OptionalDouble tryGetDouble(@Nullable final String value) {
        final Double parsedValue = getDouble(value);

        return
            (parsedValue == null)
                ? OptionalDouble.empty()
                : OptionalDouble.of(parsedValue);
    }

    /**
     * Parses the double, or uses the default value on error.
     *
     * @param value The value from which to obtain a double
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed double, or the default value on error, including a null string
     */

    public static double getDoubleOrElse(
        @Nullable final String value,
        final double defaultValue) {

        if (value != null) {
            try {
                return Double.parseDouble(value);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the boolean value from an object, returning null on error.
     *
     * @param value The object value
     *
     * @return true/false for true/false, or null on error
     */

    @Nullable
    public static Boolean getBoolean(@Nullable final Object value) {
        if ((value == null) || (value instanceof Boolean)) {
            return (Boolean)value;
        }

        else if (value instanceof Number) {
            // The number is narrowed with intValue before the zero test, so 0.5 yields false and 2
            // yields true. A String "1" goes through the literal match instead and yields null.
            return ((Number)value).intValue() != 0;
        }

        else {
            final String string = value.toString();
            return getBoolean(string);
        }
    }

    /**
     * Parses the boolean value from an object, returning an optional.
     *
     * @param value The object value
     *
     * @return The optional boolean value
     */

    @Nonnull
    public static OptionalBoolean tryGetBoolean(@Nullable final Object value) {
        final Boolean parsedValue = getBoolean(value);

        return OptionalBoolean.ofNullable(parsedValue);
    }

    /**
     * Parses the boolean value from an object, or uses the default value on error.
     *
     * @param value The value from which to obtain a boolean
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed boolean, or the default value on error
     */

    public static boolean getBooleanOrElse(
        @Nullable final Object value,
        final boolean defaultValue) {

        final Boolean parsedValue = getBoolean(value);

        return
            (parsedValue == null)
                ? defaultValue
                : parsedValue;
    }

    /**
     * Parses the case-insensitive variant of the literals "true" and "false"
     * from a string, returning null on error.
     *
     * @param value The string value
     *
     * @return true/false for true/false, or null on error
     */

    @Nullable
    public static Boolean getBoolean(@Nullable final String value) {
        // With the default literals, only "true" and "false" in any letter case match. "yes", "1"
        // and " true" all yield null.
        return getBoolean(
            value,
            DEFAULT_TRUE_LITERAL,
            DEFAULT_FALSE_LITERAL,
            false);
    }

    /**
     * Parses the case-insensitive variant of the literals "true" and "false"
     * from a string, returning an optional.
     *
     * @param value The string value
     *
     * @return An optional indicating whether an boolean parsed, and if so, the value
     */

    @Nonnull
    public static OptionalBoolean tryGetBoolean(@Nullable final String value) {
        final Boolean parsedValue = getBoolean(value);

        return OptionalBoolean.ofNullable(parsedValue);
    }

    /**
     * Parses the case-insensitive variant of the literals "true" and "false"
     * from a string, or uses the default value on error. Note this is
     * <em>not</em> the same as {@link #getBooleanOrElse(Object, boolean)},
     * which has different parsing logic.
     *
     * @param value The value from which to obtain a boolean
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return true/false, or defaultValue on error
     */

    public static boolean getBooleanOrElse(
        @Nullable final String value,
        final boolean defaultValue) {

        return getBooleanOrElse(
            value,
            defaultValue,
            DEFAULT_TRUE_LITERAL,
            DEFAULT_FALSE_LITERAL,
            false);
    }

    /**
     * Parses boolean values from a string, returning null on error.
     *
     * @param value The string value
     *
     * @param trueString String value matching TRUE
     *
     * @param falseString String value matching FALSE
     *
     * @return true/false for true/false/unknown, or null on error
     */

    @Nullable
    public static Boolean getBoolean(@Nullable final String value,
                                     @Nullable final String trueString,
                                     @Nullable final String falseString) {

        return getBoolean(value, trueString, falseString, false);
    }

    /**
     * Parses boolean values from a string, returning an optional.
     *
     * @param value The string value
     *
     * @param trueString String value matching TRUE
     *
     * @param falseString String value matching FALSE
     *
     * @return An optional indicating whether a boolean parsed, and if so, the value
     */

    @Nonnull
    public static OptionalBoolean tryGetBoolean(
        @Nullable final String value,
        @Nullable final String trueString,
        @Nullable final String falseString) {

        final Boolean parsedValue = getBoolean(value, trueString, falseString);

        return OptionalBoolean.ofNullable(parsedValue);
    }

    /**
     * Parses boolean values from a string, or uses the default value on error.
     *
     * @param value The value from which to obtain a boolean
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @param trueString String value matching TRUE
     *
     * @param falseString String value matching FALSE
     *
     * @return true/false/unknown, or defaultValue on error
     */

    public static boolean getBooleanOrElse(
        @Nullable final String value,
        final boolean defaultValue,
        @Nullable final String trueString,
        @Nullable final String falseString) {

        return getBooleanOrElse(
            value,
            defaultValue,
            trueString,
            falseString,
            false);
    }

    /**
     * Parses boolean values, that are optionally case-sensitive, from a string,
     * returning null on error.
     *
     * @param value The string value
     *
     * @param trueString String value matching TRUE
     *
     * @param falseString String value matching FALSE
     *
     * @param caseSensitive Indicates whether the strings are case-sensitive
     *
     * @return true/false for true/false/unknown, or null on error
     */

    @Nullable
    public static Boolean getBoolean(
        @Nullable final String value,
        @Nullable final String trueString,
        @Nullable final String falseString,
        final boolean caseSensitive) {

        if (caseSensitive) {
            // Objects.equals treats two nulls as equal, so a null value matches a null trueString
            // and yields TRUE. If both literals are equal, true wins because it is tested first.
            if (Objects.equals(value, trueString)) {
                return Boolean.TRUE;
            }

            else if (Objects.equals(value, falseString)) {
                return Boolean.FALSE;
            }

            else {
                return null;
            }
        }

        else {
            // StringUtils.equalsIgnoreCase is null-safe in the same way. With the default
            // literals, a null value matches neither and yields null.
            if (StringUtils.equalsIgnoreCase(value, trueString)) {
                return Boolean.TRUE;
            }

            else if (StringUtils.equalsIgnoreCase(value, falseString)) {
                return Boolean.FALSE;
            }

            else {
                return null;
            }
        }
    }

    /**
     * Parses boolean values, that are optionally case-sensitive, from a string,
     * returning an optional.
     *
     * @param value The string value
     *
     * @param trueString String value matching TRUE
     *
     * @param falseString String value matching FALSE
     *
     * @param caseSensitive Indicates whether the strings are case-sensitive
     *
     * @return An optional indicating whether a boolean parsed, and if so, the value
     */

    @Nonnull
    public static OptionalBoolean tryGetBoolean(
        @Nullable final String value,
        @Nullable final String trueString,
        @Nullable final String falseString,
        final boolean caseSensitive) {

        final Boolean parsedValue =
            getBoolean(value, trueString, falseString, caseSensitive);

        return OptionalBoolean.ofNullable(parsedValue);
    }

    /**
     * Parses boolean values, that are optionally case-sensitive, from a string,
     * or uses the default value on error.
     *
     * @param value The value from which to obtain a boolean
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @param trueString String value matching TRUE
     *
     * @param falseString String value matching FALSE
     *
     * @param caseSensitive Indicates whether the strings are case-sensitive
     *
     * @return true/false/unknown, or the default value on error
     */

    public static boolean getBooleanOrElse(
        @Nullable final String value,
        final boolean defaultValue,
        @Nullable final String trueString,
        @Nullable final String falseString,
        final boolean caseSensitive) {

        if (caseSensitive) {
            // Matching follows getBoolean: a null value equal to a null trueString returns true,
            // and true is tested before false.
            if (Objects.equals(value, trueString)) {
                return true;
            }

            else if (Objects.equals(value, falseString)) {
                return false;
            }

            else {
                return defaultValue;
            }
        }

        else {
            if (StringUtils.equalsIgnoreCase(value, trueString)) {
                return true;
            }

            else if (StringUtils.equalsIgnoreCase(value, falseString)) {
                return false;
            }

            else {
                return defaultValue;
            }
        }
    }

    /**
     * Parses the long, returning null on error.
     *
     * @param value The value from which to obtain a long
     *
     * @return The parsed long, or null on error, including a null string
     */

    @Nullable
    public static Long getLong(@Nullable final Object value) {
        if ((value == null) || (value instanceof Long)) {
            return (Long)value;
        }

        else if (value instanceof Number) {
            // longValue truncates a fraction, so a Double 3.9 becomes 3. A Double beyond the long
            // range saturates at Long.MAX_VALUE or Long.MIN_VALUE.
            return ((Number)value).longValue();
        }

        else {
            final String string = value.toString();
            return getLong(string);
        }
    }

    /**
     * Parses the long, or uses the default value on error.
     *
     * @param value The value from which to obtain a long
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed long, or the default value on error
     */

    public static long getLongOrElse(
        @Nullable final Object value,
        final long defaultValue) {

        final Long parsedValue = getLong(value);

        return
            (parsedValue == null)
                ? defaultValue
                : parsedValue;
    }

    /**
     * Parses the long, returning an optional.
     *
     * @param value The value from which to obtain an long
     *
     * @return An optional indicating whether a long parsed, and if so, the value
     */

    @Nonnull
    public static OptionalLong tryGetLong(@Nullable final Object value) {
        final Long parsedValue = getLong(value);

        return
            (parsedValue == null)
                ? OptionalLong.empty()
                : OptionalLong.of(parsedValue);
    }

    /**
     * Parses the long digits from a string, returning null on error.
     *
     * @param value The string value
     *
     * @return The value, or null on error
     */

    @Nullable
    public static Long getLong(@Nullable final String value) {
        // These are the same substring rules as the integer parser but with the long range, so
        // "-9999999999.0" gives -9999999999.
        final String substring = getParseableIntegerSubstring(value);

        if (substring != null) {
            try {
                return Long.parseLong(substring);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return null;
    }

    /**
     * Parses the long digits from a string, returning an optional.
     *
     * @param value The string value
     *
     * @return An optional indicating whether an long parsed, and if so, the value
     */

    @Nonnull
    public static OptionalLong tryGetLong(@Nullable final String value) {
        final Long parsedValue = getLong(value);

        return
            (parsedValue == null)
                ? OptionalLong.empty()
                : OptionalLong.of(parsedValue);
    }

    /**
     * Parses the long digits from a string, applying either Java's rules for
     * parsing an long or one that checks that if it's a decimal only decimal
     * values may follow (e.g. 5.6 won't parse as an long, but 5.0 <em>will</em>
     * parse as an long.
     *
     * @param value The string value
     *
     * @param decimalRules Whether or not to apply decimal rules
     *
     * @return The value, or null on error
     */

    @Nullable
    public static Long getLong(
        @Nullable final String value,
        final boolean decimalRules) {

        if (decimalRules) {
            return getLong(value);
        }

        if (value == null) {
            return null;
        }

        else {
            try {
                // Long.parseLong accepts a leading plus and rejects any period, unlike the
                // decimal-rule path.
                return Long.parseLong(value);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return null;
    }

    /**
     * Parses the long digits from a string, returning an optional, applying either Java's rules for
     * parsing an long or one that checks that if it's a decimal only decimal
     * values may follow (e.g. 5.6 won't parse as an long, but 5.0 <em>will</em>
     * parse as an long.
     *
     * @param value The string value
     *
     * @param decimalRules Whether or not to apply decimal rules
     *
     * @return An optional indicating whether an long parsed, and if so, the value
     */

    @Nonnull
    public static OptionalLong tryGetLong(@Nullable final String value, final boolean decimalRules) {
        final Long parsedValue = getLong(value, decimalRules);

        return
            (parsedValue == null)
                ? OptionalLong.empty()
                : OptionalLong.of(parsedValue);
    }

    /**
     * Parses the long digits from a string, or uses the default value on error.
     *
     * @param value The value from which to obtain a long
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed long, or the default value on error
     */

    public static long getLongOrElse(
        @Nullable final String value,
        final long defaultValue) {

        final String substring = getParseableIntegerSubstring(value);

        if (substring != null) {
            try {
                return Long.parseLong(substring);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the long digits from a string, or uses the default value on error.
     *
     * @param value The value from which to obtain a long
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @param decimalRules Whether or not to apply decimal rules
     *
     * @return The parsed long, or the default value on error
     */

    public static long getLongOrElse(
        @Nullable final String value,
        final long defaultValue,
        final boolean decimalRules) {

        if (decimalRules) {
            return getLongOrElse(value, defaultValue);
        }

        if (value == null) {
            return defaultValue;
        }

        else {
            try {
                return Long.parseLong(value);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the big integer from an object, returning null on error.
     *
     * @param value The object value
     *
     * @return The parsed BigInteger, or null on error, including a blank string
     */

    @Nullable
    public static BigInteger getBigInteger(@Nullable final Object value) {
        return getBigIntegerOrElse(value, null);
    }

    /**
     * Parses the big integer from an object, or uses the default value on
     * error.
     *
     * @param value The value from which to obtain a BigInteger
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed BigInteger, or the default value on error
     */

    @Nullable
    public static BigInteger getBigIntegerOrElse(
        @Nullable final Object value,
        @Nullable final BigInteger defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        if (value instanceof BigInteger) {
            return (BigInteger)value;
        }

        else if (value instanceof Number) {
            // Any Number that is not already a BigInteger goes through longValue. A Double 3.9
            // becomes 3 and a BigDecimal loses its fraction; values outside the long range come
            // back as whatever longValue returns for them.
            return BigInteger.valueOf(((Number)value).longValue());
        }

        else {
            final String string = value.toString();
            return getBigIntegerOrElse(string, defaultValue);
        }
    }

    /**
     * Parses the big integer digits from a string, returning null on error.
     *
     * @param value The string value
     *
     * @return The parsed BigInteger, or null on error, including a blank string
     */

    @Nullable
    public static BigInteger getBigInteger(@Nullable final String value) {
        return getBigIntegerOrElse(value, null);
    }

    /**
     * Parses the big integer digits from a string, applying either Java's
     * rules for parsing an integer or one that checks that if it's a
     * decimal only decimal values may follow (e.g. 5.6 won't parse as an
     * integer, but 5.0 will parse as an integer.
     *
     * @param value The string value
     *
     * @param decimalRules Whether or not to apply decimal rules
     *
     * @return The value, or null on error
     */

    @Nullable
    public static BigInteger getBigInteger(
        @Nullable final String value,
        final boolean decimalRules) {

        if (decimalRules) {
            return getBigInteger(value);
        }

        if (value == null) {
            return null;
        }

        else {
            try {
                // The BigInteger constructor also accepts a leading plus sign and rejects any
                // period.
                return new BigInteger(value);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return null;
    }

    /**
     * Parses the big integer digits from a string, or uses the default
     * value on error.
     *
     * @param value The value from which to obtain an integer
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed integer, or the default value on error
     */

    @Nullable
    public static BigInteger getBigIntegerOrElse(
        @Nullable final String value,
        @Nullable final BigInteger defaultValue) {

        // There is no range limit here, so any number of integer digits parses; "-0.5" reduces to
        // "-0" and yields zero.
        final String substring = getParseableIntegerSubstring(value);

        if (substring != null) {
            try {
                return new BigInteger(substring);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the big integer digits from a string, applying either Java's
     * rules for parsing a big integer or one that checks that if it's a decimal
     * only decimal values may follow (e.g. 5.6 won't parse as a big integer,
     * but 5.0 <em>will</em> parse as a big integer.
     *
     * @param value The value from which to obtain a big integer
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @param decimalRules Whether or not to apply decimal rules
     *
     * @return The parsed big integer, or the default value
     */

    @Nullable
    public static BigInteger getBigIntegerOrElse(
        @Nullable final String value,
        @Nullable final BigInteger defaultValue,
        final boolean decimalRules) {

        if (decimalRules) {
            return getBigIntegerOrElse(value, defaultValue);
        }

        if (value == null) {
            return defaultValue;
        }

        else {
            try {
                return new BigInteger(value);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the big decimal from an object, returning null on error.
     *
     * @param value The object value
     *
     * @return The parsed BigDecimal, or null on error, including a blank string
     */

    @Nullable
    public static BigDecimal getBigDecimal(@Nullable final Object value) {
        return getBigDecimalOrElse(value, null);
    }

    /**
     * Parses the big decimal from an object, or uses the default value on
     * error.
     *
     * @param value The value from which to obtain a BigDecimal
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed BigDecimal, or the default value on error
     */

    @Nullable
    public static BigDecimal getBigDecimalOrElse(
        @Nullable final Object value,
        @Nullable final BigDecimal defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        if (value instanceof BigDecimal) {
            return (BigDecimal)value;
        }

        else if (value instanceof BigInteger) {
            // The conversion is exact, with scale 0.
            return new BigDecimal((BigInteger)value);
        }

        else if ((value instanceof Double) || (value instanceof Float)) {
            // BigDecimal.valueOf goes through Double.toString, so a Double 0.1 becomes exactly
            // 0.1. A Float is widened to double first, so 0.1f becomes 0.10000000149011612.
            return BigDecimal.valueOf(((Number)value).doubleValue());
        }

        else if (value instanceof Number) {
            // Every other Number, including Integer, Long, Short, Byte and custom subclasses, is
            // read through longValue, so any fractional part is dropped.
            return BigDecimal.valueOf(((Number)value).longValue());
        }

        else {
            final String string = value.toString();
            return getBigDecimalOrElse(string, defaultValue);
        }
    }

    /**
     * Parses the big decimal digits from a string, returning null on error.
     *
     * @param value The string value
     *
     * @return The parsed BigDecimal, or null on error, including a blank string
     */

    @Nullable
    public static BigDecimal getBigDecimal(@Nullable final String value) {
        return getBigDecimalOrElse(value, null);
    }

    /**
     * Parses the big decimal from a string, or uses the default value on
     * error.
     *
     * @param value The value from which to obtain a BigDecimal
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed BigDecimal, or the default value on error, including null/blank
     */

    @Nullable
    public static BigDecimal getBigDecimalOrElse(
        @Nullable final String value,
        @Nullable final BigDecimal defaultValue) {

        // Strings that pass the precheck can still be malformed, such as "1.e" or "e.5". The
        // constructor's exception is therefore still caught and mapped to the default.
        if (isProbablyDecimal(value)) {
            try {
                // big decimal intentionally in constructor for precision

                return new BigDecimal(value);
            }

            catch (final NumberFormatException ignore) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the year from an object, returning null on error.
     *
     * @param value The object value
     *
     * @return The parsed year, or null on error, including a blank string
     */

    @Nullable
    public static Year getYear(@Nullable final Object value) {
        return getYearOrElse(value, null);
    }

    /**
     * Parses the year from an object, or uses the default value on error.
     *
     * @param value The value from which to obtain a year
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed year, or the default value on error
     */

    @Nullable
    public static Year getYearOrElse(
        @Nullable final Object value,
        @Nullable final Year defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        if (value instanceof Year) {
            return (Year)value;
        }

        if (value instanceof Number) {
            final int number = ((Number)value).intValue();

            // A year of era must be at least 1, so zero and negative numbers give the default.
            if (ChronoField.YEAR_OF_ERA.range().isValidIntValue(number)) {
                return Year.of(number);
            }

            else {
                return defaultValue;
            }
        }

        else {
            final String string = value.toString();
            return getYearOrElse(string, defaultValue);
        }
    }

    /**
     * Parses year digits from a string, returning null on error.
     *
     * @param value The string value
     *
     * @return The parsed Year, or null on error, including a blank string
     */

    @Nullable
    public static Year getYear(@Nullable final String value) {
        return getYearOrElse(value, null);
    }

    /**
     * Parses the year from a string, or uses the default
     * value on error.
     *
     * @param value The value from which to obtain a year
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed year, or the default value on error, including null/blank
     */

    @Nullable
    public static Year getYearOrElse(
        @Nullable final String value,
        @Nullable final Year defaultValue) {

        if (value != null) {
            try {
                // The formatter requires exactly four digits with strict parsing, so "999" and
                // "12345" fail and yield the default, while "0999" parses.
                return Year.parse(value, YEAR_FORMATTER);
            }

            catch (final DateTimeParseException exception) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the year and month from an object, returning null on error.
     *
     * @param value The object value
     *
     * @return The parsed year/month, or null on error, including a blank string
     */

    @Nullable
    public static YearMonth getYearMonth(@Nullable final Object value) {
        return getYearMonthOrElse(value, null);
    }

    /**
     * Parses the year/month from an object, or uses the default value on error.
     *
     * @param value The value from which to obtain a year/month
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed year/month, or the default value on error
     */

    @Nullable
    public static YearMonth getYearMonthOrElse(
        @Nullable final Object value,
        @Nullable final YearMonth defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        if (value instanceof YearMonth) {
            return (YearMonth)value;
        }

        if (value instanceof Number) {
            final int yearMonth = ((Number)value).intValue();

            // The number is read as year followed by a two-digit month: 123405 splits into year
            // 1234 and month 5.
            final int year = yearMonth / 100;
            final int month = yearMonth % 100;

            // A month outside 1 to 12, or a year below 1, gives the default. Both 123413 and 5,
            // whose year part is 0, do.
            if (ChronoField.YEAR_OF_ERA.range().isValidIntValue(year) &&
                ChronoField.MONTH_OF_YEAR.range().isValidIntValue(month)) {

                return YearMonth.of(year, month);
            }

            else {
                return defaultValue;
            }
        }

        else {
            final String string = value.toString();
            return getYearMonthOrElse(string, defaultValue);
        }
    }

    /**
     * Parses year/month digits from a string, returning null on error.
     *
     * @param value The string value
     *
     * @return The parsed YearMonth, or null on error, including a blank string
     */

    @Nullable
    public static YearMonth getYearMonth(@Nullable final String value) {
        return getYearMonthOrElse(value, null);
    }

    /**
     * Parses the year and month from a string, or uses the default
     * value on error.
     *
     * @param value The value from which to obtain a year/month
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed year/month, or the default value on error, including null/blank
     */

    @Nullable
    public static YearMonth getYearMonthOrElse(
        @Nullable final String value,
        @Nullable final YearMonth defaultValue) {

        if (value != null) {
            try {
                // The text must be a four-digit year, a hyphen and a two-digit month, such as
                // "1234-05". Both "1234-5" and "123405" fail.
                return YearMonth.parse(value, YEAR_MONTH_FORMATTER);
            }

            catch (final DateTimeParseException exception) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the local date from an object, returning null on error.
     *
     * @param value The object value
     *
     * @return The parsed local date, or null on error, including a blank string
     */

    @Nullable
    public static LocalDate getLocalDate(@Nullable final Object value) {
        return getLocalDateOrElse(value, null);
    }

    /**
     * Parses the local date from an object, or uses the default value on error.
     *
     * @param value The value from which to obtain a local date
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed local date, or the default value on error
     */

    @Nullable
    public static LocalDate getLocalDateOrElse(
        @Nullable final Object value,
        @Nullable final LocalDate defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        if (value instanceof LocalDate) {
            return (LocalDate)value;
        }

        else {
            // Any other object goes through toString, which must be a plain ISO local date. A
            // LocalDateTime prints with a time part and therefore yields the default.
            final String string = value.toString();
            return getLocalDateOrElse(string, defaultValue);
        }
    }

    /**
     * Parses the local date digits from a string, returning null on error.
     *
     * @param value The string value
     *
     * @return The parsed LocalDate, or null on error, including a blank string
     */

    @Nullable
    public static LocalDate getLocalDate(@Nullable final String value) {
        return getLocalDateOrElse(value, null);
    }

    /**
     * Parses the local date from a string, or uses the default value on error.
     *
     * @param value The value from which to obtain a local date
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed local date, or the default value on error, including null/blank
     */

    @Nullable
    public static LocalDate getLocalDateOrElse(
        @Nullable final String value,
        @Nullable final LocalDate defaultValue) {

        if (value != null) {
            try {
                // Only the "yyyy-MM-dd" form is accepted, such as "1234-05-06". Trailing text such
                // as a time or offset fails the parse.
                return LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE);
            }

            catch (final DateTimeParseException exception) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the offset time from an object, returning null on error. Note that
     * a local time without an offset will be assumed to be UTC.
     *
     * @param value The object value
     *
     * @return The parsed offset time, or null on error, including a blank string
     */

    @Nullable
    public static OffsetTime getOffsetTime(@Nullable final Object value) {
        return getOffsetTimeOrElse(value, null);
    }

    /**
     * Parses the offset time from an object, or uses the default value on
     * error. Note that a local time without an offset will be assumed to be UTC.
     *
     * @param value The value from which to obtain a offset time
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed offset time, or the default value on error
     */

    @Nullable
    public static OffsetTime getOffsetTimeOrElse(
        @Nullable final Object value,
        @Nullable final OffsetTime defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        if (value instanceof OffsetTime) {
            return (OffsetTime)value;
        }

        if (value instanceof LocalTime) {
            // A LocalTime carries no offset and is taken as UTC, matching the string parser.
            return ((LocalTime)value).atOffset(ZoneOffset.UTC);
        }

        else {
            final String string = value.toString();
            return getOffsetTimeOrElse(string, defaultValue);
        }
    }

    /**
     * Parses the offset time digits from a string, returning null on error.
     * Note that a local time without an offset will be assumed to be UTC.
     *
     * @param value The string value
     *
     * @return The parsed OffsetTime, or null on error, including any string that cannot be parsed
     */

    @Nullable
    public static OffsetTime getOffsetTime(@Nullable final String value) {
        return getOffsetTimeOrElse(value, null);
    }

    /**
     * Parses the offset time from a string, or uses the default value on
     * error. Note that a local time without an offset will be assumed to be UTC.
     *
     * @param value The value from which to obtain a offset time
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed offset time, or the default value on error, including null/blank
     */

    @Nullable
    public static OffsetTime getOffsetTimeOrElse(
        @Nullable final String value,
        @Nullable final OffsetTime defaultValue) {

        if (value != null) {
            try {
                // OffsetTime::from is listed first so text carrying an offset keeps it.
                // LocalTime::from would also succeed on that text and drop the offset.
                final TemporalAccessor temporal = DateTimeFormatter.ISO_TIME.parseBest(
                    value, OffsetTime::from, LocalTime::from);

                if (temporal instanceof OffsetTime) {
                    return (OffsetTime)temporal;
                }

                if (temporal instanceof LocalTime) {
                    // Text with no offset is pinned to UTC, so "10:00" becomes 10:00Z.
                    return ((LocalTime)temporal).atOffset(ZoneOffset.UTC);
                }
            }

            catch (final DateTimeParseException exception) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the local time from an object, returning null on error. Note that
     * a local time can be obtained even if there is an offset, but the offset
     * will be disregarded.
     *
     * @param value The object value
     *
     * @return The parsed local time, or null on error, including a blank string
     */

    @Nullable
    public static LocalTime getLocalTime(@Nullable final Object value) {
        return getLocalTimeOrElse(value, null);
    }

    /**
     * Parses the local time from an object, or uses the default value on
     * error. Note a local time can be obtained even if there is an offset, but
     * the offset will be disregarded.
     *
     * @param value The value from which to obtain a local time
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed local time, or the default value on error
     */

    @Nullable
    public static LocalTime getLocalTimeOrElse(
        @Nullable final Object value,
        @Nullable final LocalTime defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        if (value instanceof LocalTime) {
            return (LocalTime)value;
        }

        if (value instanceof OffsetTime) {
            // toLocalTime keeps the wall-clock time and drops the offset.
            return ((OffsetTime)value).toLocalTime();
        }

        else {
            final String string = value.toString();
            return getLocalTimeOrElse(string, defaultValue);
        }
    }

    /**
     * Parses the local time digits from a string, returning null on error.
     * Note that a local time can be obtained even if there is an offset, but
     * the offset will be disregarded.
     *
     * @param value The string value
     *
     * @return The parsed LocalTime, or null on error, including any string that cannot be parsed
     */

    @Nullable
    public static LocalTime getLocalTime(@Nullable final String value) {
        return getLocalTimeOrElse(value, null);
    }

    /**
     * Parses the local time from a string, or uses the default value on
     * error. Note that a local time can be obtained, even if there is an offset, but the offset
     * will be disregarded.
     *
     * @param value The value from which to obtain a local time
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed local time, or the default value on error, including null/blank
     */

    @Nullable
    public static LocalTime getLocalTimeOrElse(
        @Nullable final String value,
        @Nullable final LocalTime defaultValue) {

        if (value != null) {
            try {
                final TemporalAccessor temporal = DateTimeFormatter.ISO_TIME.parseBest(
                    value, OffsetTime::from, LocalTime::from);

                if (temporal instanceof OffsetTime) {
                    // The offset is discarded without adjusting the clock time, so "10:00+02:00"
                    // yields 10:00.
                    return ((OffsetTime)temporal).toLocalTime();
                }

                if (temporal instanceof LocalTime) {
                    return ((LocalTime)temporal);
                }
            }

            catch (final DateTimeParseException exception) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the offset date and time from an object, returning null on error.
     * Note that a local date and time without an offset will be assumed to be UTC.
     *
     * @param value The object value
     *
     * @return The parsed offset date time, or null on error, including a blank string
     */

    @Nullable
    public static OffsetDateTime getOffsetDateTime(@Nullable final Object value) {
        return getOffsetDateTimeOrElse(value, null);
    }

    /**
     * Parses the offset date and time from an object, or uses the default
     * value on error. Note that a local date and time without an offset will be assumed to be UTC.
     *
     * @param value The value from which to obtain a offset date and time
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed offset date and time, or the default value on error
     */

    @Nullable
    public static OffsetDateTime getOffsetDateTimeOrElse(
        @Nullable final Object value,
        @Nullable final OffsetDateTime defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        if (value instanceof OffsetDateTime) {
            return (OffsetDateTime)value;
        }

        if (value instanceof LocalDateTime) {
            // A LocalDateTime carries no offset and is taken as UTC, matching the string parser.
            return ((LocalDateTime)value).atOffset(ZoneOffset.UTC);
        }

        else {
            final String string = value.toString();
            return getOffsetDateTimeOrElse(string, defaultValue);
        }
    }

    /**
     * Parses the offset date and time digits from a string, returning null on
     * error. Note that a local date and time without an offset will be assumed
     * to be UTC.
     *
     * @param value The string value
     *
     * @return The parsed OffsetDateTime, or null on error, including any string that cannot be parsed
     */

    @Nullable
    public static OffsetDateTime getOffsetDateTime(@Nullable final String value) {
        return getOffsetDateTimeOrElse(value, null);
    }

    /**
     * Parses the offset date and time from a string, or uses the default value
     * on error. Note that a local date and time without an offset will be assumed
     * to be UTC.
     *
     * @param value The value from which to obtain an offset date and time
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed offset date and time, or the default value on error, including null/blank
     */

    @Nullable
    public static OffsetDateTime getOffsetDateTimeOrElse(
        @Nullable final String value,
        @Nullable final OffsetDateTime defaultValue) {

        if (value != null) {
            try {
                // The offset query is listed first for the same reason as in the time parser.
                // ISO_DATE_TIME requires a time, so a bare date such as "1234-05-06" fails and
                // yields the default.
                final TemporalAccessor temporal = DateTimeFormatter.ISO_DATE_TIME.parseBest(
                    value, OffsetDateTime::from, LocalDateTime::from);

                if (temporal instanceof OffsetDateTime) {
                    return (OffsetDateTime)temporal;
                }

                if (temporal instanceof LocalDateTime) {
                    // Text with no offset is pinned to UTC, as in the object overload.
                    return ((LocalDateTime)temporal).atOffset(ZoneOffset.UTC);
                }
            }

            catch (final DateTimeParseException exception) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the local date and time from an object, returning null on error.
     * Note that a time but without any date information (not just an offset)
     * will not parse.
     *
     * @param value The object value
     *
     * @return The parsed local date time, or null on error, including a blank string
     */

    @Nullable
    public static LocalDateTime getLocalDateTime(@Nullable final Object value) {
        return getLocalDateTimeOrElse(value, null);
    }

    /**
     * Parses the local date and time from an object, or uses the default value
     * on error.
     *
     * @param value The value from which to obtain a local date and time
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed local date and time, or the default value on error
     */

    @Nullable
    public static LocalDateTime getLocalDateTimeOrElse(
        @Nullable final Object value,
        @Nullable final LocalDateTime defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        if (value instanceof LocalDateTime) {
            return (LocalDateTime)value;
        }

        if (value instanceof OffsetDateTime) {
            // toLocalDateTime keeps the wall-clock date and time and drops the offset.
            return ((OffsetDateTime)value).toLocalDateTime();
        }

        else {
            final String string = value.toString();
            return getLocalDateTimeOrElse(string, defaultValue);
        }
    }

    /**
     * Parses the local date and time digits from a string, returning null on
     * error. Note that a time but without any date information (not just an offset)
     * will not parse.
     *
     * @param value The string value
     *
     * @return The parsed LocalDateTime, or null on error, including any string that cannot be parsed
     */

    @Nullable
    public static LocalDateTime getLocalDateTime(@Nullable final String value) {
        return getLocalDateTimeOrElse(value, null);
    }

    /**
     * Parses the local date and time from a string, or uses the default value on
     * error. Note that a time but without any date information (not just an offset)
     * will not parse.
     *
     * @param value The value from which to obtain a local date and time
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed local date and time, or the default value on error, including null/blank
     */

    @Nullable
    public static LocalDateTime getLocalDateTimeOrElse(
        @Nullable final String value,
        @Nullable final LocalDateTime defaultValue) {

        if (value != null) {
            try {
                final TemporalAccessor temporal = DateTimeFormatter.ISO_DATE_TIME.parseBest(
                    value, OffsetDateTime::from, LocalDateTime::from);

                if (temporal instanceof OffsetDateTime) {
                    // The offset is dropped without conversion, so "1234-05-06T10:00+02:00" yields
                    // 10:00 on that date, not 08:00.
                    return ((OffsetDateTime)temporal).toLocalDateTime();
                }

                if (temporal instanceof LocalDateTime) {
                    return ((LocalDateTime)temporal);
                }
            }

            catch (final DateTimeParseException exception) {
            }
        }

        return defaultValue;
    }

    /**
     * Parses the period from an object, returning null on error.
     *
     * @param value The object value
     *
     * @return The parsed period, or null on error, including a blank string
     */

    @Nullable
    public static Period getPeriod(@Nullable final Object value) {
        return getPeriodOrElse(value, null);
    }

    /**
     * Parses the period from an object, or uses the default value on
     * error.
     *
     * @param value The value from which to obtain a period
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed period, or the default value on error
     */

    @Nullable
    public static Period getPeriodOrElse(
        @Nullable final Object value,
        @Nullable final Period defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        if (value instanceof Period) {
            return (Period)value;
        }

        else {
            // Other objects go through toString, so only text in ISO period form such as "P1Y2M3D"
            // succeeds. A number such as 5 yields the default.
            return getPeriodOrElse(value.toString(), defaultValue);
        }
    }

    /**
     * Parses the period from a string, returning null on error.
     *
     * @param value The string value
     *
     * @return The parsed period, or null on error, including a blank string
     */

    @Nullable
    public static Period getPeriod(@Nullable final String value) {
        return getPeriodOrElse(value, null);
    }

    /**
     * Parses the period from a string, or uses the default
     * value on error.
     *
     * @param value The value from which to obtain a period
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed period, or the default value on error, including null/blank
     */

    @Nullable
    public static Period getPeriodOrElse(
        @Nullable final String value,
        @Nullable final Period defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        try {
            // Period.parse accepts only the ISO form such as "P1Y2M3D". Any other text, including
            // an empty string, throws and yields the default.
            return Period.parse(value);
        }

        catch (final DateTimeParseException exception) {
            return defaultValue;
        }
    }

    /**
     * Parses the duration from an object, returning null on error.
     *
     * @param value The object value
     *
     * @return The parsed duration, or null on error, including a blank string
     */

    @Nullable
    public static Duration getDuration(@Nullable final Object value) {
        return getDurationOrElse(value, null);
    }

    /**
     * Parses the duration from an object, or uses the default value on
     * error.
     *
     * @param value The value from which to obtain a duration
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed duration, or the default value on error
     */

    @Nullable
    public static Duration getDurationOrElse(
        @Nullable final Object value,
        @Nullable final Duration defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        if (value instanceof Duration) {
            return (Duration)value;
        }

        else {
            return getDurationOrElse(value.toString(), defaultValue);
        }
    }

    /**
     * Parses the duration from a string, returning null on error.
     *
     * @param value The string value
     *
     * @return The parsed duration, or null on error, including a blank string
     */

    @Nullable
    public static Duration getDuration(@Nullable final String value) {
        return getDurationOrElse(value, null);
    }

    /**
     * Parses the duration from a string, or uses the default
     * value on error.
     *
     * @param value The value from which to obtain a duration
     *
     * @param defaultValue The value to use if the value cannot be parsed
     *
     * @return The parsed duration, or the default value on error, including null/blank
     */

    @Nullable
    public static Duration getDurationOrElse(
        @Nullable final String value,
        @Nullable final Duration defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        try {
            // Duration.parse expects the ISO form such as "PT1H30M". A period string like "P1Y"
            // fails here and yields the default.
            return Duration.parse(value);
        }

        catch (final DateTimeParseException exception) {
            return defaultValue;
        }
    }

    /**
     * Gets the JSON node for the object.
     *
     * @param value The value from which to obtain a JSON node
     *
     * @param mapper The object mapper used to interpret objects
     *
     * @return The node, or null on conversion error
     */

    @Nullable
    public static JsonNode getJsonNode(@Nullable final Object value,
                                       @Nonnull final ObjectMapper mapper) {

        // The mapper is checked before the null shortcut, so a null mapper throws even when the
        // value is null.
        Objects.requireNonNull(mapper);

        if (value == null) {
            return NullNode.getInstance();
        }

        if (value instanceof JsonNode) {
            return (JsonNode)value;
        }

        // Lookup is by exact runtime class, so only the listed types take this path. A subclass of
        // BigInteger or BigDecimal falls through to the mapper.
        final JsonNodeConverter converter =
            JSON_NODE_CONVERTERS.get(value.getClass());

        if (converter != null) {
            return converter.convert(value, mapper);
        }

        try {
            // Any exception from the mapper, not only an I/O one, is mapped to null.
            return mapper.valueToTree(value);
        }

        catch (final Exception exception) {
            return null;
        }
    }

    /**
     * Gets the JSON node from the string value.
     *
     * @param value The string value
     *
     * @param mapper The object mapper used to interpret objects
     *
     * @return The node, or a text node holding the string if it isn't valid JSON
     */

    @Nullable
    public static JsonNode getJsonNode(@Nullable final String value,
                                       @Nonnull final ObjectMapper mapper) {

        Objects.requireNonNull(mapper);

        if (value == null) {
            return NullNode.getInstance();
        }

        try {
            // Any JSON value is accepted at the top level, so "true" becomes a boolean node and
            // "123" a numeric node.
            return mapper.readTree(value);
        }

        catch (final IOException exception) {
            // Malformed JSON falls back to the raw text, so this method does not signal a parse
            // error to the caller.
            return new TextNode(value);
        }
    }

    /**
     * Converts an object to a string, picking a default representation for
     * each number/type.
     *
     * @param value The value to convert (can be a string or not)
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final Object value) {
        if (value == null) {
            return null;
        }

        // A String is returned as is; it is not parsed as a number or a date.
        if (value instanceof String) {
            return value.toString();
        }

        if (value instanceof Number) {
            return toString((Number)value);
        }

        // Temporal values use the ISO formats below rather than their own toString, which can
        // differ: a Year 5 prints "0005" here but "5" from Year.toString.
        if (value instanceof TemporalAccessor) {
            return toString((TemporalAccessor)value);
        }

        // Anything else, including Boolean, uses its own toString.
        return value.toString();
    }

    /**
     * Converts a number to a string, picking a default representation for
     * each number/type.
     *
     * @param value The value to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final Number value) {
        if (value == null) {
            return null;
        }

        else if (value instanceof Double) {
            return toString(((Double)value).doubleValue());
        }

        else if (value instanceof BigDecimal) {
            return toString((BigDecimal)value);
        }

        else if (value instanceof BigInteger) {
            return toString((BigInteger)value);
        }

        else if (value instanceof Integer) {
            return toString(((Integer)value).intValue());
        }

        else if (value instanceof Long) {
            return toString(((Long)value).longValue());
        }

        else if (value instanceof Float) {
            // The float is widened and goes through toString(double), so it prints with the digits
            // of the widened value: 0.1f prints as "0.10000000149011612".
            return toString(((Float)value).floatValue());
        }

        else if (value instanceof Short) {
            // Short and Byte widen to int and print with Integer.toString.
            return toString(((Short)value).shortValue());
        }

        else if (value instanceof Byte) {
            return toString(((Byte)value).byteValue());
        }

        else {
            // Any other Number subclass, such as AtomicLong, uses its own toString.
            return value.toString();
        }
    }

    /**
     * Converts a temporal accessor (e.g. offset date and time object) to a string,
     * picking a default representation for each number/type.
     *
     * @param value The value to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final TemporalAccessor value) {
        if (value == null) {
            return null;
        }

        else if (value instanceof LocalDateTime) {
            return toString((LocalDateTime)value);
        }

        else if (value instanceof OffsetDateTime) {
            return toString((OffsetDateTime)value);
        }

        else if (value instanceof LocalDate) {
            return toString((LocalDate)value);
        }

        else if (value instanceof Year) {
            return toString((Year)value);
        }

        else if (value instanceof YearMonth) {
            return toString((YearMonth)value);
        }

        else if (value instanceof LocalTime) {
            return toString((LocalTime)value);
        }

        else if (value instanceof OffsetTime) {
            return toString((OffsetTime)value);
        }

        else {
            // Temporal types not listed above, such as Instant or ZonedDateTime, use their own
            // toString.
            return value.toString();
        }
    }

    /**
     * Converts an integer to a string, picking a default representation for
     * each number/type.
     *
     * @param value The value to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final Integer value) {
        return (value == null) ? null : toString(value.intValue());
    }

    /**
     * Converts a primitive integer to a string, picking a default
     * representation for each number/type.
     *
     * @param value The value to convert
     *
     * @return A string
     */

    public synchronized
    static @Nonnull

    String toString(final int value) {
        return Integer.toString(value);
    }

    /**
     * Converts a double to a string, picking a default representation for
     * each number/type.
     *
     * @param value The value to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final Double value) {
        return (value == null) ? null : toString(value.doubleValue());
    }

    /**
     * Converts a primitive double to a string, picking a default
     * representation for each number/type. Note there are no restrictions on
     * the number of digits in the output or the precision.  Callers should check
     * the string representation and, if necessary, round the number.
     *
     * @param value The value to convert
     *
     * @return A string
     */

    public synchronized  // NumberFormat is not thread-safe
    static @Nonnull

    String toString(final double value) {
        // The cast truncates toward zero and saturates at the long range. Comparing it back
        // against the double detects whole numbers, which then print with no fraction: 3.0 prints
        // "3". Negative zero also passes and prints "0". NaN never passes, because NaN equals
        // nothing.
        final long longValue = (long)value;

        if (longValue == value) {
            return toString(longValue);
        }

        else {
            // Only fractional, non-finite or out-of-long-range values reach the shared formatter,
            // which is why this method holds the class lock.
            return DEFAULT_NUMBER_FORMATTER.format(value);
        }
    }

    /**
     * Converts a boolean into its true/false literal representation. For custom literals
     * use {@link #toString(Boolean, String, String)}.
     *
     * @param value The value to convert
     *
     * @return A string, or null on invalid input (e.g. a null boolean)
     */

    @Nullable
    public static String toString(@Nullable final Boolean value) {
        // Objects.toString with a null default keeps null as null rather than the text "null".
        return Objects.toString(value, null);
    }

    /**
     * Converts a primitive boolean into its true/false literal
     * representation. For custom literals use {@link #toString(boolean, String, String)}.
     *
     * @param value The value to convert
     *
     * @return A string
     */

    @Nonnull
    public static String toString(final boolean value) {
        return Boolean.toString(value);
    }

    /**
     * Converts a boolean into its true/false literal representation. In the event of a
     * null value, no translation is made, producing instead a null output.
     *
     * @param value The value to convert
     *
     * @param trueString The literal string to use for a true value
     *
     * @param falseString The literal string to use for a false value
     *
     * @return A string, or null on invalid input (e.g. a null boolean)
     */

    @Nullable
    public static String toString(@Nullable final Boolean value,
                                  @Nullable final String trueString,
                                  @Nullable final String falseString) {

        return toString(value, trueString, falseString, null);
    }

    /**
     * Converts a boolean into its true/false literal representation. In the
     * event of a null value, the translation is to a user-provided value,
     * not solely a null.
     *
     * @param value The value to convert
     *
     * @param trueString The literal string to use for a true value
     *
     * @param falseString The literal string to use for a false value
     *
     * @param nullString The literal string to use for a null value
     *
     * @return The matching literal string
     */

    @Nullable
    public static String toString(@Nullable final Boolean value,
                                  @Nullable final String trueString,
                                  @Nullable final String falseString,
                                  @Nullable final String nullString) {

        if (value == null) {
            return nullString;
        }

        else {
            return toString(value.booleanValue(), trueString, falseString);
        }
    }

    /**
     * Converts a boolean into its true/false literal representation.
     *
     * @param value The value to convert
     *
     * @param trueString The literal string to use for a true value (can be a null
     *     or non-null empty string)
     *
     * @param falseString The literal string to use for a false value (can be a null
     *     or non-null empty string)
     *
     * @return The matching literal string
     */

    @Nullable
    public static String toString(final boolean value,
                                  @Nullable final String trueString,
                                  @Nullable final String falseString) {

        // Either literal may be null, so this can return null even though the input is a
        // primitive.
        return value ? trueString : falseString;
    }

    /**
     * Converts a long to a string, picking a default representation for
     * each number/type.
     *
     * @param value The value to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final Long value) {
        return (value == null) ? null : toString(value.longValue());
    }

    /**
     * Converts a primitive long to a string, picking a default
     * representation for each number/type.
     *
     * @param value The value to convert
     *
     * @return A string
     */

    public synchronized
    static @Nonnull

    String toString(final long value) {
        return Long.toString(value);
    }

    /**
     * Converts a big integer to a string.
     *
     * @param value The value to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nonnull final java.math.BigInteger value) {
        return Objects.toString(value, null);
    }

    /**
     * Converts a big decimal to a string.
     *
     * @param value The value to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final java.math.BigDecimal value) {
        // toPlainString never uses exponent notation, so a value written 1E+3 prints "1000".
        return (value == null) ? null : value.toPlainString();
    }

    /**
     * Converts a year to a string, using ISO-8601 format.
     *
     * @param value The value to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final Year value) {
        // Output uses the same fixed four-digit year pattern the parser accepts, so it reads back;
        // year 5 prints "0005".
        return (value == null) ? null : YEAR_FORMATTER.format(value);
    }

    /**
     * Converts a year/month to a string, using ISO-8601 format.
     *
     * @param value The value to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final YearMonth value) {
        // Output is the four-digit year, a hyphen and a two-digit month, the only form the
        // year/month parser accepts.
        return (value == null) ? null : YEAR_MONTH_FORMATTER.format(value);
    }

    /**
     * Converts a local date to a string, using ISO-8601 format.
     *
     * @param value The date to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final LocalDate value) {
        return (value == null) ? null : DateTimeFormatter
            .ISO_LOCAL_DATE
            .format(value);
    }

    /**
     * Converts an offset time to a string, using ISO-8601 format.
     *
     * @param value The time to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final OffsetTime value) {
        return (value == null) ? null : DateTimeFormatter
            .ISO_TIME
            .format(value);
    }

    /**
     * Converts a local time to a string, using ISO-8601 format.
     *
     * @param value The time to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final java.time.LocalTime value) {
        return (value == null) ? null : DateTimeFormatter
            .ISO_TIME
            .format(value);
    }

    /**
     * Converts an offset date and time to a string, using ISO-8601 format.
     *
     * @param value The date and time to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final OffsetDateTime value) {
        return (value == null) ? null : DateTimeFormatter
            .ISO_OFFSET_DATE_TIME
            .format(value);
    }

    /**
     * Converts a local date and time to a string, using ISO-8601 format.
     *
     * @param value The date and time to convert
     *
     * @return A string, or null on invalid input
     */

    @Nullable
    public static String toString(@Nullable final LocalDateTime value) {
        return (value == null) ? null : DateTimeFormatter
            .ISO_LOCAL_DATE_TIME
            .format(value);
    }

    /**
     * Converts a local date time to a duration since the given epoch, using
     * the epoch's offset.
     *
     * @param dateTime The date time to convert
     *
     * @param epoch The epoch to use
     *
     * @return The duration since the epoch
     */

    @Nonnull
    public static Duration durationSinceEpoch(@Nonnull LocalDateTime dateTime,
                                              @Nonnull final OffsetDateTime epoch) {

        // The local date and time is read in the epoch's offset, so with UNIX_EPOCH the input is
        // treated as UTC.
        final OffsetDateTime offsetDateTime = OffsetDateTime.of(dateTime, epoch.getOffset());

        return durationSinceEpoch(offsetDateTime, epoch);
    }

    /**
     * Converts an offset date time to a duration since the given epoch.
     *
     * @param dateTime The date time to convert
     *
     * @param epoch The epoch to use
     *
     * @return The duration since the epoch
     */

    @Nonnull
    public static Duration durationSinceEpoch(
        @Nonnull final OffsetDateTime dateTime,
        @Nonnull final OffsetDateTime epoch) {

        // The result is negative when dateTime precedes the epoch. Offsets are applied, so the
        // same instant written in different offsets gives the same duration.
        return Duration.between(epoch, dateTime);
    }

    /**
     * Converts a date to a period (year-month-day) since the given epoch.
     *
     * @param date The date to convert
     *
     * @param epoch The epoch to use
     *
     * @return The period from the epoch to the date
     */

    @Nonnull
    public static Period periodSinceEpoch(@Nonnull final LocalDate date,
                                          @Nonnull final OffsetDateTime epoch) {

        // Only the epoch's local date is used; its time and offset are ignored. The result is
        // split into years, months and days, so a date one year, one month and two days after
        // SAS_EPOCH gives P1Y1M2D, and an earlier date gives negative parts.
        return Period.between(epoch.toLocalDate(), date);
    }

    /**
     * Gets the substring representing a possibly-parseable integer out of
     * the given string. Note that this logic is very <em>ad hoc</em>.
     *
     * @param string The String representing the integer
     *
     * @return The substring, or null on invalid input.
     */

    @Nullable
    private static String getParseableIntegerSubstring(
        @Nullable final String string) {

        // This covers both null and the empty string. A blank string such as " " is not empty; the
        // scan rejects it instead, because a space is not a digit.
        if (StringUtils.isEmpty(string)) {
            return null;
        }

        // A trailing period is rejected before scanning, so "5." and "." yield null rather than
        // "5" and "0". The scan below would accept both, because an empty fraction passes its
        // digit check.
        if (string.charAt(string.length() - 1) == '.') {
            return null;
        }

        // Only a leading minus is handled. A leading plus reaches the scan as a non-digit and the
        // whole string is rejected, so "+5" yields null on this path even though Integer.parseInt
        // accepts it.
        int startIndex = 0;

        if (string.charAt(0) == '-') {
            // A lone minus sign must be caught here. Scanning "-" from index 1 finds no digits, so
            // it would reach the no-digits case below and come back as "0".
            if (string.length() == 1) {
                return null;
            }

            else {
                // The sign stays in the returned substring, because the scan reports an end index
                // rather than a digit count. Skipping it here only keeps it out of the digit
                // check.
                startIndex = 1;
            }
        }

        // The result is the end index of the integer digits, counted from the start of the string,
        // so it already includes the sign. For "-12.50" with startIndex 1 it is 3, and the
        // substring below is "-12".
        final int index = getLengthOfIntegerPortion(string, startIndex);

        if (index == -1) {
            return null;
        }

        // no digits before the decimal separator, e.g. ".5"
        if (index - startIndex == 0) {
            return "0";
        }

        // Whatever follows the period is dropped here, so only the integer part reaches the
        // numeric parser. Values too large for the target type still fail there and fall back to
        // null or the default, e.g. "2147483648.0" for an int.
        return string.substring(0, index);
    }

    /**
     * Gets the length of the portion of the string before the decimal
     * separator.
     *
     * @param string The String representing the integer
     *
     * @param startIndex The starting index to search
     *
     * @return The length, or -1 if the string isn't a valid double
     */

    private static int getLengthOfIntegerPortion(
        @Nonnull final String string,
        final int startIndex) {

        // length starts at startIndex rather than zero, so the value returned is a position in the
        // string that the caller passes straight to substring.
        int length = startIndex;
        int index = startIndex;

        final int count = string.length();

        while (index < count) {
            final char character = string.charAt(index++);

            // The first period ends the integer part. The loop below then requires every remaining
            // character to be a digit, so "1.2.3" and "1.2e3" return -1.
            if (character == '.') {
                break;
            }

            else if (Character.isDigit(character)) {
                // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9. The
                // integer parsers the callers use accept the same set.
                length++;
            }

            else {
                return -1;
            }
        }

        // Fraction digits are validated but never counted, so "12.34" returns 2 and "-0.5" with
        // startIndex 1 returns 2, giving the substring "-0".
        while (index < count) {
            final char character = string.charAt(index++);

            if (!Character.isDigit(character)) {
                return -1;
            }
        }

        return length;
    }

    /**
     * Gets whether or not the given string is <em>probably</em> a decimal.
     *
     * @param string The string to check
     *
     * @return true/false
     */

    private static boolean isProbablyDecimal(@Nullable final String string) {
        final int length;

        // The length is captured in the condition for use by the loop. Null and empty both count
        // as not a decimal, so the big decimal parser returns its default without raising an
        // exception.
        if ((string == null) || ((length = string.length()) == 0)) {
            return false;
        }

        int index = 0;
        char character = string.charAt(index);

        // Only the first character may be a sign. A sign anywhere else fails the digit test below.
        if ((character == '-') || (character == '+')) {
            ++index;
        }

        boolean period = false;
        boolean exponent = false;
        boolean digit = false;

        // This is a cheap precheck, not a full grammar. It allows at most one period and at most
        // one exponent marker, and rejects every other non-digit, including whitespace.
        while (index < length) {
            character = string.charAt(index++);

            if (character == '.') {
                if (period) {
                    return false;
                }

                else {
                    period = true;
                }
            }

            else if ((character == 'e') || (character == 'E')) {
                if (exponent) {
                    return false;
                }

                else {
                    exponent = true;
                }
            }

            else if ((character < '0') || (character > '9')) {
                return false;
            }

            else {
                digit = true;
            }
        }

        // At least one digit is required, so "-", "." and "e" alone are rejected.
        return digit && (!exponent || period);
    }
}
