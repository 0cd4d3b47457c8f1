package net.sollatro.drawsome.terminologies.whodd.b3.models;

import java.time.Year;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A compound object representing a year and a quarter.
 */
public final class YearQuarter {

    /** The year component */
    @Nonnull
    private final Year year;
    /** The quarter component */
    @Nonnull
    private final Quarter quarter;

    /**
     * Constructs a new, immutable instance.
     *
     * @param year
     *     Instance field
     * @param quarter
     *     Instance field
     *
     * @throws NullPointerException
     *     in the event that any of {@code year} or {@code quarter} is {@code null}
     */
    public YearQuarter(@Nonnull Year year, @Nonnull Quarter quarter) {
        // Null is rejected here, so equals, hashCode and toString can use both fields without null
        // checks. Every instance holds a non-null year and quarter.
        Objects.requireNonNull(year);
        Objects.requireNonNull(quarter);

        this.year = year;
        this.quarter = quarter;
    }

    /**
     * Returns the year component.
     *
     * @return Instance field
     */
    @Nonnull
    public Year getYear() {
        return year;
    }

    /**
     * Returns the quarter component.
     *
     * @return Instance field
     */
    @Nonnull
    public Quarter getQuarter() {
        return quarter;
    }

    /**
     * Returns whether another object is equivalent to this object.
     *
     * @param o
     *     Object to compare
     *
     * @return {@code true} if {@code o} is equivalent to this object; {@code false} otherwise
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        YearQuarter that = (YearQuarter)o;
        // The quarter is compared with == because each enum constant has a single instance.
        return year.equals(that.year) && quarter == that.quarter;
    }

    /**
     * Returns the hash code of this year-quarter.
     *
     * @return Instance hash code
     */
    @Override
    public int hashCode() {
        // This hashes the same two fields that equals compares, so equal values hash alike.
        return Objects.hash(year, quarter);
    }

    /**
     * Returns a string representation of this year-quarter.
     *
     * @return Instance string representation
     */
    @Override
    @Nonnull
    public String toString() {
        // The year prints as its number and the quarter as its constant name. For example, the
        // code "363" prints as "2036 Q3".
        return year + " " + quarter;
    }

}
