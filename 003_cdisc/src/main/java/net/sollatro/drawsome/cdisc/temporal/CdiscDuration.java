/*
 * Represents an ISO 8601 duration as one sign flag plus optional, non-negative year, month, day,
 * hour, minute, second, nanosecond and week components, where a null component means absent rather
 * than zero. Instances come either from parse, which matches text against a shared pattern and
 * feeds each captured group into a Builder, or from the Builder directly; in both cases
 * Builder.build enforces which component combinations are allowed. Each component has a presence
 * test, a throwing getter, a defaulting getter and an OptionalInt getter. addTo and subtractFrom
 * apply the components unit by unit to a java.time Temporal, and toString writes the canonical
 * text form back out.
 */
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

import org.apache.commons.lang3.StringUtils;

/**
 * An ISO 8601 duration.
 */
public final class CdiscDuration {
    /**
     * Used both to recognise the captured sign group in parse and to prefix the text written by
     * toString.
     */
    private static final String NEGATIVE_SIGN = "-";

    /**
     * The sign applies to the whole duration; the individual components are always stored as
     * non-negative values, as the Builder setters enforce.
     */
    private final boolean negative;
    /**
     * Null means the component was not given, which is distinct from zero: P0Y keeps years at 0,
     * and both equals and toString treat the two cases differently.
     */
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
    /**
     * Holds the fractional part of the seconds scaled to nine digits, so 0.5 seconds is stored as
     * 500000000; build rejects it unless seconds is also present.
     */
    @Nullable
    private final Integer nanoseconds;
    /**
     * Build allows weeks only on their own, so when this is non-null every other component is
     * null.
     */
    @Nullable
    private final Integer weeks;

