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
import java.util.regex.Matcher;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.DataType;
import net.sollatro.drawsome.data.ValueConverter;
import net.sollatro.drawsome.text.Patterns;

import org.apache.commons.lang3.StringUtils;

/**
 *  Represents a CDISC date and/or time.
 *  Any component of the date/time can be partial or missing.
 *  Dates are represented in one of the following ISO 8601 formats:
 *    - YYYY
 *    - YYYY-MM
 *    - YYYY-MM-DD
 *  and times are represented in one the following ISO 8601 formats:
 *    - hh
 *    - hh:mm
 *    - hh:mm:ss
 *    - hh:mm:ss.sss...
 *  The date and time can be combined by appending a 'T' to the date
 *  and omitting the 'T' from the time:
 *    - YYYY-MM-DDThh:mm:ss.sss...
 *  The components of the date and time can be marked as incomplete
 *  using a '-'.
 */
public final class CdiscDateTime {



    /**
     * The indicator used to represent an incomplete component of a date/time.
     */
    private static final String INCOMPLETE_PLACEHOLDER = "-";



    /**
     * The indicator used to represent that a time in UTC.
     */
    private static final String UTC_INDICATOR = "Z";



    /**
     * Stores the hour component of the UTC offset.
     * This component will either be all provided (e.g., present or incomplete)
     * or not provided.
     */
    @Nonnull
    private final Component offsetHour;



    /**
     * Stores the minute component of the UTC offset.
     * This component will either be all provided (e.g., present or incomplete)
     * or not provided.
     */
    @Nonnull
    private final Component offsetMinute;



    /**
     * If true, indicates that the time is representing UTC.
     * If false, indicates that the time is not representing UTC, but may still
     * be provided with an offset.
     */
    private final boolean utc;



    /**
     * Stores the date/time components (i.e., year, month, day, hour, minute, etc) in an array.
     * Each index corresponds to a component.
     */
    @Nonnull
    private final Component[] components;



    /**
     * Stores the CDISC data type of this date/time to save on compute.
     */
    @Nonnull
    private final DataType dataType;



    /**
     * Stores the precision of this date/time (i.e., down to the year, month, hour, second, etc) to save on compute.
     */
    @Nonnull
    private final CdiscDateTimePrecision precision;



    /**
     * Stores the hash code for this date/time.
     * This is precomputed to save on compute.
     */
    private final int hash;



