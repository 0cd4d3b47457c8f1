package net.sollatro.drawsome.cdisc.temporal;

import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.temporal.Temporal;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.IntPredicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.DataType;
import net.sollatro.drawsome.data.ValueConverter;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Represents a CDISC date/time value that can have up to nanosecond precision,
 * can be provided with or without an offset relative to GMT (expressed as hour and minute),
 * and can have missing or incomplete components.
 * Incomplete components are denoted in the string representation as a hyphen ('-').
 * The object also tracks the value's {@link DataType} and {@link CdiscDateTimePrecision}.
 */
public final class CdiscDateTime
{

	/** Hyphen used to represent incomplete components in the ISO 8601 string format. */
	private static final String INCOMPLETE_PLACEHOLDER = "-";

	/** Used in the ISO 8601 string format to represent UTC. */
	private static final String UTC_INDICATOR = "Z";

	/** <p>The CDISC date/time components in this order:</p>
	 * <ul>
	 *     <li>Year.</li>
	 *     <li>Month (1 is January).</li>
	 *     <li>Day of month (1-31).</li>
	 *     <li>Hour (0-23).</li>
	 *     <li>Minute (0-59).</li>
	 *     <li>Second (0-59).</li>
	 *     <li>Nanosecond (0-999999999).</li>
	 * </ul>
	 * @see CdiscDateTimePrecision */
	@Nonnull
	private final Component[] components;

	/** Hour indicating the offset from GMT. */
	@Nonnull
	private final Component offsetHour;

	/** Minute indicating the offset from GMT. */
	@Nonnull
	private final Component offsetMinute;

	/** Whether the date/time is in UTC. */
	private final boolean utc;

	/** The data type of the object. */
	@Nonnull
	private final DataType dataType;

	/** The precision of the object. */
	@Nonnull
	private final CdiscDateTimePrecision precision;

	/** The object's hash code, precomputed because all the fields it depends on are final. */
	private final int hash;

	/**
	 * Constructor.
	 * @param builder the builder to copy.
	 * @param dataType the data type.
	 * @param precision the precision.
	 */
	private CdiscDateTime(@Nonnull Builder builder, @Nonnull DataType dataType, @Nonnull CdiscDateTimePrecision precision) {
		offsetHour = builder.offsetHour;
		offsetMinute = builder.offsetMinute;
		utc = builder.utc;
		// This order must match CdiscDateTimePrecision.getComponentIndex. Every accessor and the
		// compareToLossy loop index this array by those values.
		components = new Component[] {
			builder.year,
			builder.month,
			builder.day,
			builder.hour,
			builder.minute,
			builder.second,
			builder.nanosecond
		};

		this.dataType = dataType;
		this.precision = precision;

		// The data type and precision are left out because build derives both from the component
		// states. Equal components therefore always give equal values for them, and this hash
		// stays consistent with equals.
		hash = Objects.hash(
			components[CdiscDateTimePrecision.YEAR.getComponentIndex()],
			components[CdiscDateTimePrecision.MONTH.getComponentIndex()],
			components[CdiscDateTimePrecision.DAY.getComponentIndex()],
			components[CdiscDateTimePrecision.HOUR.getComponentIndex()],
			components[CdiscDateTimePrecision.MINUTE.getComponentIndex()],
			components[CdiscDateTimePrecision.SECOND.getComponentIndex()],
			components[CdiscDateTimePrecision.NANOSECOND.getComponentIndex()],
			utc,
			offsetHour,
			offsetMinute
		);
	}

	/**
	 * Determines whether the component is invalid.
	 * @param component the component to check.
	 * @param validRangeCheck the method to check if the component is within a valid range.
	 *                        The function must return true if the value is valid and false otherwise.
	 * @return true if the component is invalid and false otherwise.
	 */
	private static boolean isInvalid(Component component, IntPredicate validRangeCheck)
	{
		// Only INVALID fails outright. NOT_PROVIDED and INCOMPLETE hold no value, so the range
		// check is skipped for them.
		if (component.isInvalid())
			return true;

		if (component.isPresent())
		{
			int value = component.getValue();

			return !validRangeCheck.test(value);
		}
		return false;
	}

	/**
	 * Returns true if the specified 4-digit integer is valid.
	 * The value must be greater than or equal to 1900 and less than 10000.
	 * @param value the value to check.
	 * @return true if the specified 4-digit integer is valid.
	 */
	public static boolean isValidYear(int value)
	{
		// Parsing rejects years outside 1900-9999. The builder setters check no ranges, so
		// from(Year) or setYear keep any value as given.
		return value >= 1900 && value < 10000;
	}

	/**
	 * Returns true of the specific integer is a valid month (1 - 12).
	 * @param value the value to check.
	 * @return true of the specific integer is a valid month.
	 */
	private static boolean isValidMonth(int value)
	{
		return value >= 1 && value <= 12;
	}

	/**
	 * Returns true of the specific integer is a valid day of month value (1 - 31).
	 * @param value the value to check.
	 * @return true of the specific integer is a valid day of month.
	 */
	private static boolean isValidDayOfMonth(int value)
	{
		// The day is checked against 1-31 only, not against its month. A date like February 30
		// parses, and toTemporal then returns null for it.
		return value >= 1 && value <= 31;
	}

	/**
	 * Returns true if the hour is valid (0-23).
	 * @param value the value to check.
	 * @return true if the hour is valid.
	 */
	public static boolean isValidHour(int value)
	{
		return value >= 0 && value < 24;
	}

	/**
	 * Returns true of the specified minute is valid (0 - 59).
	 * @param value the value to check.
	 * @return true of the specified minute is valid.
	 */
	private static boolean isValidMinute(int value)
	{
		return value >= 0 && value < 60;
	}

	/**
	 * Returns true of the specified second is valid (0 - 59).
	 * @param value the value to check.
	 * @return true of the specified second is valid.
	 */
	private static boolean isValidSecond(int value)
	{
		return value >= 0 && value < 60;
	}

	/**
	 * Returns true of the specified offset hour is valid (-24 to 24).
	 * @param value the value to check.
	 * @return true of the specified offset hour is valid.
	 */
	private static boolean isValidOffsetHour(int value)
	{
		// This range is wider than ZoneOffset allows. See getOffset.
		return value >= -24 && value <= 24;
	}

	/**
	 * Returns true if the specified offset minute is valid (0 - 59).
	 * @param value the value to check.
	 * @return true if the specified offset minute is valid.
	 */
	private static boolean isValidOffsetMinute(int value)
	{
		return value >= 0 && value < 60;
	}

	/**
	 * Parses a {@link CdiscDateTime} from the specified string.  Returns null if the string
	 * is not a valid date/time.
	 * @param s the string to parse.
	 * @return the value parsed from the string or null if it is not a valid date/time.
	 * @see #toString()
	 */
	@Nullable
	public static CdiscDateTime parse(@Nullable String s)
	{
		if (s == null)
			return null;

		// A time-only string cannot pass here, because its first four characters are not all
		// digits or the year is out of range. This is why the date form is tried first.
		CdiscDateTime dateTime = parseDateTime(s);

		if (dateTime != null)
			return dateTime;

		// No value with a date could be parsed, so try a time-only value.
		return parseTime(s);
	}

	/**
	 * Parses a {@link CdiscDateTime} with a date component and an optional time.
	 * Returns null if the date/time string is not valid.
	 * @param s the string to parse.
	 * @return an instance of {@link CdiscDateTime} parsed from the specified string
	 * or null if it is not valid.
	 */
	@Nullable
	private static CdiscDateTime parseDateTime(@Nonnull String s)
	{
		Parser parser = new Parser(s);
		boolean isComponentProvided = false;

		// Year:
		Component year = parser.parseNext(4);

		if (isInvalid(year, CdiscDateTime::isValidYear))
			return null;

		isComponentProvided |= year.isProvided();

		// The separator must be a hyphen unless the string ends here. As a result, a 'T' can only
		// follow the day field, and "2020-06T10" is rejected.
		if (!parser.skipSeparator('-', true))
			return null;

		// Month:
		Component month = parser.parseNext(2);

		if (isInvalid(month, CdiscDateTime::isValidMonth))
			return null;

		isComponentProvided |= month.isProvided();

		if (!parser.skipSeparator('-', true))
			return null;

		// Day:
		Component day = parser.parseNext(2);

		if (isInvalid(day, CdiscDateTime::isValidDayOfMonth))
			return null;

		isComponentProvided |= day.isProvided();

		// Incomplete fields count as provided, so "-" alone parses as a value with an incomplete
		// year. A string with no date field at all falls through to time-only parsing.
		if (!isComponentProvided)
			return null;

		// Time component:

		// The time may be missing, but if anything follows the date it must be a valid time
		// that runs to the end of the string.
		Builder builder = getTimeBuilder(parser, false);

		// The whole string must be consumed. Any text after the time or offset makes the date form
		// fail, and parse then tries the time-only form.
		if (builder != null && parser.isTerminated())
		{
			// A valid CDISC date/time was found.  Populate the date of the builder.
			builder.setYear(year);
			builder.setMonth(month);
			builder.setDayOfMonth(day);
			return builder.build();
		}
		return null;
	}

	/**
	 * Parses a {@link CdiscDateTime} that only has a time component.
	 * Returns null if the string is not a valid date/time.
	 * @param s the string to parse.
	 * @return an instance of {@link CdiscDateTime} or null if it is not valid.
	 */
	@Nullable
	private static CdiscDateTime parseTime(@Nonnull String s)
	{
		Parser parser = new Parser(s);

		// See the parseDateTime method for details.
		Builder builder = getTimeBuilder(parser, true);

		if (builder != null && parser.isTerminated())
			return builder.build();

		return null;
	}