    /**
     * Only reached from Builder.build, after the cross-component rules have been checked.
     */
    private CdiscDuration(@Nonnull Builder builder) {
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
     * Attempts to parse a string as a {@link CdiscDuration}. Returns null if the string cannot be
     * parsed.
     */
    @Nullable
    public static CdiscDuration parse(@Nullable String text) {
        if (text == null) {
            return null;
        }

        // matches() requires the whole text to fit the pattern, so trailing or leading characters
        // make parse return null.
        final Matcher matcher = Patterns.CDISC_DURATION_PATTERN.matcher(text);
        if (!matcher.matches()) {
            return null;
        }

        try {
            boolean isValuePresent = false;
            final Builder builder = builder();
            // When the sign group did not take part in the match, group returns null, the equals
            // check is false and the duration stays positive.
            builder.setNegative(NEGATIVE_SIGN.equals(matcher.group("sign")));

            // group returns null for any group that did not take part in the match, so tryParse
            // yields null and the component stays absent; a number too large for an int makes
            // parseInt throw, which the catch below turns into null.
            final Integer years = tryParse(matcher.group("year"));
            if (years != null) {
                builder.setYears(years);
                isValuePresent = true;
            }

            final Integer months = tryParse(matcher.group("month"));
            if (months != null) {
                builder.setMonths(months);
                isValuePresent = true;
            }

            final Integer days = tryParse(matcher.group("day"));
            if (days != null) {
                builder.setDays(days);
                isValuePresent = true;
            }

            final Integer hours = tryParse(matcher.group("hour"));
            if (hours != null) {
                builder.setHours(hours);
                isValuePresent = true;
            }

            final Integer minutes = tryParse(matcher.group("minute"));
            if (minutes != null) {
                builder.setMinutes(minutes);
                isValuePresent = true;
            }

            final Integer seconds = tryParse(matcher.group("second"));
            if (seconds != null) {
                builder.setSeconds(seconds);
                isValuePresent = true;
            }

            // The fraction is truncated to nine digits and right-padded with zeros to nine, so "5"
            // becomes "500000000" and "1234567891" becomes "123456789"; when the group is absent,
            // the commons-lang substring and rightPad calls pass null through and nanoseconds
            // stays absent.
            String fractionString = matcher.group("fraction");
            fractionString = StringUtils.substring(fractionString, 0, 9);
            fractionString = StringUtils.rightPad(fractionString, 9, "0");
            final Integer nanoseconds = tryParse(fractionString);
            if (nanoseconds != null) {
                builder.setNanoseconds(nanoseconds);
                isValuePresent = true;
            }

            final Integer weeks = tryParse(matcher.group("week"));
            if (weeks != null) {
                builder.setWeeks(weeks);
                isValuePresent = true;
            }

            // Checked here so that text with no components yields null instead of the
            // IllegalStateException that build would throw.
            if (!isValuePresent) {
                return null;
            }

            return builder.build();
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    /** Parses an integer, returning null for a null value. */
    @Nullable
    private static Integer tryParse(@Nullable String value) throws NumberFormatException {
        if (value == null) {
            return null;
        }

        return Integer.parseInt(value);
    }

    public boolean isNegative() {
        return negative;
    }


    /* Component accessors */

    public boolean isYearsPresent() {
        return years != null;
    }

    /**
     * Throws NoSuchElementException when the component is absent; callers that cannot be sure
     * should test isYearsPresent first or use one of the other two accessors.
     */
    public int getYears() {
        return getValueOrThrow(years, "years");
    }

    /**
     * The default is used only when the component is absent; a present zero returns 0.
     */
    public int getYearsOrElse(int defaultValue) {
        return getValueOrDefault(years, defaultValue);
    }

    @Nonnull
    public OptionalInt tryGetYears() {
        return tryGetValue(years);
    }

    public boolean isMonthsPresent() {
        return months != null;
    }

    public int getMonths() {
        return getValueOrThrow(months, "months");
    }

    public int getMonthsOrElse(int defaultValue) {
        return getValueOrDefault(months, defaultValue);
    }

    @Nonnull
    public OptionalInt tryGetMonths() {
        return tryGetValue(months);
    }

    public boolean isDaysPresent() {
        return days != null;
    }

    public int getDays() {
        return getValueOrThrow(days, "days");
    }

    public int getDaysOrElse(int defaultValue) {
        return getValueOrDefault(days, defaultValue);
    }

    @Nonnull
    public OptionalInt tryGetDays() {
        return tryGetValue(days);
    }

    public boolean isHoursPresent() {
        return hours != null;
    }

    public int getHours() {
        return getValueOrThrow(hours, "hours");
    }

    public int getHoursOrElse(int defaultValue) {
        return getValueOrDefault(hours, defaultValue);
    }

    @Nonnull
    public OptionalInt tryGetHours() {
        return tryGetValue(hours);
    }

    public boolean isMinutesPresent() {
        return minutes != null;
    }

    public int getMinutes() {
        return getValueOrThrow(minutes, "minutes");
    }

    public int getMinutesOrElse(int defaultValue) {
        return getValueOrDefault(minutes, defaultValue);
    }

    @Nonnull
    public OptionalInt tryGetMinutes() {
        return tryGetValue(minutes);
    }

    public boolean isSecondsPresent() {
        return seconds != null;
    }

    public int getSeconds() {
        return getValueOrThrow(seconds, "seconds");
    }

    public int getSecondsOrElse(int defaultValue) {
        return getValueOrDefault(seconds, defaultValue);
    }

    @Nonnull
    public OptionalInt tryGetSeconds() {
        return tryGetValue(seconds);
    }

    public boolean isNanosecondsPresent() {
        return nanoseconds != null;
    }

    public int getNanoseconds() {
        return getValueOrThrow(nanoseconds, "nanoseconds");
    }

    public int getNanosecondsOrElse(int defaultValue) {
        return getValueOrDefault(nanoseconds, defaultValue);
    }

    @Nonnull
    public OptionalInt tryGetNanoseconds() {
        return tryGetValue(nanoseconds);
    }

    public boolean isWeeksPresent() {
        return weeks != null;
    }

    public int getWeeks() {
        return getValueOrThrow(weeks, "weeks");
    }

    public int getWeeksOrElse(int defaultValue) {
        return getValueOrDefault(weeks, defaultValue);
    }

    @Nonnull
    public OptionalInt tryGetWeeks() {
        return tryGetValue(weeks);
    }

    /** Private accessor helper. */
    private static int getValueOrThrow(@Nullable Integer value, @Nonnull String componentName) {
        // Shared by every throwing getter so that the message names the missing component.
        if (value == null) {
            throw new NoSuchElementException("The duration component '" + componentName + "' is not present.");
        }

        return value;
    }

    /** Private accessor helper. */
    private static int getValueOrDefault(@Nullable Integer value, int defaultValue) {
        return ((value == null) ? defaultValue : value);
    }

    /** Private accessor helper. */
    @Nonnull
    private static OptionalInt tryGetValue(@Nullable Integer value) {
        return ((value == null) ? OptionalInt.empty() : OptionalInt.of(value));
    }

    /** Creates a negated instance of the duration. */
    @Nonnull
    public CdiscDuration negated() {
        // Copies every component through builder(this) and flips only the sign; build runs its
        // checks again, and they pass because this instance already satisfied them.
        return builder(this).setNegative(!negative).build();
    }

    /**
     * Adds the duration to the temporal argument using unit-by-unit addition beginning with the
     * largest units.
     */
    @Nonnull
    public Temporal addTo(@Nonnull Temporal temporal) {
        Objects.requireNonNull(temporal);

        // A negative duration is applied by subtracting its positive counterpart, so -P1D added
        // equals P1D subtracted; the recursion stops after one step because the negated copy is
        // positive.
        if (negative) {
            return negated().subtractFrom(temporal);
        }

        Temporal result = temporal;

        // The order matters because month arithmetic clamps to the end of the month: for a
        // LocalDate of 2023-01-30 plus P1M1D, adding months first gives 2023-02-28 and then
        // 2023-03-01, whereas adding days first would end at 2023-02-28. A Temporal that does not
        // support a unit, such as hours on a LocalDate, makes plus throw.
        if (years != null) {
            result = result.plus(years, ChronoUnit.YEARS);
        }

        if (months != null) {
            result = result.plus(months, ChronoUnit.MONTHS);
        }

        if (days != null) {
            result = result.plus(days, ChronoUnit.DAYS);
        }

        if (hours != null) {
            result = result.plus(hours, ChronoUnit.HOURS);
        }

        if (minutes != null) {
            result = result.plus(minutes, ChronoUnit.MINUTES);
        }

        if (seconds != null) {
            result = result.plus(seconds, ChronoUnit.SECONDS);
        }

        if (nanoseconds != null) {
            result = result.plus(nanoseconds, ChronoUnit.NANOS);
        }

        // Weeks come last, but since build forbids weeks alongside any other component, their
        // position never interacts with the other units.
        if (weeks != null) {
            result = result.plus(weeks, ChronoUnit.WEEKS);
        }

        return result;
    }

    /**
     * Subtracts the duration from the temporal argument using unit-by-unit subtraction beginning
     * with the largest units.
     */
    @Nonnull
    public Temporal subtractFrom(@Nonnull Temporal temporal) {
        Objects.requireNonNull(temporal);

        // Mirrors addTo: a negative duration is subtracted by adding its positive counterpart.
        if (negative) {
            return negated().addTo(temporal);
        }

        Temporal result = temporal;

        // Uses the same largest-first order as addTo, so subtracting is not always the exact
        // inverse of adding after month clamping.
        if (years != null) {
            result = result.minus(years, ChronoUnit.YEARS);
        }

        if (months != null) {
            result = result.minus(months, ChronoUnit.MONTHS);
        }

        if (days != null) {
            result = result.minus(days, ChronoUnit.DAYS);
        }

        if (hours != null) {
            result = result.minus(hours, ChronoUnit.HOURS);
        }

        if (minutes != null) {
            result = result.minus(minutes, ChronoUnit.MINUTES);
        }

        if (seconds != null) {
            result = result.minus(seconds, ChronoUnit.SECONDS);
        }

        if (nanoseconds != null) {
            result = result.minus(nanoseconds, ChronoUnit.NANOS);
        }

        if (weeks != null) {
            result = result.minus(weeks, ChronoUnit.WEEKS);
        }

        return result;
    }

    @Nonnull
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        if (negative) {
            builder.append(NEGATIVE_SIGN);
        }

        // The output takes the form of an optional sign, then P, then the date parts, then T and
        // the time parts, then the weeks.
        builder.append("P");

        if (years != null) {
            builder.append(years);
            builder.append("Y");
        }

        if (months != null) {
            builder.append(months);
            builder.append("M");
        }

        if (days != null) {
            builder.append(days);
            builder.append("D");
        }

        // T is written at most once, before the first time component, which is what tells minutes
        // apart from months in text such as P1MT1M.
        if ((hours != null) || (minutes != null) || (seconds != null)) {
            builder.append("T");
        }

        if (hours != null) {
            builder.append(hours);
            builder.append("H");
        }

        if (minutes != null) {
            builder.append(minutes);
            builder.append("M");
        }

        if (seconds != null) {
            builder.append(seconds);

            // Nanoseconds are left-padded back to nine digits and their trailing zeros are
            // trimmed, so 500000000 prints as "1.5S" and 5000 prints as "1.000005S".
            if (nanoseconds != null) {
                builder.append(".");

                String nanosecondsString = Integer.toString(nanoseconds);
                String paddedNanosecondString =  StringUtils.
                        leftPad(nanosecondsString, 9, '0');
                String trimmedNanosecondString = trimTrailingZeros(paddedNanosecondString);

                builder.append(trimmedNanosecondString);
            }

            builder.append("S");
        }

        // Because weeks never coexist with other components, this produces text such as P2W on its
        // own.
        if (weeks != null) {
            builder.append(weeks);
            builder.append("W");
        }

        return builder.toString();
    }

    /**
     * The loop stops at one remaining character, so zero nanoseconds prints as "0" (giving "1.0S")
     * rather than leaving an empty fraction.
     */
    @Nonnull
    private String trimTrailingZeros(@Nonnull String value) {
        int end = value.length();

        // Keep at least one digit
        while ((end > 1) && (value.charAt(end - 1) == '0')) {
            end--;
        }

        return value.substring(0, end);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        CdiscDuration other = (CdiscDuration) obj;
        // Equality is component by component, not by length of time: P1D and PT24H differ, and
        // PT1.5S equals PT1.50S because both parse to the same nanoseconds value.
        return (negative == other.negative)
                && Objects.equals(years, other.years) && Objects.equals(months, other.months)
                && Objects.equals(days, other.days) && Objects.equals(hours, other.hours)
                && Objects.equals(minutes, other.minutes)
                && Objects.equals(seconds, other.seconds)
                && Objects.equals(nanoseconds, other.nanoseconds)
                && Objects.equals(weeks, other.weeks);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the two consistent.
        return Objects.hash(negative, years, months, days, hours, minutes, seconds, nanoseconds,
                weeks);
    }

    /**
     * A fresh builder has no components and is positive, so build fails until at least one
     * component is set.
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    @Nonnull
    public static Builder builder(@Nonnull CdiscDuration duration) {
        // Copies every field, including nulls; the setters accept null, and the stored values are
        // already non-negative, so no check can throw here.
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
     * Each setter validates its own value at once, while the rules that span several components
     * are checked only in build, so the builder may hold an invalid combination in between.
     */
    public static final class Builder {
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

        private Builder() { }

        /** Modifies whether the duration is negative. Default: <code>false</code>. */
        @Nonnull
        public Builder setNegative(boolean negative) {
            this.negative = negative;
            return this;
        }

        /** Modifies the number of years. Default: <code>null</code>. */
        @Nonnull
        public Builder setYears(@Nullable Integer years) {
            checkNotNegative(years);

            this.years = years;
            return this;
        }

        /** Modifies the number of months. Default: <code>null</code>. */
        @Nonnull
        public Builder setMonths(@Nullable Integer months) {
            checkNotNegative(months);

            this.months = months;
            return this;
        }

        /** Modifies the number of weeks. Default: <code>null</code>. */
        @Nonnull
        public Builder setWeeks(@Nullable Integer weeks) {
            checkNotNegative(weeks);

            this.weeks = weeks;
            return this;
        }

        /** Modifies the number of days. Default: <code>null</code>. */
        @Nonnull
        public Builder setDays(@Nullable Integer days) {
            checkNotNegative(days);

            this.days = days;
            return this;
        }

        /** Modifies the number of hours. Default: <code>null</code>. */
        @Nonnull
        public Builder setHours(@Nullable Integer hours) {
            checkNotNegative(hours);

            this.hours = hours;
            return this;
        }

        /** Modifies the number of minutes. Default: <code>null</code>. */
        @Nonnull
        public Builder setMinutes(@Nullable Integer minutes) {
            checkNotNegative(minutes);

            this.minutes = minutes;
            return this;
        }

        /** Modifies the number of seconds. Default: <code>null</code>. */
        @Nonnull
        public Builder setSeconds(@Nullable Integer seconds) {
            checkNotNegative(seconds);

            this.seconds = seconds;
            return this;
        }

        /** Modifies the number of nanoseconds. Default: <code>null</code>. */
        @Nonnull
        public Builder setNanoseconds(@Nullable Integer nanoseconds) {
            checkNotNegative(nanoseconds);

            this.nanoseconds = nanoseconds;
            return this;
        }

        /** Private state verification helper. */
        private void checkNotNegative(@Nullable Integer value) {
            // Null passes this check, which lets a setter clear a component back to absent.
            if ((value != null) && (value < 0)) {
                throw new IllegalArgumentException("Individual CDISC duration components cannot be negative. Use setNegative.");
            }
        }

        /**
         * Builds a {@link CdiscDuration} for the current builder settings.
         * @throws java.lang.IllegalStateException if the builder state is invalid
         */
        @Nonnull
        public CdiscDuration build() {
            // A fractional part needs a seconds value to attach to, so nanoseconds 500000000 with
            // null seconds is rejected, while seconds 1 with nanoseconds 500000000 builds as
            // PT1.5S.
            if ((seconds == null) && (nanoseconds != null)) {
                throw new IllegalStateException("A CDISC duration cannot have nanoseconds without seconds.");
            }

            final boolean isDatePresent = (years != null) || (months != null) || (days != null);
            final boolean isTimePresent = (hours != null) || (minutes != null) || (seconds != null);
            final boolean isWeekPresent = (weeks != null);

            if (!(isDatePresent || isTimePresent || isWeekPresent)) {
                throw new IllegalStateException("At least one component is required.");
            }

            // For example P1W1D is rejected here while P1W and P1D each build.
            if ((isDatePresent || isTimePresent) && isWeekPresent) {
                throw new IllegalStateException("A week component cannot be combined with other components.");
            }

            return new CdiscDuration(this);
        }
    }
}
