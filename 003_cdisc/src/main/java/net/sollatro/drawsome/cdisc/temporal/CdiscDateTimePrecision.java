package net.sollatro.drawsome.cdisc.temporal;

import java.util.Objects;

import javax.annotation.Nonnull;

/** Identifies the precision of a date or time. */
public enum CdiscDateTimePrecision {
    /**
     * Constants run from coarsest to finest. lowest and highest compare by declaration order, not
     * componentIndex, so reordering these constants changes their results.
     */
    NONE(-1),
    YEAR(0),
    MONTH(1),
    DAY(2),
    HOUR(3),
    MINUTE(4),
    SECOND(5),
    NANOSECOND(6);

    private final int componentIndex;

    CdiscDateTimePrecision(int componentIndex) {
        this.componentIndex = componentIndex;
    }

    /**
     * Gets the component index using general purpose ISO 8601 date/time indices. Year is zero-based
     * and nanosecond is six-base.
     */
    int getComponentIndex() {
        return this.componentIndex;
    }

    /**
     * Returns the lowest precision from the two given values.
     *
     * @param left the left precision
     * @param right the right precision
     * @return the lowest precision
     * @throws NullPointerException if either parameter is null
     */
    @Nonnull
    public static CdiscDateTimePrecision lowest(@Nonnull CdiscDateTimePrecision left,
            @Nonnull CdiscDateTimePrecision right)
    {
        Objects.requireNonNull(left);
        Objects.requireNonNull(right);

        // On a tie the left value is returned. lowest(DAY, HOUR) gives DAY, and highest(DAY, HOUR)
        // gives HOUR.
        if (left.compareTo(right) <= 0) {
            return left;
        } else {
            return right;
        }
    }

    /**
     * Returns the highest precision from the two given values.
     *
     * @param left the left precision
     * @param right the right precision
     * @return the highest precision
     * @throws NullPointerException if either parameter is null
     */
    @Nonnull
    public static CdiscDateTimePrecision highest(@Nonnull CdiscDateTimePrecision left,
            @Nonnull CdiscDateTimePrecision right)
    {
        Objects.requireNonNull(left);
        Objects.requireNonNull(right);

        if (left.compareTo(right) >= 0) {
            return left;
        } else {
            return right;
        }
    }
}
