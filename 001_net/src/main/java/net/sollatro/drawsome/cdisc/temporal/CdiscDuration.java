package net.sollatro.drawsome.cdisc.temporal;

import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.regex.Matcher;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.text.Patterns;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Provides the ability to manipulate CDISC duration objects for date math.
 * <br>
 * This class is similar to {@link java.time.Duration} because it is an immutable object. However, a
 * CDISC duration is not as precise as a Java duration. For example, a CDISC duration contains a
 * separate field for months and years, whereas a Java duration only includes days and smaller. Thus,
 * a CDISC duration is more like collection of {@code java.time.ChronoUnit}, {@code int}, pairs.
 * <br><br>
 * This model supports addition and subtraction of arbitrary durations from arbitrary add-able
 * {@code java.time.temporal.Temporal} objects.
 *
 */
public final class CdiscDuration
{
    private static final String NEGATIVE_SIGN = "-";
    
    /**
     * The sign applies to the whole duration, and every component stays non-negative, as the
     * builder enforces. A null component means absent, which is not the same as zero: P0D and P0M
     * are distinct values.
     */
    private final boolean negative;
    @Nullable
    private final Integer years;
    @Nullable
    private final Integer months;
    @Nullable
    private final Integer days;
    @Nullable
    private final Integer hours;
    @Nullable
    private final Integer minutes;
    @Nullable
    private final Integer seconds;
    @Nullable
    private final Integer nanoseconds;
    @Nullable
    private final Integer weeks;
    
    private CdiscDuration(@Nonnull Builder builder)
    {
        this.negative = builder.negative;
        this.years = builder.years;
        this.months = builder.months;
        this.days = builder.days;
        this.hours = builder.hours;
        this.minutes = builder.minutes;
        this.seconds = builder.seconds;
        this.nanoseconds = builder.nanoseconds;
        this.weeks = builder.weeks;
    }
    
    /**
     * Parses the given CDISC duration string and returns a corresponding duration
     * object. If the String cannot be parsed, or if it is {@code null}, then {@code null}
     * is returned.
     *
     * @param text the CDISC duration string
     * @return a corresponding CDISC duration object or {@code null} if
     * parsing was unsuccessful
     */
    @Nullable
    public static CdiscDuration parse(@Nullable String text)
    {
        if(text == null)
        {
            return null;
        }
        
        // Every named group read below must exist in this pattern. A group that did not take part
        // in the match yields null and leaves that component absent.
        Matcher matcher = Patterns.CDISC_DURATION_PATTERN.matcher(text);
        
        if(!matcher.matches())
        {
            return null;
        }
        
        // Integer.parseInt throws NumberFormatException for a digit run beyond the int range, so
        // such text yields null rather than an exception.
        try
        {
            // Tracks whether any component was captured. A match with none yields null instead of
            // reaching build, which would throw.
            boolean isValuePresent = false;
            Builder builder = builder();
            
            // Only an exact "-" in the sign group makes the duration negative. Any other or absent
            // sign leaves it positive.
            builder.setNegative(NEGATIVE_SIGN.equals(matcher.group("sign")));
            
            Integer years = tryParse(matcher.group("year"));
            
            if(years != null)
            {
                builder.setYears(years);
                isValuePresent = true;
            }
            
            Integer months = tryParse(matcher.group("month"));
            
            if(months != null)
            {
                builder.setMonths(months);
                isValuePresent = true;
            }
            
            Integer days = tryParse(matcher.group("day"));
            
            if(days != null)
            {
                builder.setDays(days);
                isValuePresent = true;
            }
            
            Integer hours = tryParse(matcher.group("hour"));
            
            if(hours != null)
            {
                builder.setHours(hours);
                isValuePresent = true;
            }
            
            Integer minutes = tryParse(matcher.group("minute"));
            
            if(minutes != null)
            {
                builder.setMinutes(minutes);
                isValuePresent = true;
            }
            
            Integer seconds = tryParse(matcher.group("second"));
            
            if(seconds != null)
            {
                builder.setSeconds(seconds);
                isValuePresent = true;
            }
            
            String fractionString = matcher.group("fraction");
            
            // The fraction becomes nanoseconds by keeping at most nine digits and padding on the
            // right with zeros. ".5" gives "500000000", which is 500,000,000 ns. ".1234567891"
            // gives "123456789", so extra digits are cut, not rounded. Nine digits peak at
            // 999,999,999, which fits an int.
            fractionString = StringSupport.substring(fractionString, 0, 9);
            fractionString = StringSupport.rightPad(fractionString, 9, '0');
            
            Integer nanoseconds = tryParse(fractionString);
            
            if(nanoseconds != null)
            {
                builder.setNanoseconds(nanoseconds);
                isValuePresent = true;
            }
            
            Integer weeks = tryParse(matcher.group("week"));
            
            if(weeks != null)
            {
                builder.setWeeks(weeks);
                isValuePresent = true;
            }
            
            if(!isValuePresent)
            {
                return null;
            }
            
            return builder.build();
        }
        // pragma no coverage start
        catch(NumberFormatException exception)
        {
            return null;
        }
        // pragma no coverage end
    }
    
