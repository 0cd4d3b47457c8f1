package net.sollatro.drawsome.cdisc.temporal;

import java.util.NoSuchElementException;
import java.util.OptionalInt;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.DataType;

/**
 * An abstract interval of the CDISC representation.
 */
public abstract class CdiscInterval {
    /**
     * A special repetition count indicating that the interval is repeated indefinitely.
     */
    protected static final int REPEATED_INDEFINITELY = -1;

    /**
     * The number of repetitions, or null if the interval does not repeat.
     */
    @Nullable
    protected final Integer repeatCount;

    /**
     * The start of the interval.
     */
    @Nonnull
    protected final CdiscDateTime start;

    /**
     * Creates an interval with given settings.
     *
     * @param repeatCount If not null, indicates how many times the interval will be repeated. Can be -1 (repeated
     *                    indefinitely) or non-negative.
     * @param start       The start of the interval.
     */
    protected CdiscInterval(
        @Nullable
            Integer repeatCount,
        @Nonnull
            CdiscDateTime start
    ) {
        // No range check happens here. parse only passes null, -1 or a non-negative count, and
        // subclasses must keep to the same range.
        this.repeatCount = repeatCount;
        this.start = start;
    }

    /**
     * Parses a textual representation of an interval of any type.
     *
     * @param value The representation to parse.
     * @return The parsed representation, or null if it can't be parsed.
     */
    @SuppressWarnings("OverlyComplexMethod")
    @Nullable
    public static CdiscInterval parse(
        @Nullable
            String value
    ) {
        if (value == null) {
            return null;
        }

        // The first '/' separates either the repeat prefix from the rest or the start from the
        // end.
        var split = value.indexOf('/');
        if (split < 0) {
            // There must at least be a single split in the interval
            return null;
        }

        var repeatCount = (Integer)null;
        var intervalStart = 0;
        // The text between "R" and the first '/' is the count. For example, "R3/a/b" gives 3, and
        // "R/a/b" counts as repeated indefinitely. The check is case-sensitive.
        if (value.startsWith("R")) {
            // Check if the interval is repeated
            var repeatCountText = value.substring(1, split);
            if (!repeatCountText.isEmpty()) {
                // Only parse if the value is not empty. Otherwise assume REPEATED_INDEFINITELY.
                try {
                    // parseInt accepts a sign, so "R-1/..." has the same meaning as "R/..." and
                    // "R+2/..." gives 2.
                    var repeatCountParsed = Integer.parseInt(repeatCountText);
                    if (repeatCountParsed < REPEATED_INDEFINITELY) {
                        // -1 or more is required
                        return null;
                    } else {
                        repeatCount = repeatCountParsed;
                    }
                } catch (NumberFormatException ignored) {
                    // It's not valid to not have a number
                    return null;
                }
            } else {
                repeatCount = REPEATED_INDEFINITELY;
            }


            // For "R3/a/b", the first split is at 2, so intervalStart is 3 and the next '/' is
            // found at 4, giving start "a" and end "b".
            intervalStart = split + 1;
            split = value.indexOf('/', intervalStart);
            if (split < 0) {
                // If the interval is repeated, there will be at least 2 splits
                return null;
            }
        }

        // Any further '/' remains part of the end text.
        var start = value.substring(intervalStart, split);
        var end = value.substring(split + 1);

        // The start is tried as a date/time first, so the duration-first form is only reached when
        // this fails. Three forms are accepted: date/time to date/time, date/time to duration, and
        // duration to date/time.
        var startDateTime = CdiscDateTime.parse(start);
        if (startDateTime != null) {
            // Incomplete date/times are rejected on either side of the interval.
            if (startDateTime.getDataType() == DataType.INCOMPLETE_DATE_TIME) {
                // Partial and full date/times only
                return null;
            }

            var endDateTime = CdiscDateTime.parse(end);
            if (endDateTime != null) {
                if (endDateTime.getDataType() == DataType.INCOMPLETE_DATE_TIME) {
                    // Partial and full date/times only
                    return null;
                }

                // It's a range between date/times
                return CdiscDateTimeRange.betweenInclusive(startDateTime, endDateTime, repeatCount);
            } else {
                var endDuration = CdiscDuration.parse(end);
                if (endDuration != null) {
                    return CdiscDateTimeDuration.from(startDateTime, endDuration, repeatCount);
                }

                // The start has already been accepted as a date/time, so there is no fallback to
                // reading it as a duration.
                return null;
            }
        }

        // If the start can't be parsed as date/time, try to parse it as a duration
        var startDuration = CdiscDuration.parse(start);
        if (startDuration != null) {
            var endDateTime = CdiscDateTime.parse(end);
            if (endDateTime != null) {
                if (endDateTime.getDataType() == DataType.INCOMPLETE_DATE_TIME) {
                    // Partial and full date/times only
                    return null;
                }

                // The end date/time goes into the same argument slot that the start takes in the
                // date/time-then-duration form.
                return CdiscDateTimeDuration.from(endDateTime, startDuration, repeatCount);
            }
        }

        // Reached for duration/duration, for an unparseable start, or for an end that cannot
        // follow a duration start.
        return null;
    }

