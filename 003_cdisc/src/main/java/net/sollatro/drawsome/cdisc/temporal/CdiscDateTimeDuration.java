package net.sollatro.drawsome.cdisc.temporal;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.DataType;

/**
 * An ISO 8601 time interval defined by a start date/time followed by a duration. This interval may
 * also include a numeric repetition qualifier. Results of certain CDISC domains (e.g. microbiology
 * susceptibility) may include this format.
 */
public final class CdiscDateTimeDuration extends CdiscInterval {
    /** The duration component. */
    @Nonnull
    private final CdiscDuration duration;

    /**
     * The constructor is private, so no other class can create an instance without going through
     * from, which checks the start and the repeat count.
     */
    private CdiscDateTimeDuration(@Nullable Integer repeatCount, @Nonnull CdiscDateTime start,
            @Nonnull CdiscDuration duration)
    {
        super(repeatCount, start);

        this.duration = duration;
    }

    /**
     * Attempts to parse a string as a {@link CdiscDateTimeDuration}. Returns null if the string
     * cannot be parsed.
     */
    @Nullable
    public static CdiscDateTimeDuration parse(@Nullable String text) {
        final CdiscInterval interval = CdiscInterval.parse(text);
        // This also returns null for text that parses as another kind of interval, such as a
        // start/end range, not only for text that fails to parse.
        return (interval instanceof CdiscDateTimeDuration) ? ((CdiscDateTimeDuration) interval)
                : null;
    }

    /**
     * Creates an interval from a start date/time and a duration.
     *
     * @param duration the duration
     * @return the interval
     */
    @Nonnull
    public static CdiscDateTimeDuration from(@Nonnull CdiscDateTime start,
            @Nonnull CdiscDuration duration)
    {
        // Passing a null repeat count leaves the repetition qualifier out entirely.
        return from(start, duration, null);
    }

    /**
     * Creates an interval from a start date/time and a duration.
     *
     * @param duration the duration
     * @param repeatCount the optional repetition count or repeating status. May be null to omit
     *            this qualifier.
     * @return the interval
     * @throws IllegalArgumentException if the start is an incomplete date/time or the repetition
     *             count is less than -1
     */
    @Nonnull
    public static CdiscDateTimeDuration from(@Nonnull CdiscDateTime start,
            @Nonnull CdiscDuration duration, @Nullable Integer repeatCount)
    {
        Objects.requireNonNull(start);
        Objects.requireNonNull(duration);

        if (start.getDataType() == DataType.INCOMPLETE_DATE_TIME) {
            throw new IllegalArgumentException(
                    "CDISC durations do not support incomplete date/times.");
        }

        // Null skips this check. Any value from -1 upward is accepted, so -1 stands beside the
        // ordinary counts of zero or more.
        if (repeatCount != null && (repeatCount < -1)) {
            throw new IllegalArgumentException("The repetition count cannot be less than -1.");
        }

        return new CdiscDateTimeDuration(repeatCount, start, duration);
    }

    /** The duration component. */
    @Nonnull
    public CdiscDuration getDuration() {
        return duration;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        // Matching exact classes keeps a range with the same start and repeat count from ever
        // equalling this type.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        CdiscDateTimeDuration that = (CdiscDateTimeDuration) o;
        // Only repeatCount can be null, so it alone needs Objects.equals. The factory guarantees
        // start and duration are non-null.
        return Objects.equals(repeatCount, that.repeatCount) && start.equals(that.start)
                && duration.equals(that.duration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repeatCount, start, duration);
    }

    @Override
    protected void onToString(@Nonnull StringBuilder builder) {
        // This writes the start, a slash and then the duration, for example "<start>/P1D".
        builder.append(start);
        builder.append('/');
        builder.append(duration);
    }
}