    /**
     * Null means the component is absent. A NumberFormatException is left to the caller, which
     * turns it into a null result.
     */
    @Nullable
    private static Integer tryParse(@Nullable String value) throws NumberFormatException
    {
        if(value == null)
        {
            return null;
        }
        
        return Integer.parseInt(value);
    }
    
    /**
     * Returns {@code true} if this duration represents an amount of time to be
     * subtracted when added/subtracted from some other temporal object; {@code false}
     * otherwise.
     *
     * @return {@code true} if this duration is negative; {@code false} otherwise
     */
    public boolean isNegative()
    {
        return this.negative;
    }
    
    /**
     * Returns {@code true} if the years are explicitly specified in this duration.
     *
     * @return {@code true} if the years component is present; {@code false} otherwise
     */
    public boolean isYearsPresent()
    {
        return this.years != null;
    }
    
    /**
     * Gets the years component for this duration, if it is present. The years component
     * is independent of months. That is, a year is not automatically converted to 12
     * months.
     *
     * @return the years component
     * @throws java.util.NoSuchElementException if years are not present in this duration
     * @see #isYearsPresent()
     * @see #getYearsOrElse(int)
     * @see #tryGetYears()
     */
    public int getYears()
    {
        return getValueOrThrow(this.years, "years");
    }
    
    /**
     * Gets the years component for this duration, if it is present. The years component
     * is independent of months. That is, a year is not converted to 12 months.
     * Calling this version of the method is more concise than calling
     * {@link #isYearsPresent()}, {@link #getYears()}, and another statement to determine
     * the default value.
     *
     * @param defaultValue the default value to return when the component is absent
     * @return the years component or the default value when the component is absent
     * @see #isYearsPresent()
     * @see #getYears()
     * @see #tryGetYears()
     */
    public int getYearsOrElse(int defaultValue)
    {
        return getValueOrDefault(this.years, defaultValue);
    }
    
    /**
     * Tries to get the years component for this duration, if it is present. The years
     * component is independent of months. That is, a year is not automatically converted
     * to 12 months.
     *
     * @return an {@code OptionalInt} containing the years component when present or an
     * empty optional when the years component is absent
     * @see #isYearsPresent()
     * @see #getYears()
     * @see #getYearsOrElse(int)
     */
    @Nonnull
    public OptionalInt tryGetYears()
    {
        return tryGetValue(this.years);
    }
    
    /**
     * Returns {@code true} if the months are explicitly specified in this duration.
     *
     * @return {@code true} if the months component is present; {@code false} otherwise
     */
    public boolean isMonthsPresent()
    {
        return this.months != null;
    }
    
    /**
     * Gets the months component for this duration, if it is present. The months component
     * is independent of years. That is, 12 months are not automatically converted to a
     * year.
     *
     * @return the months component
     * @throws java.util.NoSuchElementException if months are not present in this duration
     * @see #isMonthsPresent()
     * @see #getMonthsOrElse(int)
     * @see #tryGetMonths()
     */
    public int getMonths()
    {
        return getValueOrThrow(this.months, "months");
    }
    
    /**
     * Gets the months component for this duration, if it is present. The months component
     * is independent of years. That is, 12 months are not converted to a year.
     * Calling this version of the method is more concise than calling
     * {@link #isMonthsPresent()}, {@link #getMonths()}, and another statement to
     * determine the default value.
     *
     * @param defaultValue the default value to return when the component is absent
     * @return the months component or the default value when the component is absent
     * @see #isMonthsPresent()
     * @see #getMonths()
     * @see #tryGetMonths()
     */
    public int getMonthsOrElse(int defaultValue)
    {
        return getValueOrDefault(this.months, defaultValue);
    }
    
