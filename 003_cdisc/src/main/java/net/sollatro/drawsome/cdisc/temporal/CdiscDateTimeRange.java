package net.sollatro.drawsome.cdisc.temporal;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.DataType;

/**
 * An ISO 8601 time interval defined by a start and end date/time. This interval may also include a
 * numeric repetition qualifier. Results of certain CDISC domains (e.g. microbiology susceptibility)
 * may include this format.
 */
public final class CdiscDateTimeRange extends CdiscInterval {
    /** The inclusive end of the date/time range. */
    @Nonnull
    private final CdiscDateTime end;

    /**
     * The constructor is private, so no other class can create an instance without going through
     * betweenInclusive, which checks both ends and the repeat count.
     */
    private CdiscDateTimeRange(@Nullable Integer repeatCount, @Nonnull CdiscDateTime start,
            @Nonnull CdiscDateTime end)
    {
        super(repeatCount, start);

        this.end = end;
    }

    /**
     * Attempts to parse a string as a {@link CdiscDateTimeRange}. Returns null if the string cannot
     * be parsed.
     */
    @Nullable
    public static CdiscDateTimeRange parse(@Nullable String text) {
        final CdiscInterval interval = CdiscInterval.parse(text);
        // This also returns null for text that parses as a start/duration interval, not only for
        // text that fails to parse.
        return (interval instanceof CdiscDateTimeRange) ? ((CdiscDateTimeRange) interval) : null;
    }

    /**
     * Creates an interval from a start date/time and an end date/time.
     *
     * @throws IllegalArgumentException if the start or end is an incomplete date/time
     */
    @Nonnull
    public static CdiscDateTimeRange betweenInclusive(@Nonnull CdiscDateTime start,
            @Nonnull CdiscDateTime end)
    {
        return betweenInclusive(start, end, null);
    }

    /**
     * Creates an interval from a start date/time and an end date/time.
     *
     * @param repeatCount the optional repetition count or repeating status. May be null to omit
     *            this qualifier.
     * @return the interval
     * @throws IllegalArgumentException if the start or end is an incomplete date/time or the
     *             repetition count is less than -1
     */
    @Nonnull
    public static CdiscDateTimeRange betweenInclusive(@Nonnull CdiscDateTime start,
            @Nonnull CdiscDateTime end, @Nullable Integer repeatCount)
    {
        Objects.requireNonNull(start);
        Objects.requireNonNull(end);

        // Both ends are checked, so an incomplete value on either side is rejected.
        if ((start.getDataType() == DataType.INCOMPLETE_DATE_TIME)
                || (end.getDataType() == DataType.INCOMPLETE_DATE_TIME))
        {
            throw new IllegalArgumentException("CDISC intervals do not support incomplete date/times.");
        }

        // Null skips this check. Any value from -1 upward is accepted, and anything lower throws.
        if (repeatCount != null && (repeatCount < -1)) {
            throw new IllegalArgumentException("The repetition count cannot be less than -1.");
        }

        return new CdiscDateTimeRange(repeatCount, start, end);
    }

    /** The inclusive end of the date/time range. */
    @Nonnull
    public CdiscDateTime getEnd() {
        return end;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        // Matching exact classes keeps a start/duration interval from ever equalling a range.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        CdiscDateTimeRange that = (CdiscDateTimeRange) o;
        // Only repeatCount can be null. The factory guarantees start and end are non-null.
        return Objects.equals(repeatCount, that.repeatCount) && start.equals(that.start)
                && end.equals(that.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repeatCount, start, end);
    }

    @Override
    protected void onToString(@Nonnull StringBuilder builder) {
        // This writes the start, a slash and then the end. The end is inclusive, but nothing in
        // the text marks it as such.
        builder.append(start);
        builder.append('/');
        builder.append(end);
    }
}