	/**
	 * Parses the time component with the specified parser.
	 * Returns null if the time component is not valid.
	 * Time components have hours, minutes, seconds, nanoseconds, and an offset.
	 * @param parser the parser to read the date/time string.
	 * @param timeOnly true if the string is expected to ONLY contain a time component.
	 *                 In that case at least one of hour, minute or second must be provided
	 *                 or else the method will return null.
	 * @return a builder holding the parsed time, or null if the time is not valid.
	 */
	@Nullable
	private static Builder getTimeBuilder(@Nonnull Parser parser, boolean timeOnly)
	{
		// At the end of the string this returns true, so a bare date passes with every time field
		// NOT_PROVIDED. In time-only mode the 'T' is optional, so both "10:30" and "T10:30" parse.
		if (!parser.skipSeparator('T', true))
		{
			// A time following a date must begin with the 'T' separator.
			if (!timeOnly)
				return null;
		}

		boolean isComponentProvided = false;

		// Hour:
		Component hour = parser.parseNext(2);

		if (isInvalid(hour, CdiscDateTime::isValidHour))
			return null;

		isComponentProvided |= hour.isProvided();

		if (!parser.skipSeparator(':', true))
			return null;

		// Minute:
		Component minute = parser.parseNext(2);

		if (isInvalid(minute, CdiscDateTime::isValidMinute))
			return null;

		isComponentProvided |= minute.isProvided();

		if (!parser.skipSeparator(':', true))
			return null;

		// Second:
		Component second = parser.parseNext(2);

		if (isInvalid(second, CdiscDateTime::isValidSecond))
			return null;

		isComponentProvided |= second.isProvided();

		// After a date all three time fields may be missing. A time-only value must have at least
		// one of them, or an empty string would parse.
		if (!isComponentProvided && timeOnly)
		{
			// The hour, minute and second are all missing, but a time-only value
			// must contain at least one of them.
			return null;
		}

		// Fractional seconds: any number of digits may follow the '.'.
		Component fraction = Component.NOT_PROVIDED;

		// The '.' can only be reached after the second field, because each earlier separator must
		// match exactly or the method returns null.
		if (parser.skipSeparator('.', false))
		{
			// Parse the fraction digits and convert them to nanos.
			String millis = parser.parseDigits();

			if (millis.isEmpty())
			{
				// The period was present but no digits were parsed.
				return null;
			}

			// The value is at most 999999999 after the nine-digit limit in toNanos, so the cast to
			// int cannot overflow.
			int value = (int)toNanos(millis);

			fraction = new Component(value);
		}

		// UTC or offset:
		boolean utc = false;
		Component offsetHour = Component.NOT_PROVIDED;
		Component offsetMinute = Component.NOT_PROVIDED;

		// Anything after the 'Z' leaves the parser unterminated, so the caller rejects it.
		if (parser.skipSeparator('Z', false))
		{
			utc = true;
		}
		else if (!parser.isTerminated())
		{
			// The result is not checked. A '-' is left in place, and parseNext(2, false) then
			// reads it as a minus sign. Digits with no sign in front are read as a positive
			// offset.
			parser.skipSeparator('+', true);
			offsetHour = parser.parseNext(2, false);

			if (isInvalid(offsetHour, CdiscDateTime::isValidOffsetHour))
				return null;

			if (!parser.skipSeparator(':', true))
				return null;

			offsetMinute = parser.parseNext(2, false);

			if (isInvalid(offsetMinute, CdiscDateTime::isValidOffsetMinute))
				return null;

			// The minute takes the hour's sign so that ZoneOffset.ofHoursMinutes accepts the pair.
			// For example, "-05:30" is stored as hour -5 and minute -30.
			if (offsetHour.getValue() < 0)
				offsetMinute = offsetMinute.negate(); // Set the offset to match the hour sign.
		}

		var builder = new Builder();

		// Update the fields of the builder:
		builder.setHour(hour);
		builder.setMinute(minute);
		builder.setSecond(second);
		builder.setNanosecond(fraction);
		builder.setUtc(utc);
		builder.setOffsetHour(offsetHour);
		builder.setOffsetMinute(offsetMinute);
		return builder;
	}

	/**
	 * Returns fractional seconds (as a string) as nanos.
	 * @param fractionString the string to parse.
	 * @return the nanos for the specified fraction.
	 */
	private static long toNanos(@Nonnull String fractionString)
	{
		// ASSUMPTION: The fractionString will ONLY contain digits, no other characters
		fractionString = StringSupport.substring(fractionString, 0, 9);
		// Digits past the ninth are dropped without rounding, and shorter strings are padded on
		// the right. For example, "02042" becomes "020420000", which is 20420000 ns.
		fractionString = StringSupport.rightPad(fractionString, 9, '0');

		try
		{
			return Long.parseLong(fractionString);
		}
		catch (NumberFormatException e)
		{
			// parseDigits supplies only digits, and nine of them always fit in a long. This
			// fallback to zero only applies if other characters reach this method.
			return 0; // To ensure that a NumberFormatException is never thrown
		}
	}

	/**
	 * Returns an instance of {@link CdiscDateTime} from a {@link Year}.
	 * @param year the year to parse.
	 * @return the parsed date/time.
	 */
	@Nullable
	public static CdiscDateTime from(@Nullable Year year)
	{
		CdiscDateTime result = null;

		if (year != null)
		{
			Builder builder = new Builder();
			builder.setYear(year.getValue());
			result = builder.build();
		}
		return result;
	}

	/**
	 * Returns an instance of {@link CdiscDateTime} from a {@link YearMonth}.
	 * @param yearMonth the object to parse.
	 * @return the parsed date/time.
	 */
	@Nullable
	public static CdiscDateTime from(@Nullable YearMonth yearMonth)
	{
		CdiscDateTime result = null;

		if (yearMonth != null)
		{
			Builder builder = new Builder();
			builder.setYear(yearMonth.getYear());
			builder.setMonth(yearMonth.getMonth());
			result = builder.build();
		}
		return result;
	}

	/**
	 * Returns an instance of {@link CdiscDateTime} from a {@link LocalDate}.
	 * @param localDate the object to parse.
	 * @return the parsed date/time.
	 */
	@Nullable
	public static CdiscDateTime from(@Nullable LocalDate localDate)
	{
		CdiscDateTime result = null;

		if (localDate != null)
		{
			Builder builder = new Builder();
			builder.setYear(localDate.getYear()).setMonth(localDate.getMonth()).setDayOfMonth(localDate.getDayOfMonth());
			result = builder.build();
		}
		return result;
	}

	/**
	 * Returns an instance of {@link CdiscDateTime} from a {@link LocalDateTime}.
	 * @param localDateTime the object to parse.
	 * @return the parsed date/time.
	 */
	@Nullable
	public static CdiscDateTime from(@Nullable LocalDateTime localDateTime)
	{
		CdiscDateTime result = null;

		if (localDateTime != null)
		{
			Builder builder = new Builder();
			builder.setYear(localDateTime.getYear())
				.setMonth(localDateTime.getMonth())
				.setDayOfMonth(localDateTime.getDayOfMonth());
			builder.setHour(localDateTime.getHour())
				.setMinute(localDateTime.getMinute())
				.setSecond(localDateTime.getSecond())
				.setNanosecond(localDateTime.getNano());
			result = builder.build();
		}
		return result;
	}

	/**
	 * Creates an instance of {@link CdiscDateTime} from an {@link OffsetDateTime}.
	 * @param offsetDateTime the object to parse.
	 * @return the parsed date/time.
	 */
	@Nullable
	public static CdiscDateTime from(@Nullable OffsetDateTime offsetDateTime)
	{
		CdiscDateTime result = null;

		if (offsetDateTime != null)
		{
			Builder builder = new Builder();
			builder.setYear(offsetDateTime.getYear())
				.setMonth(offsetDateTime.getMonth())
				.setDayOfMonth(offsetDateTime.getDayOfMonth());
			// A ZoneOffset.UTC offset is stored as hour 0 and minute 0 with utc left false, so
			// toString writes "+00:00" rather than "Z".
			builder.setHour(offsetDateTime.getHour())
				.setMinute(offsetDateTime.getMinute())
				.setSecond(offsetDateTime.getSecond())
				.setNanosecond(offsetDateTime.getNano())
				.setZonedOffset(offsetDateTime.getOffset());
			result = builder.build();
		}
		return result;
	}

	/**
	 * Returns an instance of {@link CdiscDateTime} from a {@link LocalTime}.
	 * @param localTime the object to parse.
	 * @return the parsed time.
	 */
	@Nullable
	public static CdiscDateTime from(@Nullable LocalTime localTime)
	{
		CdiscDateTime result = null;

		if (localTime != null)
		{
			Builder builder = new Builder();
			builder.setHour(localTime.getHour())
				.setMinute(localTime.getMinute())
				.setSecond(localTime.getSecond())
				.setNanosecond(localTime.getNano());
			result = builder.build();
		}
		return result;
	}

	/**
	 * Creates an instance of {@link CdiscDateTime} from an {@link OffsetTime}.
	 * @param offsetTime the object to parse.
	 * @return the parsed time.
	 */
	@Nullable
	public static CdiscDateTime from(@Nullable OffsetTime offsetTime)
	{
		CdiscDateTime result = null;

		if (offsetTime != null)
		{
			Builder builder = new Builder();
			builder.setHour(offsetTime.getHour())
				.setMinute(offsetTime.getMinute())
				.setSecond(offsetTime.getSecond())
				.setNanosecond(offsetTime.getNano())
				.setZonedOffset(offsetTime.getOffset());
			result = builder.build();
		}
		return result;
	}

	/** @return the object's precision. */
	@Nonnull
	public CdiscDateTimePrecision getPrecision()
	{
		return precision;
	}