    /**
     * Tries to get the months component for this duration, if it is present. The months
     * component is independent of years. That is, 12 months are not automatically
     * converted to a year.
     *
     * @return an {@code OptionalInt} containing the months component when present or an
     * empty optional when the months component is absent
     * @see #isMonthsPresent()
     * @see #getMonths()
     * @see #getMonthsOrElse(int)
     */
    @Nonnull
    public OptionalInt tryGetMonths()
    {
        return tryGetValue(this.months);
    }
    
    /**
     * Returns {@code true} if the days are explicitly specified in this duration.
     *
     * @return {@code true} if the days component is present; {@code false} otherwise
     */
    public boolean isDaysPresent()
    {
        return this.days != null;
    }
    
    /**
     * Gets the days component for this duration, if it is present. The days component
     * is independent of hours. That is, a day is not converted to 24
     * hours.
     *
     * @return the days component
     * @throws java.util.NoSuchElementException if days are not present in this duration
     * @see #isDaysPresent()
     * @see #getDaysOrElse(int)
     * @see #tryGetDays()
     */
    public int getDays()
    {
        return getValueOrThrow(this.days, "days");
    }
    
    /**
     * Gets the days component for this duration, if it is present. The days component
     * is independent of hours. That is, a day is not converted to 24 hours.
     * Calling this version of the method is more concise than calling
     * {@link #isDaysPresent()}, {@link #getDays()}, and another statement to determine
     * the default value.
     *
     * @param defaultValue the default value to return when the component is absent
     * @return the days component or the default value when the component is absent
     * @see #isDaysPresent()
     * @see #getDays()
     * @see #tryGetDays()
     */
    public int getDaysOrElse(int defaultValue)
    {
        return getValueOrDefault(this.days, defaultValue);
    }
    
    /**
     * Tries to get the days component for this duration, if it is present. The days
     * component is independent of hours. That is, a day is not automatically converted
     * to 24 hours.
     *
     * @return an {@code OptionalInt} containing the days component when present or an
     * empty optional when the days component is absent
     * @see #isDaysPresent()
     * @see #getDays()
     * @see #getDaysOrElse(int)
     */
    @Nonnull
    public OptionalInt tryGetDays()
    {
        return tryGetValue(this.days);
    }
    
    /**
     * Returns {@code true} if the hours are explicitly specified in this duration.
     *
     * @return {@code true} if the hours component is present; {@code false} otherwise
     */
    public boolean isHoursPresent()
    {
        return this.hours != null;
    }
    
    /**
     * Gets the hours component for this duration, if it is present. The hours component
     * is independent of minutes. That is, an hour is not automatically converted to 60
     * minutes.
     *
     * @return the hours component
     * @throws java.util.NoSuchElementException if hours are not present in this duration
     * @see #isHoursPresent()
     * @see #getHoursOrElse(int)
     * @see #tryGetHours()
     */
    public int getHours()
    {
        return getValueOrThrow(this.hours, "hours");
    }
    
    /**
     * Gets the hours component for this duration, if it is present. The hours component
     * is independent of minutes. That is, an hour is not converted to 60 minutes.
     * Calling this version of the method is more concise than calling
     * {@link #isHoursPresent()}, {@link #getHours()}, and another statement to determine
     * the default value.
     *
     * @param defaultValue the default value to return when the component is absent
     * @return the hours component or the default value when the component is absent
     * @see #isHoursPresent()
     * @see #getHours()
     * @see #tryGetHours()
     */
    public int getHoursOrElse(int defaultValue)
    {
        return getValueOrDefault(this.hours, defaultValue);
    }
    
    /**
     * Tries to get the hours component for this duration, if it is present. The hours
     * component is independent of minutes. That is, an hour is not automatically
     * converted to 60 minutes.
     *
     * @return an {@code OptionalInt} containing the hours component when present or an
     * empty optional when the hours component is absent
     * @see #isHoursPresent()
     * @see #getHours()
     * @see #getHoursOrElse(int)
     */
    @Nonnull
    public OptionalInt tryGetHours()
    {
        return tryGetValue(this.hours);
    }
    
