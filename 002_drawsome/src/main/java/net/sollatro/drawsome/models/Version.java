/*
 * Models a dotted version number of one to four non-negative parts plus an optional text suffix,
 * such as 1.2.3-beta. Constructors validate the given parts and mark unused trailing parts with
 * -1, and parse, toString, the asX converters and the comparators all read that marker: toString
 * omits those parts, the converters turn them into 0, and comparisons order them by unsigned
 * value. Instances are immutable, and equals agrees with the case-sensitive compareTo.
 */
package net.sollatro.drawsome.models;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ValueConverter;

import org.apache.commons.lang3.StringUtils;

public final class Version implements Comparable<Version>
{
    private static final String MAJOR_PART = "major";
    private static final String MINOR_PART = "minor";
    private static final String BUILD_PART = "build";
    private static final String REVISION_PART = "revision";

    /**
     * Major is compared as a signed long and the other parts as unsigned, so an unset part (-1)
     * ranks as the largest value: 1 sorts after 1.5, and 1.5 sorts after 1.5.9.
     */
    @Nonnull
    private static final Comparator<Version> BASE_COMPARATOR =
        Comparator.comparingLong(Version::getMajor)
            .thenComparing(Version::getMinor, Long::compareUnsigned)
            .thenComparing(Version::getBuild, Long::compareUnsigned)
            .thenComparing(Version::getRevision, Long::compareUnsigned);

    /**
     * nullsLast puts a version with no suffix after one with the same numbers and a suffix, so
     * 1.0-beta sorts before 1.0.
     */
    @Nonnull
    private static final Comparator<Version> COMPARATOR =
        BASE_COMPARATOR.thenComparing(Version::getSuffix, Comparator.nullsLast(String::compareTo));

    @Nonnull
    private static final Comparator<Version> CASE_INSENSITIVE_COMPARATOR =
        BASE_COMPARATOR.thenComparing(Version::getSuffix, Comparator.nullsLast(String::compareToIgnoreCase));

    /**
     * Unset parts hold -1, and each constructor sets a leading run of parts and marks all later
     * parts -1, so set parts always form a prefix.
     */
    private final long major;
    private final long minor;
    private final long build;
    private final long revision;

    /**
     * Null rather than blank, because every constructor trims the suffix and stores null when
     * nothing remains.
     */
    @Nullable
    private final String suffix;

    public Version()
    {
        // Produces 0.0, with minor set and build and revision unset.
        this(0L, 0L);
    }

    public Version(final long major)
    {
        this(major, (String)null);
    }

    public Version(@Nonnegative final long major,
                   @Nullable final String suffix)
    {
        checkNonNegative(major, MAJOR_PART);

        this.major = major;
        minor = -1L;
        build = -1L;
        revision = -1L;

        this.suffix = StringUtils.trimToNull(suffix);
    }

    public Version(@Nonnegative final long major,
                   @Nonnegative final long minor)
    {
        this(major, minor, null);
    }

    public Version(@Nonnegative final long major,
                   @Nonnegative final long minor,
                   @Nullable final String suffix)
    {
        checkNonNegative(major, MAJOR_PART);
        checkNonNegative(minor, MINOR_PART);

        this.major = major;
        this.minor = minor;
        build = -1L;
        revision = -1L;

        this.suffix = StringUtils.trimToNull(suffix);
    }

    public Version(@Nonnegative final long major,
                   @Nonnegative final long minor,
                   @Nonnegative final long build)
    {
        this(major, minor, build, null);
    }

    public Version(@Nonnegative final long major,
                   @Nonnegative final long minor,
                   @Nonnegative final long build,
                   @Nullable final String suffix)
    {
        checkNonNegative(major, MAJOR_PART);
        checkNonNegative(minor, MINOR_PART);
        checkNonNegative(build, BUILD_PART);

        this.major = major;
        this.minor = minor;
        this.build = build;
        revision = -1L;

        this.suffix = StringUtils.trimToNull(suffix);
    }

    public Version(@Nonnegative final long major,
                   @Nonnegative final long minor,
                   @Nonnegative final long build,
                   @Nonnegative final long revision)
    {
        this(major, minor, build, revision, null);
    }

    public Version(@Nonnegative final long major,
                   @Nonnegative final long minor,
                   @Nonnegative final long build,
                   @Nonnegative final long revision,
                   @Nullable final String suffix)
    {
        checkNonNegative(major, MAJOR_PART);
        checkNonNegative(minor, MINOR_PART);
        checkNonNegative(build, BUILD_PART);
        checkNonNegative(revision, REVISION_PART);

        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;

        this.suffix = StringUtils.trimToNull(suffix);
    }