	/** @return true if the year is incomplete. */
	public boolean isYearIncomplete()
	{
		return getYearComponent().isIncomplete();
	}

	/** @return true if the year is present. */
	public boolean isYearPresent()
	{
		return getYearComponent().isPresent();
	}

	/** @return true if the year is provided (i.e. not empty). */
	public boolean isYearProvided()
	{
		return getYearComponent().isProvided();
	}

	/** @return the year (4-digit). */
	public int getYear()
	{
		return getYearComponent().getValueOrThrow("No year is provided.");
	}

	/**
	 * Returns the year or the specified default value if the year is not present.
	 * @param defaultValue the default value to return if the year is not present.
	 * @return the year or the default value if no year is present.
	 */
	public int getYearOrElse(int defaultValue)
	{
		return getYearComponent().getValueOrElse(defaultValue);
	}

	/**
	 * Gets the year, if present.
	 * @return the year, if present.
	 */
	@Nonnull
	public OptionalInt tryGetYear()
	{
		Component component = getYearComponent();
		return component.tryGetValue();
	}

	/** @return the year component. */
	@Nonnull
	private Component getYearComponent()
	{
		return components[CdiscDateTimePrecision.YEAR.getComponentIndex()];
	}

	/** @return true if the month is incomplete, false otherwise. */
	public boolean isMonthIncomplete()
	{
		return getMonthComponent().isIncomplete();
	}

	/** @return true if the month is present. */
	public boolean isMonthPresent()
	{
		return getMonthComponent().isPresent();
	}

	/** @return true if the month is provided (i.e. not empty). */
	public boolean isMonthProvided()
	{
		return getMonthComponent().isProvided();
	}

	/**
	 * Gets the month. Throws an exception if no month is present.
	 * @return the month.
	 * @throws java.util.NoSuchElementException if no month is present.
	 */
	@Nonnull
	public Month getMonth()
	{
		return Month.of(getMonthValue());
	}

	/**
	 * Gets the month or the specified default if the month is not present.
	 * @param defaultValue the month to return if no month is present.
	 * @return the month or the default value.
	 */
	@Nullable
	public Month getMonthOrElse(@Nullable Month defaultValue)
	{
		Component component = getMonthComponent();
		// Month.of would throw for a value outside 1-12. Only parsing checks that range; builder
		// setters do not.
		return component.isPresent() ? Month.of(component.getValue()) : defaultValue;
	}

	/**
	 * Gets the month, or an empty {@link Optional} if no month is present.
	 * @return the month, or an empty {@link Optional} if no month is present.
	 */
	@Nonnull
	public Optional<Month> tryGetMonth()
	{
		return Optional.ofNullable(getMonthOrElse(null));
	}

	/**
	 * Gets the value of the month. Throws an exception if no month is present.
	 * @return the value of the month.
	 * @throws java.util.NoSuchElementException if no month is present.
	 */
	public int getMonthValue()
	{
		return getMonthComponent().getValueOrThrow("No month is provided.");
	}

	/**
	 * Gets the month value or the specified default value if no value is present.
	 * @param defaultValue the value to return if no month is present.
	 * @return the month value or the specified default value.
	 */
	public int getMonthValueOrElse(int defaultValue)
	{
		return getMonthComponent().getValueOrElse(defaultValue);
	}

	/**
	 * Gets the month value or an empty {@link OptionalInt} if no month is present.
	 * @return the month value or an empty {@link OptionalInt}.
	 */
	@Nonnull
	public OptionalInt tryGetMonthValue()
	{
		Component component = getMonthComponent();
		return component.tryGetValue();
	}

	/** @return the month component. */
	@Nonnull
	private Component getMonthComponent()
	{
		return components[CdiscDateTimePrecision.MONTH.getComponentIndex()];
	}

	/** @return true if the day is incomplete, false otherwise. */
	public boolean isDayOfMonthIncomplete()
	{
		return getDayOfMonthComponent().isIncomplete();
	}

	/** @return true if the day of month is present. */
	public boolean isDayOfMonthPresent()
	{
		return getDayOfMonthComponent().isPresent();
	}

	/** @return true if the day of month is provided (i.e. not empty). */
	public boolean isDayOfMonthProvided()
	{
		return getDayOfMonthComponent().isProvided();
	}

	/**
	 * Returns the day of month (1-31).
	 * @return the day of month.
	 */
	public int getDayOfMonth()
	{
		return getDayOfMonthComponent().getValueOrThrow("No day is provided.");
	}

	/**
	 * Gets the day of month or the specified default value if no day of month is present.
	 * @param defaultValue the value to return if no day of month is present.
	 * @return the day of month or the default value.
	 */
	public int getDayOfMonthOrElse(int defaultValue)
	{
		return getDayOfMonthComponent().getValueOrElse(defaultValue);
	}

	/** @return the value of the day of month or an empty {@link OptionalInt} if not present. */
	@Nonnull
	public OptionalInt tryGetDayOfMonth()
	{
		Component component = getDayOfMonthComponent();
		return component.tryGetValue();
	}

	/** @return the day of month component. */
	@Nonnull
	private Component getDayOfMonthComponent()
	{
		return components[CdiscDateTimePrecision.DAY.getComponentIndex()];
	}

	/** @return true if the hour is incomplete, false otherwise. */
	public boolean isHourIncomplete()
	{
		return getHourComponent().isIncomplete();
	}

	/** @return true if the hour is present. */
	public boolean isHourPresent()
	{
		return getHourComponent().isPresent();
	}

	/** @return true if the hour is provided (i.e. not empty). */
	public boolean isHourProvided()
	{
		return getHourComponent().isProvided();
	}

	/** @return the hour (0-23). */
	public int getHour()
	{
		return getHourComponent().getValueOrThrow("No hour is provided.");
	}

	/**
	 * Gets the hour or the specified default value if no hour is present.
	 * @param defaultValue the value to return if no hour is present.
	 * @return the hour or the default value.
	 */
	public int getHourOrElse(int defaultValue)
	{
		return getHourComponent().getValueOrElse(defaultValue);
	}

	/** @return the value of the hour or an empty {@link OptionalInt} if not present. */
	@Nonnull
	public OptionalInt tryGetHour()
	{
		Component component = getHourComponent();
		return component.tryGetValue();
	}

	/** @return the hour component. */
	@Nonnull
	private Component getHourComponent()
	{
		return components[CdiscDateTimePrecision.HOUR.getComponentIndex()];
	}

	/** @return true if the minute is incomplete, false otherwise. */
	public boolean isMinuteIncomplete()
	{
		return getMinuteComponent().isIncomplete();
	}

	/** @return true if the minute is present. */
	public boolean isMinutePresent()
	{
		return getMinuteComponent().isPresent();
	}

	/** @return true if the minute is provided (i.e. not empty). */
	public boolean isMinuteProvided()
	{
		return getMinuteComponent().isProvided();
	}

	/** @return the minute (0-59). */
	public int getMinute()
	{
		return getMinuteComponent().getValueOrThrow("No minute is provided.");
	}

	/**
	 * Gets the minute or a specified default value if the minute is not present.
	 * @param defaultValue the value to return if no minute is present.
	 * @return the minute or the specified default.
	 */
	public int getMinuteOrElse(int defaultValue)
	{
		return getMinuteComponent().getValueOrElse(defaultValue);
	}

	/**
	 * Gets the value of the minute or an empty {@link OptionalInt} if the minute is not present.
	 * @return the value of the minute or an empty {@link OptionalInt}.
	 */
	@Nonnull
	public OptionalInt tryGetMinute()
	{
		Component component = getMinuteComponent();
		return component.tryGetValue();
	}

	/** @return the minute component. */
	@Nonnull
	private Component getMinuteComponent()
	{
		return components[CdiscDateTimePrecision.MINUTE.getComponentIndex()];
	}

	/** @return true if the second is incomplete, false otherwise. */
	public boolean isSecondIncomplete()
	{
		return getSecondComponent().isIncomplete();
	}

	/** @return true if the second is present. */
	public boolean isSecondPresent()
	{
		return getSecondComponent().isPresent();
	}

	/** @return true if the second is provided (i.e. not empty). */
	public boolean isSecondProvided()
	{
		return getSecondComponent().isProvided();
	}

	/** @return the second (0-59). */
	public int getSecond()
	{
		return getSecondComponent().getValueOrThrow("No second is provided.");
	}

	/**
	 * Gets the second or a specified default value if the second is not present.
	 * @param defaultValue the value to return if no second is present.
	 * @return the second or the specified default.
	 */
	public int getSecondOrElse(int defaultValue)
	{
		return getSecondComponent().getValueOrElse(defaultValue);
	}

	/**
	 * Gets the second value or an empty {@link OptionalInt} if the second is not present.
	 * @return the second or an empty {@link OptionalInt}.
	 */
	@Nonnull
	public OptionalInt tryGetSecond()
	{
		Component component = getSecondComponent();
		return component.tryGetValue();
	}

	/** @return the second component. */
	@Nonnull
	private Component getSecondComponent()
	{
		return components[CdiscDateTimePrecision.SECOND.getComponentIndex()];
	}

	/** @return true if the nanosecond is present. */
	public boolean isNanosecondPresent()
	{
		return getNanosecondComponent().isPresent();
	}

	/** @return true if the nanosecond is provided (i.e. not empty). */
	public boolean isNanosecondProvided()
	{
		return getNanosecondComponent().isProvided();
	}

	/** @return the nanosecond (0-999999999). */
	public int getNanosecond()
	{
		return getNanosecondComponent().getValueOrThrow("No nanosecond is provided.");
	}