    /**
     * Returns {@code true} if the minutes are explicitly specified in this duration.
     *
     * @return {@code true} if the minutes component is present; {@code false}
     * otherwise
     */
    public boolean isMinutesPresent()
    {
        return this.minutes != null;
    }
    
    /**
     * Gets the minutes component for this duration, if it is present. The minutes
     * component is independent of seconds. That is, a minute is not automatically
     * converted to 60 seconds.
     *
     * @return the minutes component
     * @throws java.util.NoSuchElementException if minutes  are not present in this
     * duration
     * @see #isMinutesPresent()
     * @see #getMinutesOrElse(int)
     * @see #tryGetMinutes()
     */
    public int getMinutes()
    {
        return getValueOrThrow(this.minutes, "minutes");
    }
    
    /**
     * Gets the minutes component for this duration, if it is present. The minutes
     * component is independent of seconds. That is, a minute is not converted to 60
     * seconds.
     * Calling this version of the method is more concise than calling
     * {@link #isMinutesPresent()}, {@link #getMinutes()}, and another statement to
     * determine the default value.
     *
     * @param defaultValue the default value to return when the component is absent
     * @return the minutes component or the default value when the component is absent
     * @see #isMinutesPresent()
     * @see #getMinutes()
     * @see #tryGetMinutes()
     */
    public int getMinutesOrElse(int defaultValue)
    {
        return getValueOrDefault(this.minutes, defaultValue);
    }
    
    /**
     * Tries to get the minutes component for this duration, if it is present. The
     * minutes component is independent of seconds. That is, a minute is not
     * automatically converted to 60 seconds.
     *
     * @return an {@code OptionalInt} containing the minutes component when present or an
     * empty optional when the minutes component is absent
     * @see #isMinutesPresent()
     * @see #getMinutes()
     * @see #getMinutesOrElse(int)
     */
    @Nonnull
    public OptionalInt tryGetMinutes()
    {
        return tryGetValue(this.minutes);
    }
    
    /**
     * Returns {@code true} if the seconds are explicitly specified in this duration.
     *
     * @return {@code true} if the seconds component is present; {@code false}
     * otherwise
     */
    public boolean isSecondsPresent()
    {
        return this.seconds != null;
    }
    
    /**
     * Gets the seconds component for this duration, if it is present. The seconds
     * component is independent of nanoseconds. That is, a second is not automatically
     * converted to 1,000,000,000 nanoseconds (1 billion).
     *
     * @return the seconds component
     * @throws java.util.NoSuchElementException if seconds are not present in this
     * duration
     * @see #isSecondsPresent()
     * @see #getSecondsOrElse(int)
     * @see #tryGetSeconds()
     */
    public int getSeconds()
    {
        return getValueOrThrow(this.seconds, "seconds");
    }
    
    /**
     * Gets the seconds component for this duration, if it is present. The seconds
     * component is independent of nanoseconds. That is, a second is not converted to
     * 1,000,000,000 nanoseconds (1 billion).
     * Calling this version of the method is more concise than calling
     * {@link #isSecondsPresent()}, {@link #getSeconds()}, and another statement to
     * determine the default value.
     *
     * @param defaultValue the default value to return when the component is absent
     * @return the seconds component or the default value when the component is absent
     * @see #isSecondsPresent()
     * @see #getSeconds()
     * @see #tryGetSeconds()
     */
    public int getSecondsOrElse(int defaultValue)
    {
        return getValueOrDefault(this.seconds, defaultValue);
    }
    
    /**
     * Tries to get the seconds component for this duration, if it is present. The
     * seconds component is independent of nanoseconds. That is, a second is not
     * automatically converted to 1,000,000,000 nanoseconds (1 billion).
     *
     * @return an {@code OptionalInt} containing the seconds component when present or
     * an empty optional when the seconds component is absent
     * @see #isSecondsPresent()
     * @see #getSeconds()
     * @see #getSecondsOrElse(int)
     */
    @Nonnull
    public OptionalInt tryGetSeconds()
    {
        return tryGetValue(this.seconds);
    }
    
    /**
     * Returns {@code true} if the nanoseconds are explicitly specified in this
     * duration.
     *
     * @return {@code true} if the nanoseconds component is present; {@code false}
     * otherwise
     */
    public boolean isNanosecondsPresent()
    {
        return this.nanoseconds != null;
    }
    