    /**
     * Indicates if the interval repeats.
     *
     * @return true if a repetition was specified (including {@link #REPEATED_INDEFINITELY}).
     */
    public boolean isRepeating() {
        return repeatCount != null;
    }

    /**
     * Indicates if the interval specification represents an interval repeated indefinitely.
     *
     * @return true if the interval repeats indefinitely.
     */
    public boolean isRepeatedIndefinitely() {
        // The null check must come first, because comparing a null Integer would fail on unboxing.
        return repeatCount != null && repeatCount == REPEATED_INDEFINITELY;
    }

    /**
     * Returns the number of times the interval is repeated.
     *
     * @return The number of times the interval is repeated.
     * @throws NoSuchElementException If the interval is not repeated at all, or if it is repeated indefinitely.
     */
    public int getRepeatCount() {
        if (repeatCount == null) {
            throw new NoSuchElementException("No repetition was specified.");
        } else if (repeatCount == REPEATED_INDEFINITELY) {
            throw new NoSuchElementException("The interval is repeated indefinitely.");
        } else {
            return repeatCount;
        }
    }

    /**
     * If specified, returns the number of times the interval is repeated. Otherwise, or if the interval repeats
     * indefinitely, returns the default value.
     *
     * @param other The value to return if the interval does not repeat, or repeats indefinitely.
     * @return The number of times the interval is repeated, or the default value.
     */
    public int getRepeatCountOrElse(
        int other
    ) {
        // A count of 0 is returned as is and does not fall back to the default.
        if (repeatCount == null) {
            return other;
        } else if (repeatCount == REPEATED_INDEFINITELY) {
            return other;
        } else {
            return repeatCount;
        }
    }

    /**
     * If specified, returns the number of times the interval is repeated. Otherwise, or if the interval repeats
     * indefinitely, returns empty.
     *
     * @return The number of times the interval is repeated, or empty.
     */
    @Nonnull
    public OptionalInt tryGetRepeatCount() {
        if (repeatCount == null) {
            return OptionalInt.empty();
        } else if (repeatCount == REPEATED_INDEFINITELY) {
            return OptionalInt.empty();
        } else {
            return OptionalInt.of(repeatCount);
        }
    }

    /**
     * Returns the start date/time of the interval.
     *
     * @return The start of the interval.
     */
    @Nonnull
    public CdiscDateTime getStart() {
        return start;
    }

    /**
     * Converts the interval into a textual representation.
     *
     * @return The textual representation of the interval.
     */
    @Override
    @Nonnull
    public String toString() {
        var builder = new StringBuilder();
        // Indefinite repetition is written as "R-1/", not "R/". parse reads both forms back as the
        // same value.
        if (repeatCount != null) {
            builder.append('R');
            builder.append(repeatCount);
            builder.append('/');
        }

        // Subclasses append only the part after the repeat prefix.
        onToString(builder);
        return builder.toString();
    }

    /**
     * Converts the interval-specific part of the representation.
     *
     * @param builder The builder to which the text needs to be written.
     */
    protected abstract void onToString(
        @Nonnull
            StringBuilder builder
    );
}