	/**
	 * Gets the nanosecond or the specified default value if nanosecond is not present.
	 * @param defaultValue the value to return if no nanosecond is present.
	 * @return the nanosecond or the default value.
	 */
	public int getNanosecondOrElse(int defaultValue)
	{
		return getNanosecondComponent().getValueOrElse(defaultValue);
	}

	/**
	 * Gets the nanosecond value or an empty {@link OptionalInt} if the nanosecond is not present.
	 * @return the nanosecond value or an empty {@link OptionalInt} if the nanosecond is not present.
	 */
	@Nonnull
	public OptionalInt tryGetNanosecond()
	{
		Component component = getNanosecondComponent();
		return component.tryGetValue();
	}

	/** @return the nanosecond component. */
	@Nonnull
	private Component getNanosecondComponent()
	{
		return components[CdiscDateTimePrecision.NANOSECOND.getComponentIndex()];
	}

	/**
	 * Determines whether the object is UTC.
	 * @return true if the object is UTC, false otherwise.
	 */
	public boolean isUtc()
	{
		return utc;
	}

	/**
	 * @return the offset or {@code null} if no offset hour is present.
	 * @see #getOffset(boolean)
	 */
	@Nullable
	public ZoneOffset getOffset()
	{
		// ZoneOffset.ofHoursMinutes needs the hour and minute to have the same sign and a total
		// within ±18:00, and otherwise throws DateTimeException. Parsing accepts hours up to ±24,
		// so an hour of 19 to 24 throws here. toTemporal catches that exception; other callers of
		// this method receive it.
		if (offsetHour.isPresent())
			return ZoneOffset.ofHoursMinutes(offsetHour.getValue(), offsetMinute.getValueOrElse(0));
		return null;
	}

	/**
	 * Returns the {@link #getOffset()} result if {@code utcAsOffset} is {@code false} or
	 * {@link #isUtc()} is {@code false}.
	 * Returns {@link ZoneOffset#UTC} if {@code utcAsOffset} is {@code true} and {@link #isUtc()} is {@code true}.
	 * @param utcAsOffset specifies whether {@link #isUtc()} should be treated as an offset or not.
	 * @return {@link #getOffset()} or {@link ZoneOffset#UTC} if {@link #isUtc()} is {@code true}.
	 */
	@Nullable
	public ZoneOffset getOffset(boolean utcAsOffset)
	{
		if (utcAsOffset && utc)
			return ZoneOffset.UTC;
		return getOffset();
	}

	/** @return the object's data type. */
	@Nonnull
	public DataType getDataType()
	{
		return dataType;
	}

	/**
	 * Gets a {@link Temporal} representation of the fields in this instance, if possible,
	 * without applying defaults.
	 * @return a {@link Temporal} representation of the values of this instance or {@code null} if the
	 * date-time cannot be represented.
	 * @see #toTemporal(boolean, boolean)
	 * @see ValueConverter#getOffsetDateTime
	 */
	@Nullable
	public Temporal toTemporal()
	{
		return toTemporal(false, false);
	}

	/**
	 * Gets a {@link Temporal} representation of the fields in this instance, if possible.
	 * Incomplete date/times are not represented.
	 * @param allowDefaults flag indicating whether defaults should be added for partial dates/times.
	 * @return a {@link Temporal} representation of the values of this instance or {@code null} if the
	 * date-time cannot be represented.
	 * @see #toTemporal(boolean, boolean)
	 * @see ValueConverter#getOffsetDateTime
	 */
	@Nullable
	public Temporal toTemporal(boolean allowDefaults)
	{
		return toTemporal(allowDefaults, false);
	}

	/**
	 * Gets a {@link Temporal} representation of the fields in this instance, if possible.
	 * The return value can be:
	 * <ul>
	 *     <li>{@link LocalDate} for a complete date, or for a partial date when defaults are allowed.</li>
	 *     <li>{@link YearMonth} or {@link Year} for a partial date when defaults are not allowed.</li>
	 *     <li>{@link LocalTime} or {@link OffsetTime} for a time, depending on whether an offset or
	 *     UTC is defined.</li>
	 *     <li>{@link LocalDateTime} or {@link OffsetDateTime} for a date with a time, depending on whether
	 *     an offset or UTC is defined.</li>
	 * </ul>
	 * Otherwise, null is returned.
	 * @param allowDefaults flag indicating whether defaults should be added for partial dates/times.
	 * @param allowIncompleteRepresentation flag indicating whether incomplete date-times should be returned
	 *                                      (with defaults applied) when defaults are also allowed.
	 * @return a {@link Temporal} representation of the values of this instance or {@code null} if the
	 * date-time cannot be represented.
	 * @see ValueConverter#getOffsetDateTime
	 */
	@Nullable
	public Temporal toTemporal(boolean allowDefaults, boolean allowIncompleteRepresentation)
	{
		// The catch covers every branch. That includes day-of-month combinations that passed the
		// 1-31 check, and offsets that ZoneOffset rejects.
		try
		{
			Temporal result;

			switch (dataType)
			{
				case PARTIAL_DATE_TIME:
					result = getPartialDateTimeTemporal(allowDefaults);
					break;
				case PARTIAL_DATE:
					result = getPartialDateTemporal(allowDefaults);
					break;
				case PARTIAL_TIME:
					result = getPartialTimeTemporal(allowDefaults);
					break;
				case INCOMPLETE_DATE_TIME:
					result = getIncompleteDateTimeTemporal(allowDefaults, allowIncompleteRepresentation);
					break;
				case DATE_TIME:
					result = getDateTimeTemporal();
					break;
				case DATE:
					// DATE is assigned only when year, month and day are all present, so getValue
					// never returns a placeholder zero here. A day that does not exist in its
					// month, such as 2021-02-30, throws and is caught below as null.
					result = LocalDate.of(getYearComponent().getValue(),
						getMonthComponent().getValue(),
						getDayOfMonthComponent().getValue());
					break;
				case TIME:
					result = getTimeTemporal();
					break;
				default:
					return null;
			}
			return result;
		}
		catch (DateTimeException e)
		{
			// This occurs when the date/time components are illegal (e.g. February 30th).
			return null;
		}
	}

	/** @return the time as a {@link OffsetTime} or {@link LocalTime} if no offset exists. */
	@Nonnull
	private Temporal getTimeTemporal()
	{
		// getOffset(true) maps the UTC flag to ZoneOffset.UTC, so a "Z" value becomes an
		// OffsetTime rather than a LocalTime.
		ZoneOffset offset = getOffset(true);

		if (offset == null)
		{
			return LocalTime.of(getHourComponent().getValue(),
				getMinuteComponent().getValue(),
				getSecondComponent().getValue(),
				getNanos());
		}
		else
		{
			return OffsetTime.of(getHourComponent().getValue(),
				getMinuteComponent().getValue(),
				getSecondComponent().getValue(),
				getNanos(),
				offset);
		}
	}

	/** @return the date/time as an {@link OffsetDateTime} or a {@link LocalDateTime} if no offset exists. */
	@Nonnull
	private Temporal getDateTimeTemporal()
	{
		ZoneOffset offset = getOffset(true);

		if (offset == null)
		{
			return LocalDateTime.of(getYearComponent().getValue(),
				getMonthComponent().getValue(),
				getDayOfMonthComponent().getValue(),
				getHourComponent().getValue(),
				getMinuteComponent().getValue(),
				getSecondComponent().getValue(),
				getNanos());
		}
		else
		{
			return OffsetDateTime.of(getYearComponent().getValue(),
				getMonthComponent().getValue(),
				getDayOfMonthComponent().getValue(),
				getHourComponent().getValue(),
				getMinuteComponent().getValue(),
				getSecondComponent().getValue(),
				getNanos(),
				offset);
		}
	}

	/** @return the partial date and/or time object based on the provided components. */
	@Nullable
	private Temporal getPartialDateTimeTemporal(boolean allowDefaults)
	{
		// Without defaults, a partial date with a time has no Temporal form, so null is returned
		// rather than dropping the time.
		if (!allowDefaults)
			return null; // Partial date/times can only be represented when default values are allowed.

		Temporal dateTemporal = getPartialDateTemporal(true);
		if (!(dateTemporal instanceof LocalDate))
			return null;

		return addPartialTime((LocalDate)dateTemporal);
	}

	/** Returns {@link LocalDate}, {@link YearMonth}, or {@link Year} based on the date component of the value. */
	@Nullable
	private Temporal getPartialDateTemporal(boolean allowDefaults)
	{
		if (allowDefaults)
		{
			// Missing and incomplete fields both fall back to these defaults, because
			// getValueOrElse returns the default for any state other than PRESENT. A missing year
			// becomes 0, which LocalDate accepts, so a month-only value of 6 gives 0000-06-01.
			int year = getYearComponent().getValueOrElse(0);
			int month = getMonthComponent().getValueOrElse(Month.JANUARY.getValue());
			int day = getDayOfMonthComponent().getValueOrElse(1);
			return LocalDate.of(year, month, day);
		}

		// No defaults are needed.
		if (getYearComponent().isPresent())
		{
			if (getMonthComponent().isPresent())
				return YearMonth.of(getYearComponent().getValue(),
					getMonthComponent().getValue());
			return Year.of(getYearComponent().getValue());
		}

		return null;
	}

	/**
	 * Returns the partial time component of the date/time.
	 * @return the time component.
	 */
	@Nullable
	private Temporal getPartialTimeTemporal(boolean allowDefaults)
	{
		if (!allowDefaults)
			return null; // Partial times cannot be specified unless defaults are allowed.

		// Missing or incomplete time fields default to zero. For example, "T10" becomes 10:00:00.
		int hour = getHourComponent().getValueOrElse(0);
		int minute = getMinuteComponent().getValueOrElse(0);
		int second = getSecondComponent().getValueOrElse(0);

		ZoneOffset zoneOffset = getOffset(true);
		if (zoneOffset == null)
			return LocalTime.of(hour, minute, second, getNanos());
		return OffsetTime.of(hour,
			minute,
			second,
			getNanos(),
			zoneOffset);
	}