    /**
     * Gets the nanoseconds component for this duration, if it is present. The
     * nanoseconds component is independent of seconds.
     *
     * @return the nanoseconds component
     * @throws java.util.NoSuchElementException if nanoseconds are not present in this
     * duration
     * @see #isNanosecondsPresent()
     * @see #getNanosecondsOrElse(int)
     * @see #tryGetNanoseconds()
     */
    public int getNanoseconds()
    {
        return getValueOrThrow(this.nanoseconds, "nanoseconds");
    }
    
    /**
     * Gets the nanoseconds component for this duration, if it is present. The
     * nanoseconds component is independent of seconds.
     * Calling this version of the method is more concise than calling
     * {@link #isNanosecondsPresent()}, {@link #getNanoseconds()}, and another statement
     * to determine the default value.
     *
     * @param defaultValue the default value to return when the component is absent
     * @return the nanoseconds component or the default value when the component is absent
     * @see #isNanosecondsPresent()
     * @see #getNanoseconds()
     * @see #tryGetNanoseconds()
     */
    public int getNanosecondsOrElse(int defaultValue)
    {
        return getValueOrDefault(this.nanoseconds, defaultValue);
    }
    
    /**
     * Tries to get the nanoseconds component for this duration, if it is present. The
     * nanoseconds component is independent of seconds.
     *
     * @return an {@code OptionalInt} containing the nanoseconds component when present
     * or an empty optional when the nanoseconds component is absent
     * @see #isNanosecondsPresent()
     * @see #getNanoseconds()
     * @see #getNanosecondsOrElse(int)
     */
    @Nonnull
    public OptionalInt tryGetNanoseconds()
    {
        return tryGetValue(this.nanoseconds);
    }
    
    /**
     * Returns {@code true} if the weeks are explicitly specified in this duration.
     *
     * @return {@code true} if the weeks component is present; {@code false} otherwise
     */
    public boolean isWeeksPresent()
    {
        return this.weeks != null;
    }
    
    /**
     * Gets the weeks component for this duration, if it is present. The weeks component
     * is independent of days. That is, a week is not automatically converted to 7
     * days.
     *
     * @return the weeks component
     * @throws java.util.NoSuchElementException if weeks are not present in this
     * duration
     * @see #isWeeksPresent()
     * @see #getWeeksOrElse(int)
     * @see #tryGetWeeks()
     */
    public int getWeeks()
    {
        return getValueOrThrow(this.weeks, "weeks");
    }
    
    /**
     * Gets the weeks component for this duration, if it is present. The weeks component
     * is independent of days. That is, a week is not converted to 7 days.
     * Calling this version of the method is more concise than calling
     * {@link #isWeeksPresent()}, {@link #getWeeks()}, and another statement to determine
     * the default value.
     *
     * @param defaultValue the default value to return when the component is absent
     * @return the weeks component or the default value when the component is absent
     * @see #isWeeksPresent()
     * @see #getWeeks()
     * @see #tryGetWeeks()
     */
    public int getWeeksOrElse(int defaultValue)
    {
        return getValueOrDefault(this.weeks, defaultValue);
    }
    
    /**
     * Tries to get the weeks component for this duration, if it is present. The weeks
     * component is independent of days. That is, a week is not automatically converted
     * to 7 days.
     *
     * @return an {@code OptionalInt} containing the weeks component when present or an
     * empty optional when the weeks component is absent
     * @see #isWeeksPresent()
     * @see #getWeeks()
     * @see #getWeeksOrElse(int)
     */
    @Nonnull
    public OptionalInt tryGetWeeks()
    {
        return tryGetValue(this.weeks);
    }
    
    /**
     * Backs the throwing getters, so an absent component is never reported as zero.
     */
    private static int getValueOrThrow(@Nullable Integer value, @Nonnull String componentName)
    {
        if(value == null)
        {
            throw new NoSuchElementException("The duration component '" + componentName + "' is not present.");
        }
        
        return value;
    }
    
    private static int getValueOrDefault(@Nullable Integer value, int defaultValue)
    {
        return value == null
            ? defaultValue
            : value.intValue();
    }
    
    @Nonnull
    private static OptionalInt tryGetValue(@Nullable Integer value)
    {
        return value == null
            ? OptionalInt.empty()
            : OptionalInt.of(value.intValue());
    }
    