    /**
     * Initializes this date/time.
     * @param builder - the builder containing the components of this date/time.
     * @param dataType - the CDISC data type of this date/time.
     * @param precision - the precision of this date/time.
     */
    private CdiscDateTime(@Nonnull Builder builder, @Nonnull DataType dataType, @Nonnull CdiscDateTimePrecision precision) {
        this.offsetHour = builder.offsetHour;
        this.offsetMinute = builder.offsetMinute;
        this.utc = builder.utc;
        // The order of this array must match CdiscDateTimePrecision.getComponentIndex(). Every
        // accessor reads through those indices, and compareToLossy walks the array by index from
        // the year down toward the nanosecond, so reordering it would silently swap fields.
        this.components = new Component[] {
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

        // The hash is taken once because every field is final and Component is immutable. It
        // covers exactly the fields that equals compares, so equal date/times always hash alike.
        // dataType and precision are left out because build derives both from these fields.
        this.hash = Objects.hash(
            this.components[CdiscDateTimePrecision.YEAR.getComponentIndex()],
            this.components[CdiscDateTimePrecision.MONTH.getComponentIndex()],
            this.components[CdiscDateTimePrecision.DAY.getComponentIndex()],
            this.components[CdiscDateTimePrecision.HOUR.getComponentIndex()],
            this.components[CdiscDateTimePrecision.MINUTE.getComponentIndex()],
            this.components[CdiscDateTimePrecision.SECOND.getComponentIndex()],
            this.components[CdiscDateTimePrecision.NANOSECOND.getComponentIndex()],
            this.utc,
            this.offsetHour,
            this.offsetMinute
        );
    }



    /**
     * Returns whether the specified year is within the range that is supported.
     * @param value - the year to check if valid.
     * @return True if the specified year is supported. If false, parsing
     *   a date/time with that year will return null.
     */
    public static boolean isValidYear(int value) {
        // The supported range is 1900 to 9999 inclusive, so 1899 and 10000 are rejected.
        return value >= 1900 && value < 10000;
    }



    /**
     * Parses a CDISC date and/or time.
     * @param text - the date/time to parse.
     * @return The parsed date/time. If the date/time could not be parsed,
     *   null is returned.
     */
    @Nullable
    public static CdiscDateTime parse(@Nullable String text) {
        // A null text is treated like unparsable text and gives null, not an exception.
        if (text == null) {
            return null;
        }

        // Check if this is a date-time (or just a date).
        Matcher dateTimeMatcher = Patterns.CDISC_DATE_TIME_PATTERN.matcher(text);
        // The date-time pattern is tried first, so text that both patterns accept is parsed as a
        // date/time, not as a bare time.
        if (dateTimeMatcher.matches()) {
            return CdiscDateTime.parseDateTime(dateTimeMatcher);
        }

        // Check if this is just a time.
        Matcher timeMatcher = Patterns.CDISC_TIME_PATTERN.matcher(text);
        if (timeMatcher.matches()) {
            return CdiscDateTime.parseTime(timeMatcher);
        }

        // The date/time is not valid.
        return null;
    }



    /**
     * Parses a CDISC date/time.
     * @param matcher - the regex matcher containing the whole date/time.
     * @return The parsed date/time. If the date/time could not be parsed,
     *   null is returned.
     */
    @Nullable
    private static CdiscDateTime parseDateTime(@Nonnull Matcher matcher) {
        // Get and parse the date components.
        String yearString = matcher.group("year");
        // A group that took no part in the match returns null, which Component.parse maps to not
        // provided. Only the date-time pattern needs the year, month and day groups.
        Component yearComponent = Component.parse(yearString);
        if (yearComponent.isInvalid()) {
            return null;
        }
        else if (yearComponent.isPresent()) {
            // Years outside of the range 1900-9999 are not accepted.
            int year = yearComponent.getValue();
            // Only a present year is range checked. An incomplete year ("-") passes through. The
            // builder and the from factories do not apply this check.
            if (CdiscDateTime.isValidYear(year) == false) {
                return null;
            }
        }

        // Month and day are not range checked here. A value that the calendar rejects is kept:
        // toTemporal then returns null through its DateTimeException handler, and getMonth throws.
        String monthString = matcher.group("month");
        Component monthComponent = Component.parse(monthString);
        if (monthComponent.isInvalid()) {
            return null;
        }

        String dayString = matcher.group("day");
        Component dayComponent = Component.parse(dayString);
        if (dayComponent.isInvalid()) {
            return null;
        }

        // Get and parse the time components.
        Builder builder = CdiscDateTime.getTimeBuilder(matcher);
        if (builder == null) {
            return null;
        }

        // All the components (including the date components) are valid.
        builder.setYear(yearComponent);
        builder.setMonth(monthComponent);
        builder.setDayOfMonth(dayComponent);
        // build throws IllegalStateException, rather than returning null, when the parsed parts
        // break its rules, such as an offset with no hour, minute or second. parse does not catch
        // that exception.
        return builder.build();
    }



    /**
     * Parses a CDISC time.
     * @param matcher - the regex matcher containing the whole date/time.
     * @return The parsed date/time. If the date/time could not be parsed,
     *   null is returned.
     */
    @Nullable
    private static CdiscDateTime parseTime(@Nonnull Matcher matcher) {
        // Get and parse the time components.
        Builder builder = CdiscDateTime.getTimeBuilder(matcher);
        if (builder == null) {
            return null;
        }

        // The date components stay not provided, so the data type comes from the time components
        // alone.
        return builder.build();
    }



    /**
     * Obtains a builder populated with the time information in the given matcher.
     * @param matcher - the regex matcher containing the whole date/time.
     * @return The populated builder. If the time could not be parsed,
     *   null is returned.
     */
    @Nullable
    private static Builder getTimeBuilder(@Nonnull Matcher matcher) {
        // Both CDISC patterns must define the groups read here (hour, minute, second, fraction,
        // utc, offsethour, offsetminute). Matcher.group throws IllegalArgumentException for a name
        // that the pattern lacks.
        String hourString = matcher.group("hour");
        Component hourComponent = Component.parse(hourString);
        if (hourComponent.isInvalid()) {
            return null;
        }

        String minuteString = matcher.group("minute");
        Component minuteComponent = Component.parse(minuteString);
        if (minuteComponent.isInvalid()) {
            return null;
        }

        String secondString = matcher.group("second");
        Component secondComponent = Component.parse(secondString);
        if (secondComponent.isInvalid()) {
            return null;
        }

        String fractionString = matcher.group("fraction");
        // Digits past the ninth are dropped, not rounded, so ".1234567899" keeps "123456789".
        // StringUtils.substring passes a null group through as null, which parse then treats as
        // not provided.
        fractionString = StringUtils.substring(fractionString, 0, 9); // nanoseconds only have 9 digits
        Component fractionComponent = Component.parse(fractionString);
        if (fractionComponent.isInvalid()) {
            return null;
        }

        // Component.parse read the digits as a whole number, which is wrong for a fraction. ".5"
        // parses as 5 but means 500000000 nanoseconds, and ".05" also parses as 5. The value is
        // recomputed from the digit string so that leading and trailing zeros keep their place.
        if (fractionComponent.isPresent()) {
            // Compute the number of nanoseconds that were provided.
            int nanos = (int) CdiscDateTime.toNanos(fractionString);
            fractionComponent = new Component(nanos);
        }

        // Get and parse the UTC components.
        String utcIndicatorString = matcher.group("utc");
        // Only an exact "Z" marks UTC. An absent group yields false.
        boolean isUtc = CdiscDateTime.UTC_INDICATOR.equals(utcIndicatorString);

        // The '+' is removed and a '-' is kept, so a negative offset hour parses as a negative
        // number. StringUtils.removeStart passes a null group through as null, which gives a not
        // provided component.
        String offsetHourString = StringUtils.removeStart(matcher.group("offsethour"), "+");
        Component offsetHourComponent = Component.parse(offsetHourString);
        if (offsetHourComponent.isInvalid()) {
            return null;
        }

        String offsetMinuteString = matcher.group("offsetminute");
        Component offsetMinuteComponent = Component.parse(offsetMinuteString);
        if (offsetMinuteComponent.isInvalid()) {
            return null;
        }

        // Make the offset minute negative if the offset's sign is '-' (an hour of -00 is 0), so both
        // parts of the offset have the same sign (as ZoneOffset expects).
        if (StringUtils.startsWith(offsetHourString, "-")) {
            // negate keeps the component's state, so an incomplete offset minute stays incomplete.
            offsetMinuteComponent = offsetMinuteComponent.negate();
        }

        // All the time components are valid.
        Builder builder = new Builder();
        builder.setHour(hourComponent);
        builder.setMinute(minuteComponent);
        builder.setSecond(secondComponent);
        builder.setNanosecond(fractionComponent);
        builder.setUtc(isUtc);
        builder.setOffsetHour(offsetHourComponent);
        builder.setOffsetMinute(offsetMinuteComponent);
        return builder;
    }



    /**
     * Computes the number of nanoseconds represented by the given fraction of a second.
     * @param fractionString - the fraction of a second.
     * @return The number of nanoseconds represented by the given fraction of a second.
     */
    private static long toNanos(@Nonnull String fractionString) {
        // Pad the end of the string with 0's to make it 9 digits.
        // If it is less than 9 digits, it will be interpreted as a power of .1 (e.g., .1 = .100000000)
        fractionString = StringUtils.rightPad(fractionString, 9, '0');

        // This method is reached only after Component.parse accepted the same digits, so the catch
        // is a fallback. A failure here reads as zero nanoseconds.
        try {
            return Long.parseLong(fractionString);
        }
        catch (NumberFormatException exception) {
            // The fraction should only ever be a numeric value.
            return 0;
        }
    }



    /**
     * Creates a CDISC date/time from the given year.
     * @param year - the year to represent in the date/time.
     * @return The created date/time. If the year is null, null is returned.
     */
    @Nullable
    public static CdiscDateTime from(@Nullable Year year) {
        if (year == null) {
            return null;
        }

        // No range check is applied here, so a year that parse would reject, such as 1850, still
        // builds.
        Builder builder = new Builder();
        builder.setYear(year.getValue());
        return builder.build();
    }



    /**
     * Creates a CDISC date/time from the given year and month.
     * @param yearMonth - the year and month to represent in the date/time.
     * @return The created date/time. If the year and month are null, null is returned.
     */
    @Nullable
    public static CdiscDateTime from(@Nullable YearMonth yearMonth) {
        if (yearMonth == null) {
            return null;
        }

        Builder builder = new Builder();
        builder.setYear(yearMonth.getYear());
        builder.setMonth(yearMonth.getMonth());
        return builder.build();
    }



    /**
     * Creates a CDISC date/time from the given date.
     * @param localDate - the date to represent in the date/time.
     * @return The created date/time. If the date is null, null is returned.
     */
    @Nullable
    public static CdiscDateTime from(@Nullable LocalDate localDate) {
        if (localDate == null) {
            return null;
        }

        Builder builder = new Builder();
        builder.setYear(localDate.getYear());
        builder.setMonth(localDate.getMonth());
        builder.setDayOfMonth(localDate.getDayOfMonth());
        return builder.build();
    }



    /**
     * Creates a CDISC date/time from the given date/time.
     * @param localDateTime - the date/time.
     * @return The created date/time. If the date/time is null, null is returned.
     */
    @Nullable
    public static CdiscDateTime from(@Nullable LocalDateTime localDateTime) {
        if (localDateTime == null) {
            return null;
        }

        // The nanosecond is always set, even when it is 0. The result therefore has NANOSECOND
        // precision, and 2000-01-02T12:00 prints as "2000-01-02T12:00:00.0".
        Builder builder = new Builder();
        builder.setYear(localDateTime.getYear());
        builder.setMonth(localDateTime.getMonth());
        builder.setDayOfMonth(localDateTime.getDayOfMonth());
        builder.setHour(localDateTime.getHour());
        builder.setMinute(localDateTime.getMinute());
        builder.setSecond(localDateTime.getSecond());
        builder.setNanosecond(localDateTime.getNano()); // getNano gives the nanosecond fraction (not the full fraction seconds)
        return builder.build();
    }



    /**
     * Creates a CDISC date/time from the given date/time.
     * @param offsetDateTime - the date/time.
     * @return The created date/time. If the date/time is null, null is returned.
     */
    @Nullable
    public static CdiscDateTime from(@Nullable OffsetDateTime offsetDateTime) {
        if (offsetDateTime == null) {
            return null;
        }

        Builder builder = new Builder();
        builder.setYear(offsetDateTime.getYear());
        builder.setMonth(offsetDateTime.getMonth());
        builder.setDayOfMonth(offsetDateTime.getDayOfMonth());
        builder.setHour(offsetDateTime.getHour());
        builder.setMinute(offsetDateTime.getMinute());
        builder.setSecond(offsetDateTime.getSecond());
        builder.setNanosecond(offsetDateTime.getNano()); // getNano gives the nanosecond fraction (not the full fraction seconds)
        // A zero offset such as ZoneOffset.UTC is stored as offset hour 0, not as the UTC flag.
        // The result prints as "+00:00" and does not equal a parsed value ending in "Z".
        builder.setZonedOffset(offsetDateTime.getOffset());
        return builder.build();
    }



    /**
     * Creates a CDISC date/time from the given time.
     * @param localTime - the time.
     * @return The created date/time.
     */
    @Nullable
    public static CdiscDateTime from(@Nullable LocalTime localTime) {
        if (localTime == null) {
            return null;
        }

        // As with LocalDateTime, the nanosecond is always set, so 12:00 prints as "12:00:00.0".
        Builder builder = new Builder();
        builder.setHour(localTime.getHour());
        builder.setMinute(localTime.getMinute());
        builder.setSecond(localTime.getSecond());
        builder.setNanosecond(localTime.getNano()); // getNano gives the nanosecond fraction (not the full fraction seconds)
        return builder.build();
    }



    /**
     * Creates a CDISC date/time from the given time.
     * @param offsetTime - the time.
     * @return The created date/time.
     */
    @Nullable
    public static CdiscDateTime from(@Nullable OffsetTime offsetTime) {
        if (offsetTime == null) {
            return null;
        }

        Builder builder = new Builder();
        builder.setHour(offsetTime.getHour());
        builder.setMinute(offsetTime.getMinute());
        builder.setSecond(offsetTime.getSecond());
        builder.setNanosecond(offsetTime.getNano()); // getNano gives the nanosecond fraction (not the full fraction seconds)
        builder.setZonedOffset(offsetTime.getOffset());
        return builder.build();
    }



    /**
     * Obtains the precision of this date/time.
     * @return The precision of this date/time.
     */
    @Nonnull
    public CdiscDateTimePrecision getPrecision() {
        return this.precision;
    }



    /**
     * Checks if the year is partially or fully imputed.
     * @return True if the year is partially or fully imputed.
     */
    public boolean isYearIncomplete() {
        // For every component, incomplete implies provided but not present. The three checks split
        // the states that way.
        return this.getYearComponent().isIncomplete();
    }



    /**
     * Checks if the year is present.
     * @return True if the year is present.
     */
    public boolean isYearPresent() {
        return this.getYearComponent().isPresent();
    }



    /**
     * Checks if the year is at least partially provided.
     * @return True if the year is at least partially provided.
     */
    public boolean isYearProvided() {
        return this.getYearComponent().isProvided();
    }



    /**
     * Gets the year.
     * @return The year. If no year is provided, an exception is thrown.
     */
    public int getYear() {
        // Only a present year counts. An incomplete year also throws NoSuchElementException, even
        // though isYearProvided is true for it.
        return this.getYearComponent().getValueOrThrow("No year is provided.");
    }



    /**
     * Gets the year, returning a default value if it is not provided.
     * @param defaultValue - the value to return if the year is not provided.
     * @return The year, if provided. Otherwise, the default value.
     */
    public int getYearOrElse(int defaultValue) {
        return this.getYearComponent().getValueOrElse(defaultValue);
    }



    /**
     * Gets the year, if provided.
     * @return An OptionalInt, which will have the year for its value if
     *   the year is provided.
     */
    @Nonnull
    public OptionalInt tryGetYear() {
        return this.getYearComponent().tryGetValue();
    }



    /**
     * Obtains the year component.
     * @return The component containing the year.
     */
    @Nonnull
    private Component getYearComponent() {
        return this.components[CdiscDateTimePrecision.YEAR.getComponentIndex()];
    }



    /**
     * Checks if the month is partially or fully imputed.
     * @return True if the month is partially or fully imputed.
     */
    public boolean isMonthIncomplete() {
        return this.getMonthComponent().isIncomplete();
    }



    /**
     * Checks if the month is present.
     * @return True if the month is present.
     */
    public boolean isMonthPresent() {
        return this.getMonthComponent().isPresent();
    }



    /**
     * Checks if the month is at least partially provided.
     * @return True if the month is at least partially provided.
     */
    public boolean isMonthProvided() {
        return this.getMonthComponent().isProvided();
    }



    /**
     * Gets the month of this date.
     * @exception NoSuchElementException - the month is not provided.
     * @return The month of this date.
     * @see #getMonthValue()
     */
    @Nonnull
    public Month getMonth() {
        // Month.of throws DateTimeException if the stored value is outside 1 to 12, and the
        // builder does not prevent such values.
        return Month.of(this.getMonthValue());
    }



    /**
     * Gets the month of this date.
     * @return The month of this date. If the month is not present, then the given value is returned.
     * @see #getMonthValueOrElse(int)
     */
    @Nullable
    public Month getMonthOrElse(@Nullable Month defaultValue) {
        Component month = this.getMonthComponent();
        // As in getMonth, an out-of-range month makes Month.of throw here.
        return (month.isPresent() ? Month.of(month.getValue()) : defaultValue);
    }



    /**
     * Gets the month of this date.
     * @return An Optional containing the month of this date. If the month is not present, then empty is returned.
     * @see #tryGetMonthValue()
     */
    @Nonnull
    public Optional<Month> tryGetMonth() {
        // getMonthOrElse(null) returns null only when the month is not present, which
        // Optional.ofNullable turns into empty.
        return Optional.ofNullable(this.getMonthOrElse(null));
    }



    /**
     * Gets the month of this date as an integer.
     * @exception NoSuchElementException - the month is not provided.
     * @return The month of this date.
     * @see #getMonth()
     */
    public int getMonthValue() {
        return this.getMonthComponent().getValueOrThrow("No month is provided.");
    }



    /**
     * Gets the month of this date, returning a default value if it is not provided.
     * @param defaultValue - the value to return if the month is not provided.
     * @return The month of this date, if provided. Otherwise, the default value.
     * @see #getMonthOrElse(Month)
     */
    public int getMonthValueOrElse(int defaultValue) {
        return this.getMonthComponent().getValueOrElse(defaultValue);
    }



    /**
     * Gets the month of this date, if provided.
     * @return An OptionalInt, which will have the month for its value if the month is provided.
     * @see #tryGetMonth()
     */
    @Nonnull
    public OptionalInt tryGetMonthValue() {
        return this.getMonthComponent().tryGetValue();
    }



    /**
     * Obtains the month component.
     * @return The component containing the month.
     */
    @Nonnull
    private Component getMonthComponent() {
        return this.components[CdiscDateTimePrecision.MONTH.getComponentIndex()];
    }



    /**
     * Checks if the day of month is partially or fully imputed.
     * @return True if the day of month is partially or fully imputed.
     */
    public boolean isDayOfMonthIncomplete() {
        return this.getDayOfMonthComponent().isIncomplete();
    }



    /**
     * Checks if the day of month is present.
     * @return True if the day of month is present.
     */
    public boolean isDayOfMonthPresent() {
        return this.getDayOfMonthComponent().isPresent();
    }



    /**
     * Checks if the day of month is at least partially provided.
     * @return True if the day of month is at least partially provided.
     */
    public boolean isDayOfMonthProvided() {
        return this.getDayOfMonthComponent().isProvided();
    }



    /**
     * Gets the day of month of this date.
     * @exception NoSuchElementException - the day of month is not provided.
     * @return The day of month of this date.
     */
    public int getDayOfMonth() {
        return this.getDayOfMonthComponent().getValueOrThrow("No day is provided.");
    }



    /**
     * Gets the day of month of this date, returning a default value if it is not provided.
     * @param defaultValue - the value to return if the day is not provided.
     * @return The day, if provided. Otherwise, the default value.
     */
    public int getDayOfMonthOrElse(int defaultValue) {
        return this.getDayOfMonthComponent().getValueOrElse(defaultValue);
    }



    /**
     * Gets the day of month of this date, if provided.
     * @return An OptionalInt, which will have the day of month for its value if
     *   the day is provided.
     */
    @Nonnull
    public OptionalInt tryGetDayOfMonth() {
        return this.getDayOfMonthComponent().tryGetValue();
    }



    /**
     * Obtains the day of month component.
     * @return The component containing the day of month.
     */
    @Nonnull
    private Component getDayOfMonthComponent() {
        return this.components[CdiscDateTimePrecision.DAY.getComponentIndex()];
    }



    /**
     * Checks if the hour is partially or fully imputed.
     * @return True if the hour is partially or fully imputed.
     */
    public boolean isHourIncomplete() {
        return this.getHourComponent().isIncomplete();
    }



    /**
     * Checks if the hour is present.
     * @return True if the hour is present.
     */
    public boolean isHourPresent() {
        return this.getHourComponent().isPresent();
    }



    /**
     * Checks if the hour is at least partially provided.
     * @return True if the hour is at least partially provided.
     */
    public boolean isHourProvided() {
        return this.getHourComponent().isProvided();
    }



    /**
     * Gets the hour of this time.
     * @exception NoSuchElementException - the hour is not provided.
     * @return The hour of this time.
     */
    public int getHour() {
        return this.getHourComponent().getValueOrThrow("No hour is provided.");
    }



    /**
     * Gets the hour of this time, returning a default value if it is not provided.
     * @param defaultValue - the value to return if the hour is not provided.
     * @return The hour, if provided. Otherwise, the default value.
     */
    public int getHourOrElse(int defaultValue) {
        return this.getHourComponent().getValueOrElse(defaultValue);
    }



    /**
     * Gets the hour of this time, if provided.
     * @return An OptionalInt, which will have the hour for its value if
     *   the hour is provided.
     */
    @Nonnull
    public OptionalInt tryGetHour() {
        return this.getHourComponent().tryGetValue();
    }



    /**
     * Obtains the hour component.
     * @return The component containing the hour.
     */
    @Nonnull
    private Component getHourComponent() {
        return this.components[CdiscDateTimePrecision.HOUR.getComponentIndex()];
    }



    /**
     * Checks if the minute is partially or fully imputed.
     * @return True if the minute is partially or fully imputed.
     */
    public boolean isMinuteIncomplete() {
        return this.getMinuteComponent().isIncomplete();
    }



    /**
     * Checks if the minute is present.
     * @return True if the minute is present.
     */
    public boolean isMinutePresent() {
        return this.getMinuteComponent().isPresent();
    }



    /**
     * Checks if the minute is at least partially provided.
     * @return True if the minute is at least partially provided.
     */
    public boolean isMinuteProvided() {
        return this.getMinuteComponent().isProvided();
    }



    /**
     * Gets the minute of this time.
     * @exception NoSuchElementException - the minute is not provided.
     * @return The minute of this time.
     */
    public int getMinute() {
        return this.getMinuteComponent().getValueOrThrow("No minute is provided.");
    }



    /**
     * Gets the minute of this time, returning a default value if it is not provided.
     * @param defaultValue - the value to return if the minute is not provided.
     * @return The minute, if provided. Otherwise, the default value.
     */
    public int getMinuteOrElse(int defaultValue) {
        return this.getMinuteComponent().getValueOrElse(defaultValue);
    }



    /**
     * Gets the minute of this time, if provided.
     * @return An OptionalInt, which will have the minute for its value if
     *   the minute is provided.
     */
    @Nonnull
    public OptionalInt tryGetMinute() {
        return this.getMinuteComponent().tryGetValue();
    }



    /**
     * Obtains the minute component.
     * @return The component containing the minute.
     */
    @Nonnull
    private Component getMinuteComponent() {
        return this.components[CdiscDateTimePrecision.MINUTE.getComponentIndex()];
    }



    /**
     * Checks if the second is partially or fully imputed.
     * @return True if the second is partially or fully imputed.
     */
    public boolean isSecondIncomplete() {
        return this.getSecondComponent().isIncomplete();
    }



    /**
     * Checks if the second is present.
     * @return True if the second is present.
     */
    public boolean isSecondPresent() {
        return this.getSecondComponent().isPresent();
    }



    /**
     * Checks if the second is at least partially provided.
     * @return True if the second is at least partially provided.
     */
    public boolean isSecondProvided() {
        return this.getSecondComponent().isProvided();
    }



    /**
     * Gets the second of this time.
     * @exception NoSuchElementException - the second is not provided.
     * @return The second of this time.
     */
    public int getSecond() {
        return this.getSecondComponent().getValueOrThrow("No second is provided.");
    }



    /**
     * Gets the second of this time, returning a default value if it is not provided.
     * @param defaultValue - the value to return if the second is not provided.
     * @return The second, if provided. Otherwise, the default value.
     */
    public int getSecondOrElse(int defaultValue) {
        return this.getSecondComponent().getValueOrElse(defaultValue);
    }



    /**
     * Gets the second of this time, if provided.
     * @return An OptionalInt, which will have the second for its value if
     *   the second is provided.
     */
    @Nonnull
    public OptionalInt tryGetSecond() {
        return this.getSecondComponent().tryGetValue();
    }



    /**
     * Obtains the second component.
     * @return The component containing the second.
     */
    @Nonnull
    private Component getSecondComponent() {
        return this.components[CdiscDateTimePrecision.SECOND.getComponentIndex()];
    }



    /**
     * Checks if the nanosecond is present.
     * @return True if the nanosecond is present.
     */
    public boolean isNanosecondPresent() {
        // The nanosecond has no incomplete check. An incomplete fraction is provided but not
        // present.
        return this.getNanosecondComponent().isPresent();
    }



    /**
     * Checks if the nanosecond is provided.
     * @return True if the nanosecond is provided.
     */
    public boolean isNanosecondProvided() {
        return this.getNanosecondComponent().isProvided();
    }



    /**
     * Gets the nanosecond of this time.
     * @exception NoSuchElementException - the nanosecond is not provided.
     * @return The nanosecond of this time.
     */
    public int getNanosecond() {
        return this.getNanosecondComponent().getValueOrThrow("No nanosecond is provided.");
    }



    /**
     * Gets the nanosecond of this time, returning a default value if it is not provided.
     * @param defaultValue - the value to return if the nanosecond is not provided.
     * @return The nanosecond, if provided. Otherwise, the default value.
     */
    public int getNanosecondOrElse(int defaultValue) {
        return this.getNanosecondComponent().getValueOrElse(defaultValue);
    }



    /**
     * Gets the nanosecond of this time, if provided.
     * @return An OptionalInt, which will have the nanosecond for its value if
     *   the nanosecond is provided.
     */
    @Nonnull
    public OptionalInt tryGetNanosecond() {
        return this.getNanosecondComponent().tryGetValue();
    }



    /**
     * Obtains the nanosecond component.
     * @return The component containing the nanosecond.
     */
    @Nonnull
    private Component getNanosecondComponent() {
        return this.components[CdiscDateTimePrecision.NANOSECOND.getComponentIndex()];
    }



    /**
     * Checks if this date/time is in UTC.
     * @return True if this date/time is in UTC.
     */
    public boolean isUtc() {
        return this.utc;
    }



    /**
     * Obtains the UTC offset for this date/time.
     * @return The UTC offset.
     */
    @Nullable
    public ZoneOffset getOffset() {
        // Only a present offset hour yields an offset. UTC alone returns null here, and an absent
        // offset minute counts as 0. ZoneOffset.ofHoursMinutes throws DateTimeException if the
        // hour is outside -18 to 18 or the parts differ in sign, and this method does not catch
        // it.
        if (this.offsetHour.isPresent()) {
            return ZoneOffset.ofHoursMinutes(this.offsetHour.getValue(), this.offsetMinute.getValueOrElse(0));
        }
        return null;
    }



    /**
     * Obtains the UTC offset for this date/time.
     * @param utcAsOffset - if true (and this date/time is in UTC), then UTC will be
     *   returned. Otherwise, the offset of this time will be returned (which may be
     *   null).
     * @return The UTC offset (if present).
     */
    @Nullable
    public ZoneOffset getOffset(boolean utcAsOffset) {
        // ZoneOffset.UTC is returned only on request. The no-argument form gives null for "Z" but
        // an offset for "+00:00", which lets callers tell the two apart.
        if (utcAsOffset && this.utc) {
            return ZoneOffset.UTC;
        }
        return getOffset();
    }



    /**
     * Gets the CDISC data type represented by this date time.
     * @return The CDISC data type represented by this date time.
     */
    @Nonnull
    public DataType getDataType() {
        return this.dataType;
    }



    /**
     * Converts this CDISC date/time to a Temporal object.
     * The data type of this date/time DOES affect how this date/time
     * is converted.
     * No temporal values are imputed. When possible, if any value
     * is missing (e.g., not present or imputed), then the
     * conversion will fail and a null value will be returned.<br/>
     * <br/>
     * The following table shows possible CDISC date/time types
     * and to which Temporal types they can be converted.<br/>
     * <br/>
     * <table>
     *   <tr>
     *     <td><i><b>CDISC Data Type</b></i></td>
     *     <td>&nbsp;</td>
     *     <td><i><b>Supported Temporal Type(s)</b></i></td>
     *   </tr>
     *   <tr>
     *     <td>Date</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDate</td>
     *   </tr>
     *   <tr>
     *     <td>Time</td>
     *     <td>&nbsp;</td>
     *     <td>LocalTime or OffsetTime</td>
     *   </tr>
     *   <tr>
     *     <td>DateTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDateTime or OffsetDateTime</td>
     *   </tr>
     *   <tr>
     *     <td>PartialDate</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDate, YearMonth, or Year</td>
     *   </tr>
     *   <tr>
     *     <td>PartialTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalTime or OffsetTime</td>
     *   </tr>
     *   <tr>
     *     <td>PartialDateTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDateTime or OffsetDateTime</td>
     *   </tr>
     *   <tr>
     *     <td>IncompleteDateTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDate, LocalDateTime, LocalTime, or OffsetDateTime</td>
     *   </tr>
     * </table>
     *
     * @return The converted temporal.
     * If the date/time is imputed, cannot be converted because temporal
     * required values are not present, or an unexpected failure occurs,
     * a null value is returned.
     * @see #toTemporal(boolean, boolean)
     */
    @Nullable
    public Temporal toTemporal() {
        // No defaults are applied here, so every partial or incomplete type gives null.
        return this.toTemporal(false, false);
    }



    /**
     * Converts this CDISC date/time to a Temporal object.
     * The data type of this date/time DOES affect how this date/time
     * is converted.<br/>
     * <br/>
     * The following table shows possible CDISC date/time types
     * and to which Temporal types they can be converted.<br/>
     * <br/>
     * <table>
     *   <tr>
     *     <td><i><b>CDISC Data Type</b></i></td>
     *     <td>&nbsp;</td>
     *     <td><i><b>Supported Temporal Type(s)</b></i></td>
     *   </tr>
     *   <tr>
     *     <td>Date</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDate</td>
     *   </tr>
     *   <tr>
     *     <td>Time</td>
     *     <td>&nbsp;</td>
     *     <td>LocalTime or OffsetTime</td>
     *   </tr>
     *   <tr>
     *     <td>DateTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDateTime or OffsetDateTime</td>
     *   </tr>
     *   <tr>
     *     <td>PartialDate</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDate, YearMonth, or Year</td>
     *   </tr>
     *   <tr>
     *     <td>PartialTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalTime or OffsetTime</td>
     *   </tr>
     *   <tr>
     *     <td>PartialDateTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDateTime or OffsetDateTime</td>
     *   </tr>
     *   <tr>
     *     <td>IncompleteDateTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDate, LocalDateTime, LocalTime, or OffsetDateTime</td>
     *   </tr>
     * </table>
     *
     * @param applyDefaults - if true and this date/time data type is
     *   partial, the missing components will be filled with defaults
     *   (the first month, the first day, or zero).
     *   If false, partial datatypes will only use the components defined.
     * @return The converted temporal.
     * If the temporal type cannot be created because temporal
     * required values are not present, or an unexpected failure occurs,
     * a null value is returned.
     */
    @Nullable
    public Temporal toTemporal(boolean applyDefaults) {
        // Defaults are applied but allowIncomplete stays false, so incomplete date/times still
        // give null.
        return this.toTemporal(applyDefaults, false);
    }



    /**
     * Converts this CDISC date/time to a Temporal object.
     * The data type of this date/time DOES affect how this date/time
     * is converted.<br/>
     * <br/>
     * The following table shows possible CDISC date/time types
     * and to which Temporal types they can be converted.<br/>
     * <br/>
     * <table>
     *   <tr>
     *     <td><i><b>CDISC Data Type</b></i></td>
     *     <td>&nbsp;</td>
     *     <td><i><b>Supported Temporal Type(s)</b></i></td>
     *   </tr>
     *   <tr>
     *     <td>Date</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDate</td>
     *   </tr>
     *   <tr>
     *     <td>Time</td>
     *     <td>&nbsp;</td>
     *     <td>LocalTime or OffsetTime</td>
     *   </tr>
     *   <tr>
     *     <td>DateTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDateTime or OffsetDateTime</td>
     *   </tr>
     *   <tr>
     *     <td>PartialDate</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDate, YearMonth, or Year</td>
     *   </tr>
     *   <tr>
     *     <td>PartialTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalTime or OffsetTime</td>
     *   </tr>
     *   <tr>
     *     <td>PartialDateTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDateTime or OffsetDateTime</td>
     *   </tr>
     *   <tr>
     *     <td>IncompleteDateTime</td>
     *     <td>&nbsp;</td>
     *     <td>LocalDate, LocalDateTime, LocalTime, or OffsetDateTime</td>
     *   </tr>
     * </table>
     *
     * @param applyDefaults - if true and this date/time data type is
     *   partial, the missing components will be filled with defaults
     *   (the first month, the first day, or zero).
     *   If false, partial datatypes will only use the components defined.
     * @param allowIncomplete - if true (along with applyDefaults) and this date/time data type is
     *   IncompleteDateTime, then instead of returning null, an available temporal will be returned.
     *   For example, an incomplete date/time that only has a date will return a LocalDate.
     * @return The converted temporal.
     * If the temporal type cannot be created because temporal
     * required values are not present, or an unexpected failure occurs,
     * a null value is returned.
     */
    @Nullable
    public Temporal toTemporal(boolean applyDefaults, boolean allowIncomplete) {
        try {
            // getDateDataType reports DATE only when year, month and day are all present, and
            // getTimeDataType reports TIME only when hour, minute and second are all present. That
            // is why getValue() is used without checking state in those cases.
            switch (this.dataType) {
                case DATE:
                    return LocalDate.of(
                        this.getYearComponent().getValue(),
                        this.getMonthComponent().getValue(),
                        this.getDayOfMonthComponent().getValue()
                    );

                case TIME:
                    return this.getTimeTemporal();

                case DATE_TIME:
                    return this.getDateTimeTemporal();

                case PARTIAL_DATE_TIME:
                    return this.getPartialDateTimeTemporal(applyDefaults);

                case PARTIAL_DATE:
                    return this.getPartialDateTemporal(applyDefaults);

                case PARTIAL_TIME:
                    return this.getPartialTimeTemporal(applyDefaults);

                case INCOMPLETE_DATE_TIME:
                    return this.getIncompleteDateTimeTemporal(applyDefaults, allowIncomplete);

                // Any other data type has no temporal form and yields null.
                default:
                    break;
            }
        }
        catch (DateTimeException exception) {
            // An exception should only be thrown if one of the temporal arguments is not valid.
            return null;
        }

        return null;
    }



    /**
     * Converts this COMPLETE date/time to a LocalTime or OffsetTime.
     * @return The converted LocalTime or OffsetTime.
     */
    @Nonnull
    private Temporal getTimeTemporal() {
        // Passing true lets the UTC flag become ZoneOffset.UTC, so a "Z" time gives an OffsetTime
        // rather than a LocalTime.
        ZoneOffset offset = this.getOffset(true);
        if (offset == null) {
            // There is no offset.
            return LocalTime.of(
                this.getHourComponent().getValue(),
                this.getMinuteComponent().getValue(),
                this.getSecondComponent().getValue(),
                this.getNanos()
            );
        }
        else {
            // There is an offset.
            return OffsetTime.of(
                this.getHourComponent().getValue(),
                this.getMinuteComponent().getValue(),
                this.getSecondComponent().getValue(),
                this.getNanos(),
                offset
            );
        }
    }



    /**
     * Converts this COMPLETE date/time to a LocalDateTime or OffsetDateTime.
     * @return The converted LocalDateTime or OffsetDateTime.
     */
    @Nonnull
    private Temporal getDateTimeTemporal() {
        // As in getTimeTemporal, UTC yields an OffsetDateTime at ZoneOffset.UTC.
        ZoneOffset offset = this.getOffset(true);
        if (offset == null) {
            // There is no offset.
            return LocalDateTime.of(
                this.getYearComponent().getValue(),
                this.getMonthComponent().getValue(),
                this.getDayOfMonthComponent().getValue(),
                this.getHourComponent().getValue(),
                this.getMinuteComponent().getValue(),
                this.getSecondComponent().getValue(),
                this.getNanos()
            );
        }
        else {
            // There is an offset.
            return OffsetDateTime.of(
                this.getYearComponent().getValue(),
                this.getMonthComponent().getValue(),
                this.getDayOfMonthComponent().getValue(),
                this.getHourComponent().getValue(),
                this.getMinuteComponent().getValue(),
                this.getSecondComponent().getValue(),
                this.getNanos(),
                offset
            );
        }
    }



    /**
     * Converts this date/time to a LocalDateTime or OffsetDateTime.
     * @param imputeZeros - if true missing values will be filled with defaults and included
     *   in the temporal.
     *   If false, null is returned.
     * @return The converted LocalDateTime or OffsetDateTime.
     */
    @Nullable
    private Temporal getPartialDateTimeTemporal(boolean imputeZeros) {
        // Without defaults there is no java.time type for a date/time with gaps, so null is
        // returned whichever parts are present.
        if (imputeZeros == false) {
            // Partial date/time is not supported by Java.
            return null;
        }

        // getPartialDateTemporal(true) returns a LocalDate or throws DateTimeException, so in
        // practice this check passes.
        Temporal partialDate = this.getPartialDateTemporal(true);
        if (partialDate instanceof LocalDate == false) {
            return null;
        }

        // The date was imputed as a local date, so the time will be added (imputed) to match.
        return this.addPartialTime((LocalDate) partialDate);
    }



    /**
     * Converts this date/time to a LocalDate, Year, or YearMonth.
     * @param imputeZeros - if true missing values will be filled with defaults and included
     *   in the temporal.
     *   If false, only the given components will be included in the temporal.
     * @return The converted LocalDate, Year, or YearMonth.
     */
    @Nullable
    private Temporal getPartialDateTemporal(boolean imputeZeros) {
        if (imputeZeros) {
            // Absent and incomplete parts both take a default, since getValueOrElse uses only
            // present values: year 0, January, day 1. A year of 2019 with day 15 and no month
            // gives 2019-01-15. A month-only value of 5 gives 0000-05-01, which LocalDate accepts.
            int yearValue = this.getYearComponent().getValueOrElse(0);
            int monthValue = this.getMonthComponent().getValueOrElse(Month.JANUARY.getValue());
            int dayValue = this.getDayOfMonthComponent().getValueOrElse(1);

            return LocalDate.of(yearValue, monthValue, dayValue);
        }

        // First verify that a year is given.
        if (this.getYearComponent().isPresent()) {
            // If a month is given, return a YearMonth.
            if (this.getMonthComponent().isPresent()) {
                return YearMonth.of(this.getYearComponent().getValue(), this.getMonthComponent().getValue());
            }
            // Otherwise, just return the year.
            else {
                return Year.of(this.getYearComponent().getValue());
            }
        }
        // Month and day without a year is not supported by Java.
        else {
            // Without a year there is no java.time type for a month or day alone.
            return null;
        }
    }



    /**
     * Converts this date/time to a LocalTime or OffsetTime.
     * @param imputeZeros - if true missing values will be imputed as 0 and included
     *   in the temporal.
     *   If false, null is returned.
     * @return The converted LocalTime or OffsetTime.
     */
    @Nullable
    private Temporal getPartialTimeTemporal(boolean imputeZeros) {
        if (imputeZeros == false) {
            // Partial times are not supported by Java.
            return null;
        }

        // Any hour, minute, or second that is not present is imputed with 0.
        int hourValue = this.getHourComponent().getValueOrElse(0);
        int minuteValue = this.getMinuteComponent().getValueOrElse(0);
        int secondValue = this.getSecondComponent().getValueOrElse(0);

        // The offset, or UTC when the flag is set, is kept even though other parts were filled in.
        ZoneOffset offset = this.getOffset(true);
        if (offset == null) {
            // There is no offset.
            return LocalTime.of(hourValue, minuteValue, secondValue, this.getNanos());
        }
        else {
            // There is an offset.
            return OffsetTime.of(hourValue, minuteValue, secondValue, this.getNanos(), offset);
        }
    }



    /**
     * Converts this incomplete CDISC date/time to a Temporal object.
     * @param imputeZeros - if true, the missing components will be filled with defaults.
     * @param imputeContinue - if true (along with imputeZeros), an available temporal will be
     *   returned instead of null.
     *   For example, an incomplete date/time that only has a date will return a LocalDate.
     * @return The converted temporal.
     * If the temporal type cannot be created because temporal
     * required values are not present, a null value is returned.
     */
    @Nullable
    private Temporal getIncompleteDateTimeTemporal(boolean imputeZeros, boolean imputeContinue) {
        // Both flags must be true, so toTemporal() and toTemporal(true) always return null for
        // incomplete date/times.
        if (imputeZeros == false || imputeContinue == false) {
            // Incomplete dates are not supported by Java.
            return null;
        }

        // Handle the areas that are present.
        if (this.isDateProvided()) {
            // There is a date.
            Temporal partialDate = this.getPartialDateTemporal(true);
            if (partialDate instanceof LocalDate == false) {
                // The date was not specific enough, get out.
                return null;
            }

            // The date was imputed as a local date, so the time will be added (imputed) to match.
            if (this.isTimeProvided()) {
                return this.addPartialTime((LocalDate) partialDate);
            }

            // Just return the date (without imputing the time).
            return partialDate;
        }
        else if (this.isTimeProvided()) {
            // Only time is given.
            return this.getPartialTimeTemporal(true);
        }
        else {
            // Neither a date nor a time is provided.
            return null;
        }
    }



    /**
     * Adds in the "available" time for this date/time to the given date.
     * @param date - the date to which the time will be added.
     * @return The new date (with added time), or null if the time could not be imputed.
     */
    private Temporal addPartialTime(LocalDate date) {
        // getPartialTimeTemporal(true) returns a LocalTime or an OffsetTime, or throws, so the
        // final branch is not reached from the callers here.
        Temporal partialTime = this.getPartialTimeTemporal(true);

        if (partialTime instanceof OffsetTime) {
            // LocalDate.atTime with an OffsetTime produces an OffsetDateTime that keeps the
            // offset. With a LocalTime it produces a LocalDateTime.
            return date.atTime((OffsetTime) partialTime);
        }
        else if (partialTime instanceof LocalTime) {
            return date.atTime((LocalTime) partialTime);
        }
        else {
            // This should never happen.
            return null;
        }
    }



    /**
     * Gets the nano component as an int.
     * @return The number of nanoseconds.
     */
    private int getNanos() {
        // A fraction that is absent or incomplete counts as 0 nanoseconds.
        return this.getNanosecondComponent().getValueOrElse(0);
    }



    /**
     * Obtains the String representation of this date/time.
     * Present components are padded with 0 to a fixed width, and
     * incomplete components are written as a single '-'.
     * @return The string representation of this date/time
     * (e.g., 2000-01-02T23:59:59.123456789+12:00)
     */
    @Override
    @Nonnull
    public String toString() {
        // Get the date portion.
        StringBuilder builder = new StringBuilder();
        // The date is written first because its result decides whether appendTime writes the 'T'.
        boolean isDateProvided = this.appendDate(builder);

        // Get the time portion.
        this.appendTime(builder, isDateProvided);

        return builder.toString();
    }



    /**
     * Writes the year, month and day in that order. It returns whether any of them was provided
     * (present or incomplete), which appendTime uses to decide on the 'T' separator.
     */
    private boolean appendDate(@Nonnull StringBuilder builder) {
        boolean provided = false;

        // Append the year, if given.
        {
            Component year = this.getYearComponent();
            // A present year is padded to four digits, so 950 prints as "0950". leftPad never
            // shortens, so a longer value prints in full. An incomplete year prints as a single
            // "-".
            if (year.isProvided()) {
                builder.append(this.toString(year, 4));
                provided = true;
            }
        }

        // Append the month, if given.
        {
            Component month = this.getMonthComponent();
            if (month.isProvided()) {
                // The '-' separator is written whenever the month is provided, even without a
                // year. A month-only value prints as "-05", and a month with a day prints as
                // "-05-15".
                builder.append('-');
                builder.append(this.toString(month, 2));
                provided = true;
            }
        }

        // Append the day, if given.
        {
            Component day = this.getDayOfMonthComponent();
            if (day.isProvided()) {
                builder.append('-');
                builder.append(this.toString(day, 2));
                provided = true;
            }
        }

        return provided;
    }



    /**
     * Writes the time and then the zone suffix. Nothing is written, not even the zone, when hour,
     * minute and second are all absent; build guarantees that no zone is set in that case.
     */
    private void appendTime(@Nonnull StringBuilder builder, boolean isDateProvided) {
        // Check if there is a time.
        Component hour = this.getHourComponent();
        boolean isHourProvided = hour.isProvided();
        Component minute = this.getMinuteComponent();
        boolean isMinuteProvided = minute.isProvided();
        Component second = this.getSecondComponent();
        boolean isSecondProvided = second.isProvided();

        // Nanoseconds alone are not checked here because build rejects nanoseconds without
        // seconds.
        if (isHourProvided == false && isMinuteProvided == false && isSecondProvided == false) {
            // There is no time, so exit.
            return;
        }

        // There is a time, so check if the date was written.
        // If it was, make sure to add the 'T' separator.
        if (isDateProvided) {
            builder.append('T');
        }

        if (isHourProvided) {
            builder.append(this.toString(hour, 2));
        }

        if (isMinuteProvided) {
            // A minute without an hour likewise prints as ":30". The 'T' before it is written only
            // when some date part was written.
            builder.append(':');
            builder.append(this.toString(minute, 2));
        }

        if (isSecondProvided) {
            // This also handles fractional seconds.
            builder.append(':');
            builder.append(this.toString(second, 2));

            // Check for fractional seconds.
            Component nanosecond = this.getNanosecondComponent();
            if (nanosecond.isProvided()) {
                builder.append('.');
                // The nanoseconds are padded to nine digits and then their trailing zeros are cut,
                // which turns them back into a decimal fraction. 120000000 prints as "12", 5 as
                // "000000005", and 0 as "0".
                builder.append(this.toString(nanosecond, 9, true));
            }
        }

        // Check for an offset or UTC.
        if (this.utc) {
            // This is UTC time.
            builder.append(CdiscDateTime.UTC_INDICATOR);
        }
        else if (this.offsetHour.isProvided()) {
            // This date/time HAS an offset. The sign is written once, followed by the unsigned
            // hour and minute; either part can carry it (-00:30 is hour 0 and minute -30).
            boolean negative = this.offsetHour.getValue() < 0 || this.offsetMinute.getValue() < 0;
            builder.append(negative ? '-' : '+');
            builder.append(this.toString(negative ? this.offsetHour.negate() : this.offsetHour, 2));
            builder.append(':');
            builder.append(this.toString(negative ? this.offsetMinute.negate() : this.offsetMinute, 2));
        }
    }



    /**
     * Obtains the String representation of the given time component.
     * Present components are padded with 0 to a fixed width, and
     * incomplete components are written as a single '-'.
     * @param component - the component to get the string representation for.
     * @param length - the number of places to stretch the component to.
     * @return The string representation of the given component.
     */
    private String toString(@Nonnull Component component, int length) {
        return this.toString(component, length, false);
    }



    /**
     * Obtains the String representation of the given time component.
     * Present components are padded with 0 to a fixed width, and
     * incomplete components are written as a single '-'.
     * @param component - the component to get the string representation for.
     * @param length - the number of places to stretch the component to.
     * @param trimRight - if true, any 0's to the right of the value are omitted.
     * @return The string representation of the given component.
     */
    private String toString(@Nonnull Component component, int length, boolean trimRight) {
        if (component.isIncomplete()) {
            return CdiscDateTime.INCOMPLETE_PLACEHOLDER;
        }
        else if (component.isPresent()) {
            String value = Integer.toString(component.getValue());
            value = StringUtils.leftPad(value, length, '0');

            if (trimRight) {
                value = this.trimTrailingZeros(value);
            }

            return value;
        }

        // The component is absent, so there is no string representation.
        return "";
    }



    /**
     * Removes the trailing 0's from the given digits (keeping at least one digit).
     * @param digits - the digits to trim.
     * @return The trimmed digits.
     */
    @Nonnull
    private String trimTrailingZeros(@Nonnull String digits) {
        // At least one character is kept, so "000000000" becomes "0" rather than leaving nothing
        // after the '.'.
        int index = digits.length();

        // Move back from the end of the string while the last kept character is a 0.
        while (index > 1 && digits.charAt(index - 1) == '0') {
            index--;
        }

        // Return the non-trimmed digits.
        return digits.substring(0, index);
    }



    /**
     * Checks if this date/time contains the same information as
     * the given date/time.<br/>
     * <br/>
     * NOTE: Equal date/times always have the same hash code, so two date/times with
     * different hash codes never equal each other.
     * @param other - the other date/time to compare to.
     * @return True if this date/time contains the same information as the other
     * date/time.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        else if (other == null || this.getClass() != other.getClass()) {
            return false;
        }

        // Compare all the components.
        CdiscDateTime dateTime = (CdiscDateTime) other;
        // dataType and precision are not compared because build computes both from the components
        // alone. The zone is compared as stored, so 10:00Z and 10:00+00:00 are not equal.
        return this.utc == dateTime.utc
            && Arrays.equals(this.components, dateTime.components)
            && this.offsetHour.equals(dateTime.offsetHour)
            && this.offsetMinute.equals(dateTime.offsetMinute);
    }



    /**
     * Computes the hash code for this date/time.
     * @return This date/time's hash code.
     */
    @Override
    public int hashCode() {
        return this.hash;
    }



    /**
     * Compares this date/time to the given date/time (losing precision for different date-times).
     * Precision of date and time are considered for different types of date/time (i.e., either day/month/year
     * or time-of-day).<br/>
     * <br/>
     * If this date is after the other, then a positive number will be returned.<br/>
     * If this date is before the other, then a negative number will be returned.<br/>
     * If this date is the same the other, then zero will be returned.
     * @param other - the other date/time to compare this date/time to.
     * @return A number indicating the difference in date.
     */
    public int compareToLossy(@Nonnull CdiscDateTime other) {
        return this.compareToLossy(other, null);
    }



    /**
     * Compares this date/time to the given date/time (losing precision for different date-times).
     * Precision of date and time are considered for different types of date/time (i.e., either date/time
     * or time-of-day).<br/>
     * If this date is after the other, then a positive number will be returned.<br/>
     * If this date is before the other, then a negative number will be returned.<br/>
     * If this date is the same the other, then zero will be returned.
     * @param other - the other date/time to compare this date/time to.
     * @param target - indicates to how to handle the date when there is not enough information to compare.
     *   If null, zero will be returned if the two dates are the same over the most precise point available
     *   in both date times.
     *   If MAX, the date with the most precision will be returned as larger than the date with the least precision.
     *   Otherwise, the date with the most precision will be returned as smaller than the date with the least precision.
     * @return A number indicating the difference in date.
     */
    public int compareToLossy(@Nonnull CdiscDateTime other, @Nullable LossyComparisonTarget target) {
        // A null other throws NullPointerException instead of being compared.
        Objects.requireNonNull(other);

        if (this == other) {
            return 0;
        }

        // If this date/time does not match the time domain of the other, return 0.
        boolean isLeftDateProvided = this.isDateProvided();
        boolean isRightDateProvided = other.isDateProvided();
        // A value with a date and a value that is only a time count as equal, whatever the target.
        if (isLeftDateProvided != isRightDateProvided) {
            // Only one of the date/times has a date, so comparing the dates is impossible.
            return 0;
        }

        // Check if the two date/times are both date (and time), as they can be compared via Instants.
        if (isLeftDateProvided && this.isOffsetProvided() && other.isOffsetProvided()) {
            Instant leftInstant = this.toInstant();
            Instant rightInstant = other.toInstant();
            if (leftInstant != null && rightInstant != null) {
                return leftInstant.compareTo(rightInstant);
            }
        }

        // Compare each component from the highest to the lowest.
        int startPosition = isLeftDateProvided ? CdiscDateTimePrecision.YEAR.getComponentIndex() : CdiscDateTimePrecision.HOUR.getComponentIndex();
        // Components are compared only down to the precision both values reach. For example,
        // 2019-05 and 2019-05-15 compare equal unless a target breaks the tie.
        CdiscDateTimePrecision lowest = CdiscDateTimePrecision.lowest(this.precision, other.precision);
        int endPosition = lowest.getComponentIndex();
        for (int index = startPosition; index <= endPosition; ++index) {
            // Raw values are read, so a component that is absent or incomplete compares as 0.
            // Offsets play no part in this loop. For time-only values the instant path is skipped,
            // so 10:00+01:00 compares after 09:00Z.
            int leftValue = this.components[index].value;
            int rightValue = other.components[index].value;
            int result = Integer.compare(leftValue, rightValue);
            if (result != 0) {
                // The values are different.
                return result;
            }
        }

        // The part of the date/time that was defined was equal.
        if (target == null) {
            // No target was given, so just return zero.
            return 0;
        }

        // Compare the precisions.
        int result = this.precision.compareTo(other.precision);
        if (target == LossyComparisonTarget.MAX) {
            return -result;
        }
        else {
            return result;
        }
    }



    /**
     * Checks if any part of the date is provided.
     * @return True if any part of the date is provided.
     */
    private boolean isDateProvided() {
        // Incomplete components count as provided here. A "-" year therefore still makes the value
        // a date for compareToLossy and for the incomplete conversion.
        return this.getYearComponent().isProvided()
            || this.getMonthComponent().isProvided()
            || this.getDayOfMonthComponent().isProvided();
    }



    /**
     * Checks if any part of the time is provided.
     * @return True if any part of the time is provided.
     */
    private boolean isTimeProvided() {
        // As with the date, an incomplete hour, minute or second counts as a time.
        return this.getHourComponent().isProvided()
            || this.getMinuteComponent().isProvided()
            || this.getSecondComponent().isProvided();
    }



    /**
     * Obtains whether the offset is provided.
     * @return True if this date/time is in UTC or has an offset hour.
     */
    private boolean isOffsetProvided() {
        // The UTC flag or a present offset hour counts here. An incomplete offset hour does not.
        return this.utc || this.offsetHour.isPresent();
    }



    /**
     * Converts this date/time to an instant if all the data available (date and time with offset) is available.
     * If any part is not provided (or imputed), the date/time cannot be made into a completed date-time with offset.
     * @return The created instant, or null if one was not created.
     */
    @Nullable
    private Instant toInstant() {
        // Create a offset date time from the temporal.
        // If the date OR time part of the temporal is missing, the date/time
        // will not be complete, and will be rejected when an offset date/time is created.
        Temporal temporal = this.toTemporal();
        // toTemporal() applies no defaults, so partial and incomplete values stop here.
        if (temporal == null) {
            return null;
        }

        // A null conversion leaves the caller to compare components instead.
        OffsetDateTime dateTime = ValueConverter.getOffsetDateTime(temporal);
        if (dateTime == null) {
            return null;
        }

        // Create the instant.
        return dateTime.toInstant();
    }



    /**
     * Creates a builder for constructing date/times.
     * @return A builder for creating a date/time.
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }



    /**
     * Creates a builder for constructing date/times.
     * @param dateTime - the date/time to initialize the builder with.
     * @return A builder for creating a date/time.
     */
    @Nonnull
    public static Builder builder(@Nonnull CdiscDateTime dateTime) {
        // Components are shared rather than copied, which does no harm because Component is
        // immutable. Incomplete states and the raw offset parts carry over unchanged, so calling
        // build() on an untouched copy gives an equal date/time.
        Builder builder = new Builder();

        // Set the components.
        builder.setYear(dateTime.getYearComponent());
        builder.setMonth(dateTime.getMonthComponent());
        builder.setDayOfMonth(dateTime.getDayOfMonthComponent());
        builder.setHour(dateTime.getHourComponent());
        builder.setMinute(dateTime.getMinuteComponent());
        builder.setSecond(dateTime.getSecondComponent());
        builder.setNanosecond(dateTime.getNanosecondComponent());

        // Set the offset.
        builder.setUtc(dateTime.utc);
        builder.setOffsetHour(dateTime.offsetHour);
        builder.setOffsetMinute(dateTime.offsetMinute);

        return builder;
    }



    /**
     * Builds CDISC date/times.
     */
    public static final class Builder {



        /**
         * Stores the year component of this date/time (if provided).
         */
        @Nonnull
        private Component year = Component.NOT_PROVIDED;



        /**
         * Stores the month component of this date/time (if provided).
         */
        @Nonnull
        private Component month = Component.NOT_PROVIDED;



        /**
         * Stores the day of month component of this date/time (if provided).
         */
        @Nonnull
        private Component day = Component.NOT_PROVIDED;



        /**
         * Stores the hour component of this time (if provided).
         */
        @Nonnull
        private Component hour = Component.NOT_PROVIDED;



        /**
         * Stores the minute component of this time (if provided).
         */
        @Nonnull
        private Component minute = Component.NOT_PROVIDED;



        /**
         * Stores the second component of this time (if provided).
         */
        @Nonnull
        private Component second = Component.NOT_PROVIDED;



        /**
         * Stores the nanosecond component of this second (if provided).
         */
        @Nonnull
        private Component nanosecond = Component.NOT_PROVIDED;



        /**
         * Stores the hour component of the UTC offset.
         * This component will either be all provided (e.g., present or incomplete)
         * or not provided.
         */
        @Nonnull
        private Component offsetHour = Component.NOT_PROVIDED;



        /**
         * Stores the minute component of the UTC offset.
         * This component will either be all provided (e.g., present or incomplete)
         * or not provided.
         */
        @Nonnull
        private Component offsetMinute = Component.NOT_PROVIDED;



        /**
         * If true, indicates that the time is representing UTC.
         * If false, indicates that the time is not representing UTC, but may still
         * be provided with an offset.
         */
        private boolean utc;



        /**
         * Initializes this builder.
         * @see CdiscDateTime#builder()
         */
        private Builder() {
        }



        /**
         * Sets the year of this date/time.
         * @param year - the year to set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setYear(int year) {
            // The setters do no range checks. Out-of-range values surface later as null from
            // toTemporal, or as an exception from getMonth or getOffset.
            this.year = new Component(year);
            return this;
        }



        /**
         * Sets the year of this date/time.
         * @param year - the year to set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setYear(@Nullable Integer year) {
            // A null clears any value set earlier, including an incomplete marker.
            this.year = (year == null ? Component.NOT_PROVIDED : new Component(year));
            return this;
        }



        /**
         * The Component overloads are private so that parse and builder(CdiscDateTime) can pass
         * incomplete states straight through.
         */
        private void setYear(@Nonnull Component year) {
            this.year = year;
        }



        /**
         * Imputes the year.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setYearIncomplete() {
            this.year = Component.INCOMPLETE;
            return this;
        }



        /**
         * Sets the month of this date.
         * @param month - the month to set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setMonth(int month) {
            this.month = new Component(month);
            return this;
        }



        /**
         * Sets the month of this date.
         * @param month - the month to set. If null, no month is set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setMonth(@Nullable Integer month) {
            this.month = (month == null ? Component.NOT_PROVIDED : new Component(month));
            return this;
        }



        /**
         * Sets the month of this date.
         * @param month - the month to set. If null, no month is set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setMonth(@Nullable Month month) {
            this.month = (month == null ? Component.NOT_PROVIDED : new Component(month.getValue()));
            return this;
        }



        private void setMonth(@Nonnull Component month) {
            this.month = month;
        }



        /**
         * Imputes the month.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setMonthIncomplete() {
            this.month = Component.INCOMPLETE;
            return this;
        }



        /**
         * Sets the day of this date.
         * @param day - the day to set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setDayOfMonth(int day) {
            this.day = new Component(day);
            return this;
        }



        /**
         * Sets the day of this date.
         * @param day - the day to set. If null, no day is set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setDayOfMonth(@Nullable Integer day) {
            this.day = (day == null ? Component.NOT_PROVIDED : new Component(day));
            return this;
        }



        private void setDayOfMonth(@Nonnull Component day) {
            this.day = day;
        }



        /**
         * Imputes the day of month.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setDayOfMonthIncomplete() {
            this.day = Component.INCOMPLETE;
            return this;
        }



        /**
         * Sets the hour of this time.
         * @param hour - the hour to set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setHour(int hour) {
            this.hour = new Component(hour);
            return this;
        }



        /**
         * Sets the hour of this time.
         * @param hour - the hour to set. If null, no hour is set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setHour(@Nullable Integer hour) {
            this.hour = (hour == null ? Component.NOT_PROVIDED : new Component(hour));
            return this;
        }



        private void setHour(@Nonnull Component hour) {
            this.hour = hour;
        }



        /**
         * Imputes the hour.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setHourIncomplete() {
            this.hour = Component.INCOMPLETE;
            return this;
        }



        /**
         * Sets the minute of this time.
         * @param minute - the minute to set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setMinute(int minute) {
            this.minute = new Component(minute);
            return this;
        }



        /**
         * Sets the minute of this time.
         * @param minute - the minute to set. If null, no minute is set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setMinute(@Nullable Integer minute) {
            this.minute = (minute == null ? Component.NOT_PROVIDED : new Component(minute));
            return this;
        }



        private void setMinute(@Nonnull Component minute) {
            this.minute = minute;
        }



        /**
         * Imputes the minute.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setMinuteIncomplete() {
            this.minute = Component.INCOMPLETE;
            return this;
        }



        /**
         * Sets the second of this time.
         * @param second - the second to set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setSecond(int second) {
            this.second = new Component(second);
            return this;
        }



        /**
         * Sets the second of this time.
         * @param second - the second to set. If null, no second is set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setSecond(@Nullable Integer second) {
            this.second = (second == null ? Component.NOT_PROVIDED : new Component(second));
            return this;
        }



        private void setSecond(@Nonnull Component second) {
            this.second = second;
        }



        /**
         * Imputes the second.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setSecondIncomplete() {
            this.second = Component.INCOMPLETE;
            return this;
        }



        /**
         * Sets the nanosecond of this second.
         * @param nanosecond - the nanosecond to set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setNanosecond(int nanosecond) {
            this.nanosecond = new Component(nanosecond);
            return this;
        }



        /**
         * Sets the nanosecond of this second.
         * @param nanosecond - the nanosecond to set. If null, no nanosecond is set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setNanosecond(@Nullable Integer nanosecond) {
            this.nanosecond = (nanosecond == null ? Component.NOT_PROVIDED : new Component(nanosecond));
            return this;
        }



        private void setNanosecond(@Nonnull Component nanosecond) {
            this.nanosecond = nanosecond;
        }



        /**
         * Sets the offset of this time (with a zero offset minute).
         * @param hour - the offset hour to set.
         *   Note, the hour value must be in the range -18 to 18 (inclusive).
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setOffset(int hour) {
            // An hour-only offset stores minute 0, so it prints with ":00".
            return this.setOffset(hour, 0);
        }



        /**
         * Sets the offset of this time.
         * The sign of the hour and minute must match or at least be 0.
         * @param hour - the offset hour to set, which can be positive or negative.
         *   Note, the hour value must be in the range -18 to 18 (inclusive).
         * @param minute - the offset minute to set, which can be positive or negative.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setOffset(int hour, int minute) {
            // A zero on either side is accepted whatever the sign of the other: (-5, 0) and (0,
            // -30) pass, while (-5, 30) throws. The -18 to 18 range is not checked here; an hour
            // outside it makes getOffset throw later.
            if (hour != 0 && minute != 0 && Integer.signum(hour) != Integer.signum(minute)) {
                throw new IllegalArgumentException("The offset hour and minute must have the same sign.");
            }

            // Both parts are set together, so an offset set this way never has an absent minute.
            this.offsetHour = new Component(hour);
            this.offsetMinute = new Component(minute);
            return this;
        }



        /**
         * Clears the offset value, resetting it and setting it to not provided.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder clearOffset() {
            // Both parts are reset together so that no minute is left without an hour.
            this.offsetHour = Component.NOT_PROVIDED;
            this.offsetMinute = Component.NOT_PROVIDED;

            return this;
        }



        /**
         * Sets the time zone offset.
         * @param offset - the offset to set. If null, no offset will be set.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setZonedOffset(@Nullable ZoneOffset offset) {
            if (offset == null) {
                this.offsetHour = Component.NOT_PROVIDED;
                this.offsetMinute = Component.NOT_PROVIDED;
            }
            else {
                // The offset is split from its total seconds. Duration.toHours truncates toward
                // zero, so both parts share the offset's sign. Example: -05:30 is -19800 seconds,
                // giving -5 hours and a remainder of -1800 seconds, which is -30 minutes. Seconds
                // in the offset are dropped by the division, so +05:30:45 gives 5 and 30.
                Duration duration = Duration.ofSeconds(offset.getTotalSeconds());
                int hours = (int) duration.toHours();
                int minutes = (int) duration.minusHours(hours).getSeconds() / 60;

                this.offsetHour = new Component(hours);
                this.offsetMinute = new Component(minutes);
            }

            return this;
        }



        private void setOffsetHour(@Nonnull Component offsetHour) {
            this.offsetHour = offsetHour;
        }



        private void setOffsetMinute(@Nonnull Component offsetMinute) {
            this.offsetMinute = offsetMinute;
        }



        /**
         * Sets whether the time is in UTC or not.
         * This only relevant for time or date/time.
         * @param utc - true if the time is in UTC.
         *   If an offset is also set, building fails.
         * @return This builder (for chaining).
         */
        @Nonnull
        public Builder setUtc(boolean utc) {
            // Setting UTC does not clear an offset, and build throws if both are set. Call
            // clearOffset first when switching to UTC.
            this.utc = utc;
            return this;
        }



        /**
         * Creates the CDISC date/time according to the builder settings.
         * @return The created CDISC date/time.
         */
        @Nonnull
        public CdiscDateTime build() {
            // First check that a date or time was given.
            DataType dataType = this.getDataType();
            // The data type is checked first, so a builder holding only nanoseconds or only an
            // offset fails with this message.
            if (dataType == null) {
                throw new IllegalStateException("A CDISC date/time must have a date or time.");
            }

            // Check that seconds were provided if nanoseconds were provided.
            if (this.second.isProvided() == false && this.nanosecond.isProvided()) {
                throw new IllegalStateException("Nanoseconds can only be provided if seconds are provided.");
            }

            // UTC and an offset cannot be used together.
            if (this.utc && this.offsetHour.isProvided()) {
                throw new IllegalStateException("A CDISC date/time cannot have an offset and be UTC.");
            }

            // UTC and an offset require a time.
            if (this.isTimeComponentProvided() == false) {
                if (this.utc) {
                    throw new IllegalStateException("The UTC indicator cannot be set if no time is provided.");
                }
                else if (this.offsetHour.isProvided()) {
                    throw new IllegalStateException("The offset indicator cannot be set if no time is provided.");
                }
            }

            // Compute the precision.
            CdiscDateTimePrecision precision = this.getPrecision();

            // All the pieces seem functional, construct the date/time.
            return new CdiscDateTime(this, dataType, precision);
        }



        /**
         * Obtains the CDISC data type this date/time represents.
         * @return The CDISC data type, or null if this date/time does not represent anything (i.e., it is empty).
         */
        @Nullable
        private DataType getDataType() {
            // Handle incomplete date/times first.
            if (this.isIncomplete()) {
                // Any incomplete part from year to second wins over every other type. An
                // incomplete fraction does not count, since the nanosecond is left out of
                // isIncomplete.
                return DataType.INCOMPLETE_DATE_TIME;
            }

            // Compute the data type for the date and time separately then combine them
            // to make the most informative CDISC data type.
            DataType dateType = this.getDateDataType();
            DataType timeType = this.getTimeDataType();

            // Either side may be null here, when only a date or only a time was given.
            return DataType.getCommonRepresentation(dateType, timeType);
        }



        /**
         * Checks if any component is imputed.
         * @return True if any component is imputed.
         */
        private boolean isIncomplete() {
            return this.year.isIncomplete()
                || this.month.isIncomplete()
                || this.day.isIncomplete()
                || this.hour.isIncomplete()
                || this.minute.isIncomplete()
                || this.second.isIncomplete();
        }



        /**
         * Obtains the CDISC data type this date represents.
         * @return The CDISC data type, or null if this date does not represent anything (i.e., it is empty).
         */
        @Nullable
        private DataType getDateDataType() {
            // Gaps are allowed: a year and a day without a month is still PARTIAL_DATE. Only all
            // three parts present make DATE.
            if (this.year.isPresent()) {
                if (this.month.isPresent()) {
                    if (this.day.isPresent()) {
                        // Most precise component (in this case day) defined.
                        return DataType.DATE;
                    }
                    else {
                        // We have a year and month, but no day.
                        return DataType.PARTIAL_DATE;
                    }
                }
                else {
                    // We have just a year.
                    return DataType.PARTIAL_DATE;
                }
            }
            else if (this.month.isPresent()) {
                return DataType.PARTIAL_DATE;
            }
            else if (this.day.isPresent()) {
                return DataType.PARTIAL_DATE;
            }

            // Date components were not defined.
            return null;
        }



        /**
         * Obtains the CDISC data type this time represents.
         * @return The CDISC data type, or null if this time does not represent anything (i.e., it is empty).
         */
        @Nullable
        private DataType getTimeDataType() {
            // The same rule applies to time: only hour, minute and second all present make TIME,
            // and nanoseconds never change the type.
            if (this.hour.isPresent()) {
                if (this.minute.isPresent()) {
                    if (this.second.isPresent()) {
                        // Most precise component (in this case second) defined.
                        return DataType.TIME;
                    }
                    else {
                        // We have hour and minute, but no second.
                        return DataType.PARTIAL_TIME;
                    }
                }
                else {
                    // We have just hour.
                    return DataType.PARTIAL_TIME;
                }
            }
            else if (this.minute.isPresent()) {
                return DataType.PARTIAL_TIME;
            }
            else if (this.second.isPresent()) {
                return DataType.PARTIAL_TIME;
            }

            // Time components were not defined.
            return null;
        }



        /**
         * Checks whether the time component is provided.
         * @return True if the time component is provided.
         */
        private boolean isTimeComponentProvided() {
            return this.hour.isProvided() || this.minute.isProvided() || this.second.isProvided();
        }



        /**
         * Computes the precision of this date time.
         * @return The computed precision.
         */
        @Nonnull
        private CdiscDateTimePrecision getPrecision() {
            // Check if there are any date components (year, month, or day).
            // If there are, use that as the starting point to check precision.
            return this.isDateComponentProvided() ? this.getDateTimePrecision() : this.getTimePrecision();
        }



        /**
         * Checks if any of the date (year, month, day) components are provided.
         * @return True if any of the date components are provided.
         */
        private boolean isDateComponentProvided() {
            return this.year.isProvided() || this.month.isProvided() || this.day.isProvided();
        }



        /**
         * Computes the precision of this time.
         * @return The computed precision.
         */
        @Nonnull
        private CdiscDateTimePrecision getTimePrecision() {
            // Start from the least precise and work toward the most precise component.
            // If the component isn't present, return the precision level reached.

            if (this.hour.isPresent() == false) {
                // No time component is given.
                return CdiscDateTimePrecision.NONE;
            }
            // The chain stops at the first gap, so an hour and a second without a minute gives
            // HOUR.
            if (this.minute.isPresent() == false) {
                return CdiscDateTimePrecision.HOUR;
            }

            if (this.second.isPresent() == false) {
                return CdiscDateTimePrecision.MINUTE;
            }

            // An incomplete fraction counts as absent, so the precision stays at SECOND.
            if (this.nanosecond.isPresent() == false) {
                return CdiscDateTimePrecision.SECOND;
            }

            return CdiscDateTimePrecision.NANOSECOND;
        }



        /**
         * Computes the precision of this date time.
         * @return The computed precision.
         */
        @Nonnull
        private CdiscDateTimePrecision getDateTimePrecision() {
            // Start from the least precise and work toward the most precise component.
            // If the component isn't present, return the precision level reached.

            if (this.year.isPresent() == false) {
                // No date component is given.
                return CdiscDateTimePrecision.NONE;
            }
            if (this.month.isPresent() == false) {
                return CdiscDateTimePrecision.YEAR;
            }

            if (this.day.isPresent() == false) {
                return CdiscDateTimePrecision.MONTH;
            }

            // A date with a gap stops before the time: a year and month with an hour but no day
            // gives MONTH.
            if (this.hour.isPresent() == false) {
                return CdiscDateTimePrecision.DAY;
            }

            if (this.minute.isPresent() == false) {
                return CdiscDateTimePrecision.HOUR;
            }

            if (this.second.isPresent() == false) {
                return CdiscDateTimePrecision.MINUTE;
            }

            if (this.nanosecond.isPresent() == false) {
                return CdiscDateTimePrecision.SECOND;
            }

            return CdiscDateTimePrecision.NANOSECOND;
        }

    } // CdiscDateTime.Builder






    /**
     * Stores the state of a component of a date/time.
     */
    private enum ComponentState {



        /**
         * The component is not provided (i.e., null) and is not partially represented in
         * the date/time, such as the year in the date/time '-:00'.
         */
        NOT_PROVIDED,



        /**
         * The component is provided and has a value (e.g., the value 5).
         */
        PRESENT,



        /**
         * The component has been provided, but is invalid.
         */
        INVALID,



        /**
         * The component is imputed, meaning that the piece of information is not available.
         */
        INCOMPLETE;

    } // CdiscDateTime.ComponentState






    /**
     * Represents the value of an optional date/time component.
     */
    private static final class Component {



        /**
         * Represents a component that is not provided.
         * This component is immutable.
         */
        @Nonnull
        private static final Component NOT_PROVIDED = new Component(0, ComponentState.NOT_PROVIDED);



        /**
         * Represents a component that is present but it's value is invalid.
         * This component is immutable.
         */
        @Nonnull
        private static final Component INVALID = new Component(0, ComponentState.INVALID);



        /**
         * Represents a partial date/time component.
         * This component is immutable.
         */
        @Nonnull
        private static final Component INCOMPLETE = new Component(0, ComponentState.INCOMPLETE);



        /**
         * Stores the value of this component.
         */
        private final int value;



        /**
         * Stores the state of this component.
         */
        @Nonnull
        private final ComponentState state;



        /**
         * Creates a present component.
         * @param value - the component value.
         */
        public Component(int value) {
            // This constructor always makes a PRESENT component. The other states come only from
            // the shared constants or from negate.
            this(value, ComponentState.PRESENT);
        }



        /**
         * Creates a component.
         * @param value - the component value.
         * @param state - the state of this component.
         */
        private Component(int value, @Nonnull ComponentState state) {
            this.value = value;
            this.state = state;
        }



        /**
         * Creates a new component that has been negated.
         * For example, -3 negated to 3 and 3 negated to -3.
         * @return The negated component.
         */
        public Component negate() {
            // The state is kept and only the value flips. The shared constants hold 0, so negating
            // one of them yields an equal component.
            return new Component(-this.value, this.state);
        }



        /**
         * Parses a component.
         * @param component - the component to parse (can be null).
         * @return A parsed component, which will be one of the following:<br/>
         *   Not provided: the component is null<br/>
         *   Incomplete: the component is a '-'<br/>
         *   Invalid: the component could not be parsed<br/>
         *   Present: The component was parsed into a component
         */
        @Nonnull
        public static Component parse(@Nullable String component) {
            // Check if the component is missing.
            if (component == null) {
                // The component was not labeled.
                return Component.NOT_PROVIDED;
            }
            else if (CdiscDateTime.INCOMPLETE_PLACEHOLDER.equals(component)) {
                // The component (e.g., hour) was labeled, but the value was an incomplete value (i.e., just a '-').
                return Component.INCOMPLETE;
            }

            // Verify that the component is a number by parsing it.
            // If it isn't, then the component is invalid (should never happen).
            try {
                // Integer.parseInt accepts a leading '-', so "-05" gives -5 for offsets. Digits
                // that overflow an int make the component invalid rather than wrapping around.
                int value = Integer.parseInt(component);
                return new Component(value);
            }
            catch (NumberFormatException exception) {
                // The component value is not an integer.
                return Component.INVALID;
            }
        }



        /**
         * Obtains the value of this component.
         * @return The value of this component.
         */
        public int getValue() {
            // Components that are not present hold 0, so this returns 0 for absent, incomplete or
            // invalid ones. Callers must check the state first unless 0 is wanted, as in
            // compareToLossy.
            return this.value;
        }



        /**
         * Obtains the value of this component if it is present, throwing an exception otherwise.
         * @param errorMessage - the error message to use if an exception needs to be thrown.
         * @exception NoSuchElementException - the component does not have a value.
         * @return The value of this component.
         */
        public int getValueOrThrow(@Nonnull String errorMessage) {
            // Incomplete and invalid components throw as well, because only PRESENT has a value.
            if (this.state != ComponentState.PRESENT) {
                throw new NoSuchElementException(errorMessage);
            }

            return this.value;
        }



        /**
         * Obtains the value of this component if it is present.
         * @return The present value of this component, or the default value.
         */
        public int getValueOrElse(int defaultValue) {
            if (this.state != ComponentState.PRESENT) {
                return defaultValue;
            }

            return this.value;
        }



        /**
         * Obtains the value, as an OptionalInt.
         * @return An optional int.
         */
        @Nonnull
        public OptionalInt tryGetValue() {
            return (this.state == ComponentState.PRESENT ? OptionalInt.of(this.value) : OptionalInt.empty());
        }



        /**
         * Checks if this component is invalid (e.g., the value was non-numeric).
         * @return True if the value of this component is invalid.
         */
        public boolean isInvalid() {
            return this.state == ComponentState.INVALID;
        }



        /**
         * Checks if this component or its subcomponents were provided (e.g., not null).
         * The component may still be imputed, so {@link #getValue()}
         * should not be called without checking the imputed state.
         * @return True if the component or its sub components if provided.
         */
        public boolean isProvided() {
            // Both incomplete and invalid components count as provided.
            return this.state != ComponentState.NOT_PROVIDED;
        }



        /**
         * Checks if this component is present.
         * @return True if this component is present.
         */
        public boolean isPresent() {
            return this.state == ComponentState.PRESENT;
        }



        /**
         * Checks if this component or the subcomponents have been imputed.
         * @return True if this component or the subcomponents have been imputed.
         */
        public boolean isIncomplete() {
            return this.state == ComponentState.INCOMPLETE;
        }



        /**
         * Checks if this component contains the same information as the given component.
         * @param other - the other component to compare to.
         * @return True if this component contains the same information as the other component.
         */
        @Override
        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            }
            else if (other == null || getClass() != other.getClass()) {
                return false;
            }

            // Compare the values and states of the components.
            Component component = (Component) other;
            // Equality is value plus state, which matches hashCode. Every component that is not
            // present is built with 0, so all components in the same such state are equal.
            return this.value == component.value
                && this.state == component.state;
        }



        /**
         * Computes the hash code for this component.
         * @return This component's hash code.
         */
        @Override
        public int hashCode() {
            return Objects.hash(this.value, this.state);
        }

    } // CdiscDateTime.Component



} // CdiscDateTime