	@Nullable
	private Temporal getIncompleteDateTimeTemporal(boolean allowDefaults, boolean allowIncompleteRepresentation)
	{
		// Both flags must be true. With only allowDefaults, an incomplete value still gives null.
		if (!allowDefaults || !allowIncompleteRepresentation)
			return null; // Incomplete date/times need both defaults and incomplete representation allowed.

		if (isDateProvided())
		{
			Temporal dateTemp = getPartialDateTemporal(true);
			if (!(dateTemp instanceof LocalDate))
				return null;

			// For example, "2020---15" with defaults becomes 2020-01-15, and "2020-06-15T-:30"
			// becomes 2020-06-15T00:30.
			if (isTimeProvided())
				return addPartialTime((LocalDate)dateTemp);
			return dateTemp;
		}

		// If only time fields are provided, the result is a LocalTime or OffsetTime with zeros for
		// the missing or incomplete fields.
		if (isTimeProvided())
			return getPartialTimeTemporal(true); // No date data was provided.

		return null; // No date or time components were provided.
	}

	/**
	 * Adds a time temporal to the date temporal.
	 * @param dateTemporal the date temporal to build the date/time from.
	 * @return the date/time temporal.
	 */
	private Temporal addPartialTime(LocalDate dateTemporal)
	{
		// LocalDate.atTime gives an OffsetDateTime for an OffsetTime and a LocalDateTime for a
		// LocalTime. Together with getOffset(true), this means a UTC value always comes back with
		// an offset.
		Temporal timeTemporal = getPartialTimeTemporal(true);
		// Check the timeTemporal type because it can be an OffsetTime or LocalTime, depending on whether
		// offset information exists.
		if (timeTemporal instanceof OffsetTime)
			return dateTemporal.atTime((OffsetTime)timeTemporal);
		else if (timeTemporal instanceof LocalTime)
			return dateTemporal.atTime((LocalTime)timeTemporal);

		// The time type ended up being unexpected, so just return null.
		return null;
	}

	/**
	 * Gets the nanoseconds component, setting it to zero if nanoseconds are not present.
	 * This method is not intended to be used externally because it represents a default value.
	 * @return the nanoseconds component (defaulting to 0).
	 */
	private int getNanos()
	{
		return getNanosecondComponent().getValueOrElse(0);
	}

	/**
	 * Returns the instance as an ISO 8601 string.  For example, a date which was intended to
	 * represent 15 February 2020 at 18:36 and 15.02042 seconds in the Eastern Time zone
	 * would be <pre>2020-02-15T18:36:15.02042-05:00</pre>
	 * @return an ISO string representing the value.
	 */
	@Nonnull
	@Override
	public String toString()
	{
		var builder = new StringBuilder();

		boolean isDateProvided = appendDate(builder);
		appendTime(builder, isDateProvided);
		return builder.toString();
	}

	/**
	 * Appends the date component to the string.
	 * @param builder the builder to update.
	 * @return true if a date component is present, false otherwise.
	 */
	private boolean appendDate(@Nonnull StringBuilder builder)
	{
		boolean provided = false;

		Component year = getYearComponent();

		if (year.isProvided())
		{
			// Padding to four digits keeps the fixed width that parseNext(4) expects.
			appendComponent(builder, year, 4);
			provided = true;
		}

		Component month = getMonthComponent();

		if (month.isProvided())
		{
			builder.append('-');
			appendComponent(builder, month, 2);
			provided = true;
		}

		Component day = getDayOfMonthComponent();

		if (day.isProvided())
		{
			builder.append('-');
			appendComponent(builder, day, 2);
			provided = true;
		}

		return provided;
	}

	/**
	 * Appends the time component to the builder.
	 * @param builder the builder to update.
	 * @param isDateProvided true if a date is present in front of the time and therefore will require a
	 *                       time separator ('T').
	 */
	private void appendTime(@Nonnull StringBuilder builder, boolean isDateProvided)
	{
		Component hour = getHourComponent();
		boolean isHourProvided = hour.isProvided();

		Component minute = getMinuteComponent();
		boolean isMinuteProvided = minute.isProvided();

		Component second = getSecondComponent();
		boolean isSecondProvided = second.isProvided();

		// An early return here also skips "Z" and the offset. This is why build rejects them when
		// no time field is provided.
		if (!isHourProvided && !isMinuteProvided && !isSecondProvided)
			return; // There are no time components.

		// The 'T' is written only after a date, so a time-only value prints as "10:30", which
		// parseTime accepts.
		if (isDateProvided)
			builder.append('T');

		if (isHourProvided)
			appendComponent(builder, hour, 2);

		if (isMinuteProvided)
		{
			builder.append(':');
			appendComponent(builder, minute, 2);
		}

		if (isSecondProvided)
		{
			builder.append(':');
			appendComponent(builder, second, 2);

			Component nanosecond = getNanosecondComponent();

			if (nanosecond.isProvided())
			{
				builder.append('.');
				appendComponent(builder, nanosecond, 9, true);
			}
		}

		if (utc)
		{
			builder.append(UTC_INDICATOR);
		}
		else if (offsetHour.isProvided())
		{
			// Write the sign once, followed by the unsigned hour and minute.
			boolean negative = offsetHour.getValue() < 0 || offsetMinute.getValue() < 0;
			// Either field can carry the sign. setZonedOffset turns -00:30 into hour 0 and minute
			// -30, so a test on the hour alone would print +00:30. Parsing -05:30 gives hour -5
			// and minute -30, and both are negated here to print "-05:30".
			builder.append(negative ? '-' : '+');
			appendComponent(builder, negative ? offsetHour.negate() : offsetHour, 2);
			builder.append(':');
			appendComponent(builder, negative ? offsetMinute.negate() : offsetMinute, 2);
		}
	}

	/**
	 * Appends the component to the builder.
	 * @param builder the builder to update.
	 * @param component the component to append.
	 * @param padding the number of digits to pad the value with.
	 */
	private void appendComponent(@Nonnull StringBuilder builder, @Nonnull Component component, int padding)
	{
		appendComponent(builder, component, padding, false);
	}

	/**
	 * Appends the component to the specified builder.
	 * @param builder the builder to update.
	 * @param component the component to append.
	 * @param padding the number of digits to pad the value with.
	 * @param trimZeros true if trailing zeros should be removed.
	 */
	private void appendComponent(@Nonnull StringBuilder builder, @Nonnull Component component, int padding, boolean trimZeros)
	{
		if (component.isIncomplete())
		{
			// An incomplete field is written as a single hyphen whatever its width, which matches
			// how parseNext reads it.
			builder.append(INCOMPLETE_PLACEHOLDER);
			return;
		}

		if (component.isPresent())
		{
			String value = Integer.toString(component.getValue());
			value = StringSupport.leftPad(value, padding, '0');

			// Left padding to nine digits before trimming keeps leading zeros in the fraction. For
			// example, 20420000 becomes "020420000" and then ".02042", which matches the parsed
			// text. A zero fraction prints as ".0".
			if (trimZeros)
				value = trimTrailingZeros(value);

			builder.append(value);
		}
	}

	/**
	 * Removes trailing zeros from the string.
	 * The first character is always kept, so the result is at least one character long.
	 * @param value the value to update.
	 * @return the updated value.
	 */
	@Nonnull
	private String trimTrailingZeros(@Nonnull String value)
	{
		int endIndex = value.length();

		while (endIndex > 1)
		{
			// The loop stops at index 1, so an all-zero value keeps one digit instead of becoming
			// empty.
			char character = value.charAt(endIndex - 1);

			if (character != '0')
				break;

			endIndex--;
		}

		return value.substring(0, endIndex);
	}