    /**
     * Returns a copy of this duration with the negative flag flipped. The individual
     * components keep their (non-negative) values.
     *
     * @return the negated duration
     */
    @Nonnull
    public CdiscDuration negated()
    {
        // builder(this) copies every component, so only the sign changes. Negating twice gives an
        // equal duration.
        return CdiscDuration.builder(this)
            .setNegative(!this.negative)
            .build();
    }
    
    /**
     * Adds this duration to the given temporal object, then returns the result.
     * This operation succeeds on a temporal object if it is able to reference every
     * {@link java.time.temporal.TemporalUnit} of every instance of this class. It does
     * not support adding a year to a temporal object that does not support adding a year.
     * <br>
     * This operation simply iterates over all durations of each possible type and
     * adds them to the temporal. For example, if this duration has 3 hours, then the
     * temporal object must support adding 3 hours to it.
     *
     * @param temporal the temporal to add this duration to
     * @return the result of adding this duration to the given temporal
     * @throws NullPointerException           if the given temporal is {@code null}
     * @throws java.time.DateTimeException    if a unit of time is unsupported by the
     *                                        given temporal object
     * @throws java.lang.ArithmeticException  if numeric overflow occurs
     */
    @Nonnull
    public Temporal addTo(@Nonnull Temporal temporal)
    {
        Objects.requireNonNull(temporal);
        
        // A negative duration is applied by subtracting its positive copy. The copy's flag is
        // false, so the call into subtractFrom does not come back here.
        if(this.negative)
        {
            return negated().subtractFrom(temporal);
        }
        
        // Units are applied one at a time, largest first, and each step sees the previous result,
        // so the order changes results at month ends. 2021-01-30 plus P1M1D becomes 2021-02-28,
        // then 2021-03-01; adding the day first would end on 2021-02-28. Only present components
        // are applied. P1D therefore works on a LocalDate, but PT1H throws because that temporal
        // does not support hours.
        Temporal result = temporal;
        
        if(this.years != null)
        {
            result = result.plus(this.years, ChronoUnit.YEARS);
        }
        
        if(this.months != null)
        {
            result = result.plus(this.months, ChronoUnit.MONTHS);
        }
        
        if(this.days != null)
        {
            result = result.plus(this.days, ChronoUnit.DAYS);
        }
        
        if(this.hours != null)
        {
            result = result.plus(this.hours, ChronoUnit.HOURS);
        }
        
        if(this.minutes != null)
        {
            result = result.plus(this.minutes, ChronoUnit.MINUTES);
        }
        
        if(this.seconds != null)
        {
            result = result.plus(this.seconds, ChronoUnit.SECONDS);
        }
        
        if(this.nanoseconds != null)
        {
            result = result.plus(this.nanoseconds, ChronoUnit.NANOS);
        }
        
        if(this.weeks != null)
        {
            // Weeks go last, but build never lets them share a duration with other components, so
            // their place in the order has no effect.
            result = result.plus(this.weeks, ChronoUnit.WEEKS);
        }
        
        return result;
    }
    
    
    /**
     * Subtracts this duration from the given temporal object, then returns the
     * result. This operation succeeds on a temporal object if it is able to
     * reference every {@link java.time.temporal.TemporalUnit} of every instance of
     * this class. It does not support subtracting a year from a temporal object that
     * does not support subtracting a year.
     * <br>
     * This operation simply iterates over all durations of each possible type and
     * subtracts them from the temporal. For example, if this duration has 3 hours, then
     * the temporal object must support subtracting 3 hours from it.
     *
     * @param temporal the temporal to subtract this duration from
     * @return the result of subtracting this duration from the given temporal
     * @throws NullPointerException           if the given temporal is {@code null}
     * @throws java.time.DateTimeException    if a unit of time is unsupported by the
     *                                        given temporal object
     * @throws java.lang.ArithmeticException  if numeric overflow occurs
     */
    @Nonnull
    public Temporal subtractFrom(@Nonnull Temporal temporal)
    {
        Objects.requireNonNull(temporal);
        
        // Mirrors addTo: a negative duration is added as its positive copy.
        if(this.negative)
        {
            return negated().addTo(temporal);
        }
        
        // Subtraction uses the same largest-first order as addTo, so it is not always an exact
        // inverse. 2021-03-31 minus P1M gives 2021-02-28, and adding P1M back gives 2021-03-28.
        Temporal result = temporal;
        
        if(this.years != null)
        {
            result = result.minus(this.years, ChronoUnit.YEARS);
        }
        
        if(this.months != null)
        {
            result = result.minus(this.months, ChronoUnit.MONTHS);
        }
        
        if(this.days != null)
        {
            result = result.minus(this.days, ChronoUnit.DAYS);
        }
        
        if(this.hours != null)
        {
            result = result.minus(this.hours, ChronoUnit.HOURS);
        }
        
        if(this.minutes != null)
        {
            result = result.minus(this.minutes, ChronoUnit.MINUTES);
        }
        
        if(this.seconds != null)
        {
            result = result.minus(this.seconds, ChronoUnit.SECONDS);
        }
        
        if(this.nanoseconds != null)
        {
            result = result.minus(this.nanoseconds, ChronoUnit.NANOS);
        }
        
        if(this.weeks != null)
        {
            result = result.minus(this.weeks, ChronoUnit.WEEKS);
        }
        
        return result;
    }
    