    /**
     * Rejects negative input with IllegalArgumentException, which keeps -1 free to mean an unset
     * part.
     */
    private static void checkNonNegative(final long part, @Nonnull final String name)
    {
        if (part < 0L)
            throw new IllegalArgumentException(String.format("The %s version cannot be negative.", name));
    }

    @Nonnull
    public static Comparator<Version> getComparator()
    {
        return COMPARATOR;
    }

    @Nonnull
    public static Comparator<Version> getCaseInsensitiveComparator()
    {
        return CASE_INSENSITIVE_COMPARATOR;
    }

    @Nullable
    public static Version parse(@Nullable final String version)
    {
        return parse(version, 0);
    }

    @Nullable
    public static Version parse(@Nullable final String version, final int padding)
    {
        // Padding is the minimum part count and missing parts are filled with 0, so parse("2", 3)
        // yields 2.0.0, while longer input is never trimmed.
        if ((padding < 0) || (padding > 4))
            throw new IllegalArgumentException("Padding must be between 0 and 4.");

        if (StringUtils.isEmpty(version))
            return null;

        // Only the first hyphen splits, so 1.0-rc-2 gets the suffix rc-2; a trailing hyphen leaves
        // an empty suffix that the constructor turns into null.
        final String[] prefixSuffix = StringUtils.splitPreserveAllTokens(version, "-", 2);
        final String prefix = prefixSuffix[0];
        final String suffix = (prefixSuffix.length == 2) ? prefixSuffix[1] : null;

        final String[] parts = StringUtils.splitPreserveAllTokens(prefix, '.');

        // Any part converted to a negative value, including the -1 fallback, is dropped, and the
        // length check below then rejects the whole string; the split keeps empty tokens, so 1..2
        // is checked as three parts rather than read as 1.2.
        long[] partValues = Arrays.stream(parts)
            .mapToLong(p -> ValueConverter.getLongOrElse(p, -1L))
            .filter(i -> i >= 0L)
            .toArray();

        if (partValues.length != parts.length)
            return null;

        if ((partValues.length < padding))
            partValues = Arrays.copyOf(partValues, padding);

        if (partValues.length == 1)
            return new Version(partValues[0], suffix);

        if (partValues.length == 2)
            return new Version(partValues[0], partValues[1], suffix);

        if (partValues.length == 3)
            return new Version(partValues[0], partValues[1], partValues[2], suffix);

        if (partValues.length == 4)
            return new Version(partValues[0], partValues[1], partValues[2], partValues[3], suffix);

        // More than four parts yields null.
        return null;
    }

    public long getMajor()
    {
        return major;
    }

    public long getMinor()
    {
        return minor;
    }

    public long getBuild()
    {
        return build;
    }

    public long getRevision()
    {
        return revision;
    }

    @Nullable
    public String getSuffix()
    {
        return suffix;
    }

    @Nonnull
    public Version asMajor(final boolean keepSuffix)
    {
        // Drops minor, build and revision, so 1.2.3-rc becomes 1-rc when keepSuffix is true.
        return new Version(major, keepSuffix ? suffix : null);
    }

    @Nonnull
    public Version asMinor(final boolean keepSuffix)
    {
        // Math.max turns an unset part into 0, so new Version(3).asMinor(false) gives 3.0, while
        // parts already set are copied.
        return new Version(major, Math.max(0L, minor), keepSuffix ? suffix : null);
    }

    @Nonnull
    public Version asBuild(final boolean keepSuffix)
    {
        return new Version(major, Math.max(0L, minor), Math.max(0L, build), keepSuffix ? suffix : null);
    }

    @Nonnull
    public Version asRevision(final boolean keepSuffix)
    {
        return new Version(major, Math.max(0L, minor), Math.max(0L, build), Math.max(0L, revision),
                           keepSuffix ? suffix : null);
    }

    @Override
    @Nonnull
    public String toString()
    {
        // Negative parts are the unset ones, so only given parts are joined: new Version(1, 2,
        // "rc") prints 1.2-rc.
        String result = LongStream.of(major, minor, build, revision)
            .filter(i -> i >= 0L)
            .mapToObj(Long::toString)
            .collect(Collectors.joining("."));

        if (suffix != null)
            result += ("-" + suffix);

        return result;
    }

    @Override
    public boolean equals(@Nullable final Object o)
    {
        if (this == o)
            return true;

        if ((o == null) || (getClass() != o.getClass()))
            return false;

        final Version version = (Version)o;

        // Equality follows the case-sensitive comparator, which compares the same five fields that
        // hashCode hashes.
        return compareTo(version) == 0;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(major, minor, build, revision, suffix);
    }

    @Override
    public int compareTo(@Nonnull final Version other)
    {
        return COMPARATOR.compare(this, other);
    }
}