	/**
	 * Returns true if the specified object is equal to this one, false otherwise.
	 * @param o the object to check.
	 * @return true if the specified object equals this one.
	 */
	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass())
			return false;

		CdiscDateTime that = (CdiscDateTime)o;
		// The data type and precision are left out for the same reason as in the hash. The offsets
		// are compared by state as well as value, so an offset of 0 differs from a missing one.
		return utc == that.utc &&
			Arrays.equals(components, that.components) &&
			offsetHour.equals(that.offsetHour) &&
			offsetMinute.equals(that.offsetMinute);
	}

	/** @return the hash code for this object. */
	@Override
	public int hashCode()
	{
		return hash;
	}

	/**
	 * Returns the result of comparing two {@link CdiscDateTime} objects.
	 * @param other the other object to compare.
	 * @return a negative value if this object is less than the other.
	 * @see #compareToLossy(CdiscDateTime, LossyComparisonTarget)
	 */
	public int compareToLossy(@Nonnull CdiscDateTime other)
	{
		return compareToLossy(other, null);
	}

	/**
	 * Returns the result of comparing two {@link CdiscDateTime} objects.
	 * @param other the other object to compare.
	 * @param lossyTarget when the compared components are equal, specifies how values of different
	 *                    precision are ordered; if {@code null}, such values compare as equal.
	 * @return a negative value if this object is less than the other.
	 */
	public int compareToLossy(@Nonnull CdiscDateTime other, @SuppressWarnings("SameParameterValue") @Nullable LossyComparisonTarget lossyTarget)
	{
		Objects.requireNonNull(other);

		if (this == other)
			return 0;

		boolean isLeftDateProvided = isDateProvided();
		boolean isRightDateProvided = other.isDateProvided();

		// Returning 0 means a date-only value and a time-only value never order against each
		// other.
		if (isLeftDateProvided != isRightDateProvided)
		{
			// A value with a date and a value without one are treated as incomparable.
			return 0;
		}

		// Instants are used only when both sides have a date and an offset or UTC. toTemporal()
		// applies no defaults, so partial or incomplete values give null and fall through to the
		// field-by-field comparison, where offsets are ignored.
		if (isLeftDateProvided && isOffsetProvided() && other.isOffsetProvided())
		{
			// Both values have a date and an offset, so compare them as instants.
			Instant leftInstant = toInstant();
			Instant rightInstant = other.toInstant();

			if (leftInstant != null && rightInstant != null)
				return leftInstant.compareTo(rightInstant);
		}

		// Without a date, the comparison starts at the hour, because both date parts are absent.
		int i = isLeftDateProvided
			? CdiscDateTimePrecision.YEAR.getComponentIndex()
			: CdiscDateTimePrecision.HOUR.getComponentIndex();
		// Only fields up to the lower of the two precisions are compared. For example, "2020-06"
		// and "2020-06-15" compare year and month only, so they are equal here.
		CdiscDateTimePrecision lowerPrecision = CdiscDateTimePrecision.lowest(precision, other.precision);
		int end = lowerPrecision.getComponentIndex();

		for (; i <= end; i++)
		{
			// Raw values are read without checking state. NOT_PROVIDED and INCOMPLETE both hold 0,
			// so an incomplete field compares like a zero.
			int leftValue = components[i].value;
			int rightValue = other.components[i].value;

			int result = Integer.compare(leftValue, rightValue);

			if (result != 0)
				return result;
		}

		if (lossyTarget == null)
			return 0;
		else
		{
			// The compared components are equal, so order the values by precision.
			int result = precision.compareTo(other.precision);

			// With MAX the precision order is reversed. When the compared fields are equal, this
			// puts the values in the opposite order to MIN or any other target.
			if (lossyTarget == LossyComparisonTarget.MAX)
				return -result;
			else
				return result;
		}
	}

	/** @return true if the date component is provided. */
	private boolean isDateProvided()
	{
		// Incomplete fields count as provided, so "-" still counts as having a date in
		// compareToLossy.
		return getYearComponent().isProvided() ||
			getMonthComponent().isProvided() ||
			getDayOfMonthComponent().isProvided();
	}

	/** @return true if the time component is provided (i.e. hour, minute, or second is provided). */
	private boolean isTimeProvided()
	{
		return getHourComponent().isProvided() ||
			getMinuteComponent().isProvided() ||
			getSecondComponent().isProvided();
	}

	/**
	 * @return true if an offset or UTC is provided.
	 * @see #getOffset()
	 */
	private boolean isOffsetProvided()
	{
		// UTC counts as an offset for comparison. An offset hour is counted only when PRESENT.
		return utc || offsetHour.isPresent();
	}

	/**
	 * Converts the object to an {@link Instant} for easy comparability if the value can be represented
	 * by a {@link java.time.temporal.Temporal}.
	 * @return the instant for this value or {@code null}.
	 * @see #toTemporal()
	 */
	@Nullable
	private Instant toInstant()
	{
		Temporal temporal = toTemporal();

		if (temporal == null)
			return null;

		OffsetDateTime value = ValueConverter.getOffsetDateTime(temporal);

		if (value == null)
			return null;

		return value.toInstant();
	}

	/**
	 * @return a {@link Builder} with default values ({@link Component#NOT_PROVIDED})
	 * representing a CDISC date/time.
	 */
	@Nonnull
	public static Builder builder()
	{
		return new Builder();
	}

	/**
	 * Gets a {@link Builder} with the same values as the original.
	 * @param original the original to copy.
	 * @return a builder with the same fields as the {@code original}.
	 */
	@Nonnull
	public static Builder builder(@Nonnull CdiscDateTime original)
	{
		Builder builder = new Builder();

		// Components are immutable, so the copy can share them with the original.
		builder.setYear(original.getYearComponent());
		builder.setMonth(original.getMonthComponent());
		builder.setDayOfMonth(original.getDayOfMonthComponent());
		builder.setHour(original.getHourComponent());
		builder.setMinute(original.getMinuteComponent());
		builder.setSecond(original.getSecondComponent());
		builder.setNanosecond(original.getNanosecondComponent());
		builder.setUtc(original.utc);
		builder.setOffsetHour(original.offsetHour);
		builder.setOffsetMinute(original.offsetMinute);

		return builder;
	}

	/**
	 * Builder for {@link CdiscDateTime}.
	 */
	public static final class Builder
	{
		/** The object's year component. */
		@Nonnull
		private Component year;

		/** The object's month component. */
		@Nonnull
		private Component month;

		/** The object's day of month component. */
		@Nonnull
		private Component day;

		/** The object's hour component. */
		@Nonnull
		private Component hour;

		/** The object's minute component. */
		@Nonnull
		private Component minute;

		/** The object's second component. */
		@Nonnull
		private Component second;

		/** The object's second fraction component. */
		@Nonnull
		private Component nanosecond;

		/** The offset hour. */
		@Nonnull
		private Component offsetHour;

		/** The offset minute. */
		@Nonnull
		private Component offsetMinute;

		/** Whether the object is UTC. */
		private boolean utc;

		/** Constructor. Sets the builder's initial field values. */
		private Builder()
		{
			year = Component.NOT_PROVIDED;
			month = Component.NOT_PROVIDED;
			day = Component.NOT_PROVIDED;

			hour = Component.NOT_PROVIDED;
			minute = Component.NOT_PROVIDED;
			second = Component.NOT_PROVIDED;

			nanosecond = Component.NOT_PROVIDED;

			offsetHour = Component.NOT_PROVIDED;
			offsetMinute = Component.NOT_PROVIDED;

			utc = false;
		}

		/**
		 * Sets the year.
		 * @param year the 4-digit year.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setYear(int year)
		{
			this.year = new Component(year);
			return this;
		}

		/**
		 * Sets the year, or clears it if {@code year} is {@code null}.
		 * @param year the year to set.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setYear(@Nullable Integer year)
		{
			this.year = year == null ? Component.NOT_PROVIDED : new Component(year);
			return this;
		}

		/**
		 * Sets the year component.
		 * @param component the component to set.
		 */
		private void setYear(@Nonnull Component component)
		{
			this.year = component;
		}

		/**
		 * Sets the year as Incomplete.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setYearIncomplete()
		{
			this.year = Component.INCOMPLETE;
			return this;
		}

		/**
		 * Sets the month (1-based, 1 is January).
		 * @param month the 1-based month.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setMonth(int month)
		{
			this.month = new Component(month);
			return this;
		}

		/**
		 * Sets the month (1-based, 1 is January). Sets the month to {@link Component#NOT_PROVIDED}
		 * if {@code month} is {@code null}.
		 * @param month the 1-based month.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setMonth(@Nullable Integer month)
		{
			this.month = month == null ? Component.NOT_PROVIDED : new Component(month);
			return this;
		}

		/**
		 * Sets the month. Sets the month to {@link Component#NOT_PROVIDED}
		 * if {@code month} is {@code null}.
		 * @param month the month.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setMonth(@Nullable Month month)
		{
			this.month = month == null ? Component.NOT_PROVIDED : new Component(month.getValue());
			return this;
		}

		/**
		 * Sets the month component.
		 * @param month the month to set.
		 */
		private void setMonth(@Nonnull Component month)
		{
			this.month = month;
		}

		/**
		 * Sets the month as Incomplete.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setMonthIncomplete()
		{
			this.month = Component.INCOMPLETE;
			return this;
		}

		/**
		 * Sets the day of month (1-31).
		 * @param day the 1-based day of month.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setDayOfMonth(int day)
		{
			this.day = new Component(day);
			return this;
		}

		/**
		 * Sets the day of month (1-31).
		 * @param day the 1-based day of month.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setDayOfMonth(@Nullable Integer day)
		{
			this.day = day == null ? Component.NOT_PROVIDED : new Component(day);
			return this;
		}

		/**
		 * Sets the month day component.
		 * @param day the month day to set.
		 */
		private void setDayOfMonth(@Nonnull Component day)
		{
			this.day = day;
		}

		/**
		 * Sets the day of month as Incomplete.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setDayOfMonthIncomplete()
		{
			this.day = Component.INCOMPLETE;
			return this;
		}

		/**
		 * Sets the hour (0-23).
		 * @param hour the hour to set.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setHour(int hour)
		{
			this.hour = new Component(hour);
			return this;
		}

		/**
		 * Sets the hour (0-23).
		 * @param hour the hour to set.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setHour(@Nullable Integer hour)
		{
			this.hour = hour == null ? Component.NOT_PROVIDED : new Component(hour);
			return this;
		}

		/**
		 * Sets the hour component.
		 * @param hour the hour value to set.
		 */
		private void setHour(@Nonnull Component hour)
		{
			this.hour = hour;
		}

		/**
		 * Sets the hour as Incomplete.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setHourIncomplete()
		{
			this.hour = Component.INCOMPLETE;
			return this;
		}

		/**
		 * Sets the minute (0-59).
		 * @param minute the minute to set.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setMinute(int minute)
		{
			this.minute = new Component(minute);
			return this;
		}

		/**
		 * Sets the minute (0-59).
		 * @param minute the minute to set.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setMinute(@Nullable Integer minute)
		{
			this.minute = minute == null ? Component.NOT_PROVIDED : new Component(minute);
			return this;
		}

		/**
		 * Sets the minute component.
		 * @param minute the minute value to set.
		 */
		private void setMinute(@Nonnull Component minute)
		{
			this.minute = minute;
		}

		/**
		 * Sets the minute as Incomplete.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setMinuteIncomplete()
		{
			this.minute = Component.INCOMPLETE;
			return this;
		}

		/**
		 * Sets the seconds (0-59).
		 * @param second the second to set.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setSecond(int second)
		{
			this.second = new Component(second);
			return this;
		}

		/**
		 * Sets the seconds (0-59).
		 * @param second the second to set.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setSecond(@Nullable Integer second)
		{
			this.second = second == null ? Component.NOT_PROVIDED : new Component(second);
			return this;
		}

		/**
		 * Sets the second component.
		 * @param second the second value to set.
		 */
		private void setSecond(@Nonnull Component second)
		{
			this.second = second;
		}

		/**
		 * Sets the second as Incomplete.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setSecondIncomplete()
		{
			this.second = Component.INCOMPLETE;
			return this;
		}

		/**
		 * Sets the nanosecond (0-999999999).
		 * @param nanosecond the value to set.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setNanosecond(int nanosecond)
		{
			this.nanosecond = new Component(nanosecond);
			return this;
		}

		/**
		 * Sets the nanosecond (0-999999999).
		 * @param nanosecond the value to set.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setNanosecond(@Nullable Integer nanosecond)
		{
			this.nanosecond = nanosecond == null ? Component.NOT_PROVIDED : new Component(nanosecond);
			return this;
		}

		/**
		 * Sets the nanoseconds component.
		 * @param nanosecond the nanoseconds to set.
		 */
		private void setNanosecond(@Nonnull Component nanosecond)
		{
			this.nanosecond = nanosecond;
		}

		/**
		 * Sets the hour offset.
		 * @param hour the offset.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setOffset(int hour)
		{
			// A whole-hour offset is stored with an explicit minute of 0.
			return setOffset(hour, 0);
		}

		/**
		 * Sets the offset ({@code hour} and {@code minute}).
		 * @param hour the offset hour.
		 * @param minute the offset minute.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setOffset(int hour, int minute)
		{
			// A zero on either side is allowed with any sign. setOffset(0, -30) is accepted, and
			// setOffset(-5, 30) is rejected because ZoneOffset would refuse it.
			if (hour != 0 && minute != 0 && Integer.signum(hour) != Integer.signum(minute))
				throw new IllegalArgumentException("The offset hour and minute must have the same sign.");

			this.offsetHour = new Component(hour);
			this.offsetMinute = new Component(minute);
			return this;
		}

		/**
		 * Clears the offset of this builder by setting the hour and minute to
		 * {@link Component#NOT_PROVIDED}.
		 * @return {@code this} builder.
		 */
		@Nonnull
		public Builder clearOffset()
		{
			this.offsetHour = Component.NOT_PROVIDED;
			this.offsetMinute = Component.NOT_PROVIDED;
			return this;
		}

		/**
		 * Sets the offset from the specified {@link ZoneOffset}. Clears the {@link #offsetHour} and
		 * {@link #offsetMinute} fields if the {@code offset} value is {@code null}.
		 * @param offset the offset to parse (can be {@code null} to clear the offset values).
		 * @return this builder.
		 */
		@Nonnull
		public Builder setZonedOffset(@Nullable ZoneOffset offset)
		{
			if (offset == null)
			{
				// Set zones to "no data provided" to clear values.
				this.offsetHour = Component.NOT_PROVIDED;
				this.offsetMinute = Component.NOT_PROVIDED;
			}
			else
			{
				// Duration is used so that hours and minutes come from a single total with one
				// sign.
				Duration duration = Duration.ofSeconds(offset.getTotalSeconds());
				int hours = (int)duration.toHours();
				// Duration.toHours truncates toward zero, so the remainder keeps the offset's
				// sign. For example, +05:45 is 20700 s, which gives 5 h and 2700 s, or 45 min.
				// -03:30 is -12600 s, which gives -3 h and -1800 s, or -30 min.
				int minutes = (int)duration.minusHours(hours).getSeconds() / 60;
				this.offsetHour = new Component(hours);
				this.offsetMinute = new Component(minutes);
			}
			return this;
		}

		/**
		 * Sets the hour offset.
		 * @param hour the hour offset.
		 */
		private void setOffsetHour(@Nonnull Component hour)
		{
			this.offsetHour = hour;
		}

		/**
		 * Sets the minute offset.
		 * @param minute the minute offset.
		 */
		private void setOffsetMinute(@Nonnull Component minute)
		{
			this.offsetMinute = minute;
		}

		/**
		 * Sets whether the time is UTC.
		 * @param utc whether the time is UTC.
		 * @return this builder.
		 */
		@Nonnull
		public Builder setUtc(boolean utc)
		{
			this.utc = utc;
			return this;
		}

		/**
		 * Builds a {@link CdiscDateTime} object (immutable state snapshot of this builder).
		 * @return the date/time represented by the builder.
		 */
		@Nonnull
		public CdiscDateTime build()
		{
			DataType dataType = getDataType();

			if (dataType == null)
				throw new IllegalStateException("A CDISC date/time must have a date or time.");

			// appendTime writes the fraction only after the second, so a fraction without a second
			// would be lost from toString.
			if (!second.isProvided() && nanosecond.isProvided())
				throw new IllegalStateException("Nanoseconds can only be provided if seconds are provided.");

			// appendTime writes "Z" in place of any offset, so a value with both would lose its
			// offset in toString.
			if (utc && offsetHour.isProvided())
				throw new IllegalStateException("A CDISC date/time cannot have an offset and be UTC.");

			if (!isTimeComponentProvided())
			{
				// appendTime returns before writing "Z" when no time field is provided.
				if (utc)
					throw new IllegalStateException("The UTC indicator cannot be set if no time is provided.");
				if (offsetHour.isProvided())
				{
					// Emit an error because the offset would never be output in the instances toString method.
					throw new IllegalStateException("The offset indicator cannot be set if no time is provided.");
				}
			}

			CdiscDateTimePrecision precision = getPrecision();
			return new CdiscDateTime(this, dataType, precision);
		}

		/**
		 * Determines the {@link DataType} based on the picture.
		 * @return the {@link DataType}.
		 */
		@Nullable
		private DataType getDataType()
		{
			// Any incomplete field makes the whole value INCOMPLETE_DATE_TIME, whatever the other
			// fields hold. The temporal conversions rely on this when they pick defaults.
			if (isIncomplete())
				return DataType.INCOMPLETE_DATE_TIME; // This must be incomplete if any field is incomplete.

			DataType date = getDateDataType();
			DataType time = getTimeDataType();
			return DataType.getCommonRepresentation(date, time);
		}

		/** @return true if this date/time consists of incomplete components. */
		private boolean isIncomplete()
		{
			// Nanosecond is not checked because it is never set as incomplete.
			return year.isIncomplete() ||
				month.isIncomplete() ||
				day.isIncomplete() ||
				hour.isIncomplete() ||
				minute.isIncomplete() ||
				second.isIncomplete();
		}

		/**
		 * Determines the {@link DataType} based on the date field picture.
		 * @return the {@link DataType} based on the date field picture.
		 */
		@Nullable
		private DataType getDateDataType()
		{
			if (year.isPresent())
			{
				if (month.isPresent())
				{
					// DATE needs all three date fields. Any other mix of present date fields is
					// PARTIAL_DATE, including a day with no year.
					if (day.isPresent())
						return DataType.DATE;
					return DataType.PARTIAL_DATE;
				}
				return DataType.PARTIAL_DATE;
			}
			else if (month.isPresent())
				return DataType.PARTIAL_DATE;
			else if (day.isPresent())
				return DataType.PARTIAL_DATE;
			return null;
		}

		/** @return the {@link DataType} based on the time field picture. */
		@Nullable
		private DataType getTimeDataType()
		{
			if (hour.isPresent())
			{
				if (minute.isPresent())
				{
					if (second.isPresent())
						return DataType.TIME;
					return DataType.PARTIAL_TIME;
				}
				return DataType.PARTIAL_TIME;
			}
			else if (minute.isPresent())
				return DataType.PARTIAL_TIME;
			else if (second.isPresent())
				return DataType.PARTIAL_TIME;
			return null;
		}

		/** @return true if any time components are provided. */
		private boolean isTimeComponentProvided()
		{
			return hour.isProvided() || minute.isProvided() || second.isProvided();
		}

		/**
		 * Gets the {@link CdiscDateTimePrecision} based on the fields that are provided.
		 * @return the {@link CdiscDateTimePrecision}.
		 */
		@Nonnull
		private CdiscDateTimePrecision getPrecision()
		{
			// Incomplete date fields count as provided here. For example, "-06-15" takes the date
			// path and gets precision NONE because the year is not present.
			if (isDateComponentProvided())
				return getDateTimePrecision();
			return getTimePrecision();
		}

		/** @return true if any date component is provided. */
		private boolean isDateComponentProvided()
		{
			return year.isProvided() || month.isProvided() || day.isProvided();
		}

		/**
		 * Gets the precision of the time component.
		 * @return the precision of the time component.
		 */
		@Nonnull
		private CdiscDateTimePrecision getTimePrecision()
		{
			// A missing hour gives NONE even if a minute or second is present.
			if (!hour.isPresent())
				return CdiscDateTimePrecision.NONE;
			else if (!minute.isPresent())
				return CdiscDateTimePrecision.HOUR;
			else if (!second.isPresent())
				return CdiscDateTimePrecision.MINUTE;
			else if (!nanosecond.isPresent())
				return CdiscDateTimePrecision.SECOND;
			else
				return CdiscDateTimePrecision.NANOSECOND;
		}

		/**
		 * If the date component is present, returns the {@link CdiscDateTimePrecision} for the entire
		 * date/time.
		 * @return the date/time precision.
		 */
		@Nonnull
		private CdiscDateTimePrecision getDateTimePrecision()
		{
			// Precision stops at the first field that is not present, so later fields never raise
			// it. For example, year 2020 with day 15 and no month is YEAR.
			if (!year.isPresent())
				return CdiscDateTimePrecision.NONE;
			else if (!month.isPresent())
				return CdiscDateTimePrecision.YEAR;
			else if (!day.isPresent())
				return CdiscDateTimePrecision.MONTH;
			else if (!hour.isPresent())
				return CdiscDateTimePrecision.DAY;
			else if (!minute.isPresent())
				return CdiscDateTimePrecision.HOUR;
			else if (!second.isPresent())
				return CdiscDateTimePrecision.MINUTE;
			else if (!nanosecond.isPresent())
				return CdiscDateTimePrecision.SECOND;
			else
				return CdiscDateTimePrecision.NANOSECOND;
		}
	}

	/** Class used for representing each component of a CDISC date/time
	 * (e.g. month, day of month, hour, minute, second). */
	private static final class Component
	{
		/** No component field is provided. */
		@Nonnull
		private static final Component NOT_PROVIDED = new Component(0, ComponentState.NOT_PROVIDED);

		/** The component field contains illegal data. */
		@Nonnull
		private static final Component INVALID = new Component(0, ComponentState.INVALID);

		/** The component is incomplete (written as a hyphen). */
		@Nonnull
		private static final Component INCOMPLETE = new Component(0, ComponentState.INCOMPLETE);

		/** The component's value. */
		private final int value;

		/** The component's state. */
		@Nonnull
		private final ComponentState state;

		/**
		 * Constructor.
		 * @param value the component's value.
		 */
		public Component(int value)
		{
			this(value, ComponentState.PRESENT);
		}

		/**
		 * Constructor.
		 * @param value the component's value.
		 * @param state the component's state.
		 */
		private Component(int value, @Nonnull ComponentState state)
		{
			this.value = value;
			this.state = state;
		}

		/** @return a copy of this component with the value negated and the same state. */
		@Nonnull
		public Component negate()
		{
			// The state is kept, so negating a placeholder leaves it unchanged, since its value is
			// 0.
			return new Component(-value, state);
		}

		/**
		 * Creates a {@link Component} representing a value the user has provided
		 * (i.e. not {@link ComponentState#NOT_PROVIDED}).
		 * If the string is not a valid value, {@link ComponentState#INVALID} is returned.
		 * @param s the string to parse.
		 * @return an instance of {@link Component} (not {@link ComponentState#NOT_PROVIDED}).
		 */
		@Nonnull
		static Component parseProvided(@Nonnull String s)
		{
			if (s.isEmpty())
				return INVALID;

			try
			{
				int value = Integer.parseInt(s);
				return new Component(value);
			}
			catch (NumberFormatException e)
			{
				return INVALID;
			}
		}

		/** @return the component's value. */
		public int getValue()
		{
			return value;
		}

		/**
		 * Returns the value or throws an exception if a value is not present.
		 * @param errorMessage the error message for the exception.
		 * @return the value if present.
		 * @throws java.util.NoSuchElementException if the value is not present.
		 */
		public int getValueOrThrow(@Nonnull String errorMessage)
		{
			// INCOMPLETE and INVALID throw as well, not just NOT_PROVIDED.
			if (state != ComponentState.PRESENT)
				throw new NoSuchElementException(errorMessage);
			return value;
		}

		/**
		 * Returns the value or the specified default value if no value is present.
		 * @param defaultValue the default value to return is the real value is not present.
		 * @return the value or the specified default.
		 */
		public int getValueOrElse(int defaultValue)
		{
			// Any state other than PRESENT gets the default, including INCOMPLETE. The temporal
			// defaults rely on this.
			if (state != ComponentState.PRESENT)
				return defaultValue;
			return value;
		}

		/**
		 * Returns the value, if present.
		 * @return the value or an empty {@link OptionalInt} if no value is present.
		 */
		@Nonnull
		public OptionalInt tryGetValue()
		{
			return state == ComponentState.PRESENT ? OptionalInt.of(value) : OptionalInt.empty();
		}

		/** @return true if the value state is {@link ComponentState#INVALID}. */
		public boolean isInvalid()
		{
			return state == ComponentState.INVALID;
		}

		/** @return true if this component is provided and not {@link ComponentState#NOT_PROVIDED}. */
		public boolean isProvided()
		{
			return state != ComponentState.NOT_PROVIDED;
		}

		/** @return true if this component is {@link ComponentState#PRESENT}. */
		public boolean isPresent()
		{
			return state == ComponentState.PRESENT;
		}

		/** @return true if this component is {@link ComponentState#INCOMPLETE}. */
		public boolean isIncomplete()
		{
			return state == ComponentState.INCOMPLETE;
		}

		/**
		 * Returns true if the specified object is equal to this component, false otherwise.
		 * @param o the object to compare.
		 * @return true if the specified object is equal to this component.
		 */
		@Override
		public boolean equals(@Nullable Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			Component component = (Component)o;
			return value == component.value && state == component.state;
		}

		/**
		 * Returns the object's hash code.
		 * @return the object's hash code.
		 */
		@Override
		public int hashCode()
		{
			return Objects.hash(value, state);
		}
	}

	/** Describes the state of a component. */
	private enum ComponentState
	{
		/** No component field is provided. */
		NOT_PROVIDED,

		/** An integer is present in the field. */
		PRESENT,

		/** The component field data cannot be represented as an integer. */
		INVALID,

		/** The component is incomplete (written as a hyphen). */
		INCOMPLETE
	}

	/**
	 * Internal parser for this class to iterate through a string parsing components of a date/time.
	 */
	private static final class Parser
	{
		/** The string being parsed. */
		@Nonnull
		private final String text;

		/** The current position in the string. */
		private int position;

		/**
		 * Constructor.
		 * @param text the string to parse.
		 */
		public Parser(@Nonnull String text)
		{
			this.text = text;
		}

		/** @return true when the end of the string is reached. */
		public boolean isTerminated()
		{
			return position == text.length();
		}

		/**
		 * Parses the next component of the string.
		 * A hyphen is read as an incomplete component.
		 * @param expectedLength the expected length of the component (and number of digits to read).
		 * @return the parsed component.
		 * @see #parseNext(int, boolean) if hyphens are not allowed.
		 */
		@Nonnull
		public Component parseNext(int expectedLength)
		{
			return parseNext(expectedLength, true);
		}

		/**
		 * Parses the next component of the string.
		 * @param expectedLength the expected length of the component (and number of digits to read).
		 * @param incompleteAllowed true if a hyphen marks an incomplete component; otherwise it is read
		 *                          as a minus sign.
		 * @return the parsed component, or {@link Component#INVALID} if the digits are missing or invalid.
		 */
		@Nonnull
		public Component parseNext(int expectedLength, boolean incompleteAllowed)
		{
			// A field at the end of the string is NOT_PROVIDED rather than INVALID. This is what
			// lets trailing fields be omitted.
			if (position == text.length())
				return Component.NOT_PROVIDED; // The string is terminated.

			// There is a character:
			boolean negate = false;

			// Check the first character for a hyphen.

			if (text.charAt(position) == '-')
			{
				// This is a hyphen.  Skip this character.
				position++;

				// Are hyphens allowed?
				if (incompleteAllowed)
					return Component.INCOMPLETE;

				// Switch the sign when done parsing (this will not be called unless incomplete is disabled)
				negate = true;
			}

			// Parse the next N digits.
			int endIndex = position;
			int floor = endIndex + expectedLength;

			// Exactly expectedLength digits are required. A three-digit year is INVALID, and a
			// fifth year digit is left for the separator check, which then fails.
			if (floor > text.length())
			{
				// There is not enough space for N numeric digits.
				return Component.INVALID;
			}

			int value = 0;

			for (; endIndex < floor; endIndex++)
			{
				char digit = text.charAt(endIndex);

				if (digit < '0' || digit > '9')
				{
					// This is an invalid number (not within '0' to '9')
					return Component.INVALID;
				}
				int numericDigit = digit - '0';
				value = value * 10;
				value = value + numericDigit;
			}
			Component result = new Component(value);
			if (negate)
				result = result.negate();

			// The position moves past the digits only on success. On INVALID, callers discard the
			// parser, so its position no longer matters.
			position = endIndex;
			return result;
		}

		/**
		 * Skips the separator.
		 * @param separator the separator to skip.
		 * @param ignoreEndOfString true if true should be returned when the end of the string is reached.
		 * @return true if the next character matches the separator or if the end of the string is reached
		 * and {@code ignoreEndOfString} is {@code true}.
		 */
		public boolean skipSeparator(char separator, boolean ignoreEndOfString)
		{
			// ignoreEndOfString lets optional trailing fields be left out. Callers pass false
			// where the separator itself must be present, as for '.' and 'Z'.
			if (position == text.length())
				return ignoreEndOfString; // The end of string is reached.

			char c = text.charAt(position);
			if (c == separator)
			{
				// This is the separator for this component.  Skip the character.
				position++;
				return true;
			}

			return false;
		}

		/**
		 * Gets digits until the end of the string or the first character that is not a digit.
		 * @return all digits before the first non-digit character or the end of the string.
		 */
		@Nonnull
		public String parseDigits()
		{
			int endIndex;

			// An empty result leaves the position unchanged. getTimeBuilder treats an empty result
			// after '.' as invalid.
			for (endIndex = position; endIndex < text.length(); endIndex++)
			{
				char c = text.charAt(endIndex);

				if (c < '0' || c > '9')
					break; // This is not a digit.
			}

			String result = text.substring(position, endIndex);
			position = endIndex;
			return result;
		}
	}
}