    @Nonnull
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        
        if(this.negative)
        {
            builder.append(NEGATIVE_SIGN);
        }
        
        // "P" is always written. "T" appears only when an hour, minute or second is present, which
        // also keeps the months "M" apart from the minutes "M".
        builder.append("P");
        
        if(this.years != null)
        {
            builder.append(this.years);
            builder.append("Y");
        }
        
        if(this.months != null)
        {
            builder.append(this.months);
            builder.append("M");
        }
        
        if(this.days != null)
        {
            builder.append(this.days);
            builder.append("D");
        }
        
        if(this.hours != null || this.minutes != null || this.seconds != null)
        {
            builder.append("T");
        }
        
        if(this.hours != null)
        {
            builder.append(this.hours);
            builder.append("H");
        }
        
        if(this.minutes != null)
        {
            builder.append(this.minutes);
            builder.append("M");
        }
        
        if(this.seconds != null)
        {
            builder.append(this.seconds);
            
            // Nanoseconds are printed only as the fraction of seconds, and build rejects
            // nanoseconds without seconds, so none are lost. The value is left-padded to nine
            // digits before trailing zeros go. With 1 second, 500,000,000 prints "PT1.5S", 5
            // prints "PT1.000000005S" and 0 prints "PT1.0S".
            if(this.nanoseconds != null)
            {
                builder.append(".");
                
                String nanosecondsString = Integer.toString(this.nanoseconds);
                String paddedNanosecondString = StringSupport.leftPad(nanosecondsString, 9, '0');
                String trimmedNanosecondString = trimTrailingZeros(paddedNanosecondString);
                
                builder.append(trimmedNanosecondString);
            }
            
            builder.append("S");
        }
        
        if(this.weeks != null)
        {
            // build keeps weeks alone, so this yields text like "P2W" or "-P2W" with no other
            // parts.
            builder.append(this.weeks);
            builder.append("W");
        }
        
        return builder.toString();
    }
    
    /**
     * The input is always the nine-digit string from toString. "120000000" becomes "12", and
     * "000000000" becomes "0" rather than an empty fraction.
     */
    @Nonnull
    private String trimTrailingZeros(@Nonnull String value)
    {
        int end = value.length();
        
        // Always keep at least the first digit.
        while(end > 1 && value.charAt(end - 1) == '0')
        {
            end--;
        }
        
        return value.substring(0, end);
    }
    
    @Override
    public boolean equals(@Nullable Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        
        if(obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        
        CdiscDuration other = (CdiscDuration)obj;
        
        // Equality compares components as stored, with no unit conversion. P1Y differs from P12M,
        // P7D from P1W, and PT0S from -PT0S.
        return this.negative == other.negative &&
            Objects.equals(this.years, other.years) &&
            Objects.equals(this.months, other.months) &&
            Objects.equals(this.days, other.days) &&
            Objects.equals(this.hours, other.hours) &&
            Objects.equals(this.minutes, other.minutes) &&
            Objects.equals(this.seconds, other.seconds) &&
            Objects.equals(this.nanoseconds, other.nanoseconds) &&
            Objects.equals(this.weeks, other.weeks);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes exactly the fields equals compares, keeping the two consistent.
        return Objects.hash(
            this.negative,
            this.years,
            this.months,
            this.days,
            this.hours,
            this.minutes,
            this.seconds,
            this.nanoseconds,
            this.weeks
        );
    }
    
    @Nonnull
    public static Builder builder()
    {
        return new Builder();
    }
    
    @Nonnull
    public static Builder builder(@Nonnull CdiscDuration duration)
    {
        // The setters re-run the non-negative check on the copied values, which always passes for
        // a built duration.
        Builder builder = new Builder();
        
        builder.setNegative(duration.negative);
        builder.setYears(duration.years);
        builder.setMonths(duration.months);
        builder.setDays(duration.days);
        builder.setHours(duration.hours);
        builder.setMinutes(duration.minutes);
        builder.setSeconds(duration.seconds);
        builder.setNanoseconds(duration.nanoseconds);
        builder.setWeeks(duration.weeks);
        
        return builder;
    }
    
    /**
     * Mutable and reusable. build copies the current fields into a new immutable duration, so
     * later setter calls don't change durations already built. Passing null to a setter clears
     * that component.
     */
    public static final class Builder
    {
        private boolean negative;
        @Nullable
        private Integer years;
        @Nullable
        private Integer months;
        @Nullable
        private Integer days;
        @Nullable
        private Integer hours;
        @Nullable
        private Integer minutes;
        @Nullable
        private Integer seconds;
        @Nullable
        private Integer nanoseconds;
        @Nullable
        private Integer weeks;
        
        private Builder()
        {
        }
        
        @Nonnull
        public Builder setNegative(boolean negative)
        {
            this.negative = negative;
            return this;
        }
        
        @Nonnull
        public Builder setYears(@Nullable Integer years)
        {
            checkNotNegative(years);
            this.years = years;
            return this;
        }
        
        @Nonnull
        public Builder setMonths(@Nullable Integer months)
        {
            checkNotNegative(months);
            this.months = months;
            return this;
        }
        
        @Nonnull
        public Builder setWeeks(@Nullable Integer weeks)
        {
            checkNotNegative(weeks);
            this.weeks = weeks;
            return this;
        }
        
        @Nonnull
        public Builder setDays(@Nullable Integer days)
        {
            checkNotNegative(days);
            this.days = days;
            return this;
        }
        
        @Nonnull
        public Builder setHours(@Nullable Integer hours)
        {
            checkNotNegative(hours);
            this.hours = hours;
            return this;
        }
        
        @Nonnull
        public Builder setMinutes(@Nullable Integer minutes)
        {
            checkNotNegative(minutes);
            this.minutes = minutes;
            return this;
        }
        
        @Nonnull
        public Builder setSeconds(@Nullable Integer seconds)
        {
            checkNotNegative(seconds);
            this.seconds = seconds;
            return this;
        }
        
        @Nonnull
        public Builder setNanoseconds(@Nullable Integer nanoseconds)
        {
            checkNotNegative(nanoseconds);
            this.nanoseconds = nanoseconds;
            return this;
        }
        
        /**
         * Null and zero are accepted. A sign belongs in setNegative, not in a component.
         */
        private void checkNotNegative(@Nullable Integer value)
        {
            if(value != null && value < 0)
            {
                throw new IllegalArgumentException("Individual CDISC duration components cannot be negative. Use setNegative.");
            }
        }
        
        @Nonnull
        public CdiscDuration build()
        {
            // This must hold because toString writes nanoseconds only as a fraction of seconds.
            if(this.seconds == null && this.nanoseconds != null)
            {
                throw new IllegalStateException("A CDISC duration cannot have nanoseconds without seconds.");
            }
            
            boolean isDatePresent = this.years != null || this.months != null || this.days != null;
            // Nanoseconds are left out of the time check, since the rule above already ties them
            // to seconds.
            boolean isTimePresent = this.hours != null || this.minutes != null || this.seconds != null;
            boolean isWeekPresent = this.weeks != null;
            
            if (!isDatePresent && !isTimePresent && !isWeekPresent)
            {
                throw new IllegalStateException("At least one component is required.");
            }
            
            // A week component must stand alone, so P2W is valid but a duration with both weeks
            // and days is rejected.
            if (isWeekPresent && (isDatePresent || isTimePresent))
            {
                throw new IllegalStateException("A week component cannot be combined with other components.");
            }

            return new CdiscDuration(this);
        }
    }
}
