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
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Represents a version number of up to four parts.
 */
@SuppressWarnings("OverlyComplexClass")
public final class Version implements Comparable<Version> {
    
    private static final String MAJOR_PART = "major";
    private static final String MINOR_PART = "minor";
    private static final String BUILD_PART = "build";
    private static final String REVISION_PART = "revision";
    
    /**
     * Major is never negative, so a signed comparison is enough for it. The other parts use
     * unsigned comparison, which makes an undefined part (-1) larger than any defined one. So 1
     * sorts after 1.5, and 1.0 sorts after 1.0.9. Version 1 and version 1.0 are not equal.
     */
    @Nonnull
    private static final Comparator<Version> BASE_COMPARATOR = Comparator.comparingLong(Version::getMajor)
                                                                         .thenComparing(Version::getMinor, Long::compareUnsigned)
                                                                         .thenComparing(Version::getBuild, Long::compareUnsigned)
                                                                         .thenComparing(Version::getRevision, Long::compareUnsigned);
    
    /**
     * A missing suffix sorts last, so 1.0 sorts after 1.0-beta. Suffixes compare as plain strings,
     * so "beta10" sorts before "beta2".
     */
    @Nonnull
    private static final Comparator<Version> COMPARATOR = BASE_COMPARATOR.thenComparing(Version::getSuffix, Comparator.nullsLast(String::compareTo));
    /**
     * equals, hashCode and compareTo all stay case-sensitive; this comparator applies only when
     * passed explicitly.
     */
    @Nonnull
    private static final Comparator<Version> CASE_INSENSITIVE_COMPARATOR = BASE_COMPARATOR.thenComparing(Version::getSuffix, Comparator.nullsLast(String::compareToIgnoreCase));
    
    /**
     * -1 marks an undefined part. The constructors leave only trailing parts undefined, so a
     * defined part never follows an undefined one.
     */
    private final long major;
    private final long minor;
    private final long build;
    private final long revision;
    @Nullable
    private final String suffix;
    
    /**
     * Initializes a new instance of the {@link Version} class with version {@code 0.0}.
     */
    public Version() {
        // Yields two defined parts, printed as "0.0" rather than "0".
        this(0, 0);
    }
    
    /**
     * Initializes a new instance of the {@link Version} class with the specified major version number.
     *
     * @param major The major version number.
     */
    public Version(@Nonnegative long major) {
        this(major, (String) null);
    }
    
    /**
     * Initializes a new instance of the {@link Version} class with the specified major version number and suffix.
     *
     * @param major  The major version number.
     * @param suffix Optional version suffix, such as {@code beta}.
     */
    public Version(@Nonnegative long major, @Nullable String suffix) {
        // Validation runs before any field is set, so a negative part fails construction.
        checkNonNegative(major, MAJOR_PART);
        
        this.major = major;
        this.minor = -1;
        this.build = -1;
        this.revision = -1;
        
        // The suffix goes through stripToNull, so a suffix that strips to null is stored as no
        // suffix and is not printed.
        this.suffix = StringSupport.stripToNull(suffix);
    }
    
    /**
     * Initializes a new instance of the {@link Version} class with the specified major and minor version numbers.
     * The build and revision version numbers are undefined.
     *
     * @param major The major version number.
     * @param minor The minor version number.
     */
    public Version(@Nonnegative long major, @Nonnegative long minor) {
        this(major, minor, (String) null);
    }
    
    /**
     * Initializes a new instance of the {@link Version} class with the specified major and minor version numbers and
     * suffix.
     *
     * @param major  The major version number.
     * @param minor  The minor version number.
     * @param suffix Optional version suffix, such as {@code beta}.
     */
    public Version(@Nonnegative long major, @Nonnegative long minor, @Nullable String suffix) {
        checkNonNegative(major, MAJOR_PART);
        checkNonNegative(minor, MINOR_PART);
        
        this.major = major;
        this.minor = minor;
        this.build = -1;
        this.revision = -1;
        
        this.suffix = StringSupport.stripToNull(suffix);
    }
    
    /**
     * Initializes a new instance of the {@link Version} class with the specified major, minor, and build version
     * numbers. The revision version number is undefined.
     *
     * @param major The major version number.
     * @param minor The minor version number.
     * @param build The build version number.
     */
    public Version(@Nonnegative long major, @Nonnegative long minor, @Nonnegative long build) {
        this(major, minor, build, (String) null);
    }
    
    /**
     * Initializes a new instance of the {@link Version} class with the specified major, minor, and build version
     * numbers and suffix.
     *
     * @param major  The major version number.
     * @param minor  The minor version number.
     * @param build  The build version number.
     * @param suffix Optional version suffix, such as {@code beta}.
     */
    public Version(@Nonnegative long major, @Nonnegative long minor, @Nonnegative long build, @Nullable String suffix) {
        checkNonNegative(major, MAJOR_PART);
        checkNonNegative(minor, MINOR_PART);
        checkNonNegative(build, BUILD_PART);
        
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = -1;
        
        this.suffix = StringSupport.stripToNull(suffix);
    }
    
    /**
     * Initializes a new instance of the {@link Version} class with the specified major, minor, build, and revision
     * version numbers.
     *
     * @param major    The major version number.
     * @param minor    The minor version number.
     * @param build    The build version number.
     * @param revision The revision version number.
     */
    public Version(@Nonnegative long major, @Nonnegative long minor, @Nonnegative long build, @Nonnegative long revision) {
        this(major, minor, build, revision, (String) null);
    }
    
    /**
     * Initializes a new instance of the {@link Version} class with the specified major, minor, build, and revision
     * version numbers and suffix.
     *
     * @param major    The major version number.
     * @param minor    The minor version number.
     * @param build    The build version number.
     * @param revision The revision version number.
     * @param suffix   Optional version suffix, such as {@code beta}.
     */
    public Version(@Nonnegative long major, @Nonnegative long minor, @Nonnegative long build, @Nonnegative long revision, @Nullable String suffix) {
        checkNonNegative(major, MAJOR_PART);
        checkNonNegative(minor, MINOR_PART);
        checkNonNegative(build, BUILD_PART);
        checkNonNegative(revision, REVISION_PART);
        
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;
        
        this.suffix = StringSupport.stripToNull(suffix);
    }
    
    private static void checkNonNegative(long part, @Nonnull String name) {
        if (part < 0) {
            throw new IllegalArgumentException("The " + name + " version cannot be negative.");
        }
    }
    
    /**
     * Gets the default comparator for {@link Version} instances.
     *
     * @return The desired comparator.
     */
    @Nonnull
    public static Comparator<Version> getComparator() {
        return COMPARATOR;
    }
    
    /**
     * Gets a case-insensitive comparator for {@link Version} instances.
     *
     * @return The desired comparator.
     */
    @Nonnull
    public static Comparator<Version> getCaseInsensitiveComparator() {
        return CASE_INSENSITIVE_COMPARATOR;
    }
    
    /**
     * Parses the specified parts of a version numbered string.
     * <p/>
     * An example of version parts is {@code 1.2.3.4-beta}. Semantic versions should be represented as follows:
     * {@code 1.2.3-alpha.1} would be represented as {@code 1.2.3-alpha.1}.
     *
     * @param version The string to parse.
     * @return The parsed version. If the version could not be parsed, this method returns null.
     */
    @Nullable
    public static Version parse(@Nullable String version) {
        return parse(version, 0);
    }
    
    /**
     * Parses the specified parts of a version numbered string.
     * <p/>
     * An example of version parts is {@code 1.2.3.4-beta}. Semantic versions should be represented as follows:
     * {@code 1.2.3-alpha.1} would be represented as {@code 1.2.3-alpha.1}.
     *
     * @param version The string to parse.
     * @param padding The minimum number of version parts; missing parts up to this number are filled with zeros.
     * @return The parsed version. If the version could not be parsed, this method returns null.
     */
    @Nullable
    public static Version parse(@Nullable String version, int padding) {
        // Checked before the empty check, so a bad padding throws even for null input.
        if ((padding < 0) || (padding > 4)) {
            throw new IllegalArgumentException("Padding must be between 0 and 4.");
        }
        
        if (StringSupport.isEmpty(version)) {
            return null;
        }
        
        // Splits at the first '-' only. "1.2.3-alpha.1" gives prefix "1.2.3" and suffix "alpha.1",
        // and "1.0-rc-2" gives suffix "rc-2".
        String[] prefixSuffix = StringSupport.splitPreserveAllTokens(version, '-', 2);
        String prefix = prefixSuffix[0];
        String suffix = (prefixSuffix.length == 2) ? prefixSuffix[1] : null;
        
        String[] parts = StringSupport.splitPreserveAllTokens(prefix, '.');
        // Parts that cannot be read as a long map to -1 and are dropped; the length check below
        // detects the drop.
        long[] partValues = Arrays.stream(parts)
                                  .mapToLong(p -> ValueConverter.getLongOrElse(p, -1L))
                                  .filter(i -> i >= 0)
                                  .toArray();
        
        // One unreadable part rejects the whole string: "1.x.3" has three parts but only two
        // values.
        if (partValues.length != parts.length) {
            return null;
        }
        
        if (partValues.length < padding) {
            // Arrays.copyOf fills the new slots with zeros, so parse("2", 3) gives 2.0.0. Padding
            // only adds parts and never truncates.
            partValues = Arrays.copyOf(partValues, padding);
        }
        
        if (partValues.length == 1) {
            return new Version(partValues[0], suffix);
        }
        
        if (partValues.length == 2) {
            return new Version(partValues[0], partValues[1], suffix);
        }
        
        if (partValues.length == 3) {
            return new Version(partValues[0], partValues[1], partValues[2], suffix);
        }
        
        if (partValues.length == 4) {
            return new Version(partValues[0], partValues[1], partValues[2], partValues[3], suffix);
        }
        
        // More than four parts, as in "1.2.3.4.5", cannot be represented.
        return null;
    }
    
    /**
     * Gets a non-negative value that contains the major version number.
     *
     * @return A value.
     */
    public long getMajor() {
        return this.major;
    }
    
    /**
     * Gets a non-negative value that contains the minor version number.
     *
     * @return A value. If the minor version is not defined, this method returns -1.
     */
    public long getMinor() {
        return this.minor;
    }
    
    /**
     * Gets a non-negative value that contains the build version number.
     *
     * @return A value. If the build version is not defined, this method returns -1.
     */
    public long getBuild() {
        return this.build;
    }
    
    /**
     * Gets a non-negative value that contains the revision version number, or {@code -1} if the revision is not
     * defined.
     *
     * @return A value. If the revision is not defined, this method returns -1.
     */
    public long getRevision() {
        return this.revision;
    }
    
    /**
     * Gets a string that contains the suffix of this {@link Version}, or null if none.
     *
     * @return A value.
     */
    @Nullable
    public String getSuffix() {
        return this.suffix;
    }
    
    /**
     * Converts the value of the current {@link Version} object to a {@link Version} that only has the major version.
     *
     * @param keepSuffix If this is set to {@code true}, the current string value of the suffix will be preserved. If
     *                   not, the suffix will be left out of the result.
     * @return The converted value.
     */
    @Nonnull
    public Version asMajor(boolean keepSuffix) {
        return new Version(this.major, keepSuffix ? this.suffix : null);
    }
    
    /**
     * Converts the value of the current {@link Version} object to a {@link Version} with major and minor versions; an
     * undefined minor version becomes zero.
     *
     * @param keepSuffix If this is set to {@code true}, the current string value of the suffix will be preserved. If
     *                   not, the suffix will be left out of the result.
     * @return The converted value.
     */
    @Nonnull
    public Version asMinor(boolean keepSuffix) {
        // Math.max turns an undefined (-1) minor into 0 and keeps a defined one.
        return new Version(this.major, Math.max(0L, this.minor), keepSuffix ? this.suffix : null);
    }
    
    /**
     * Converts the value of the current {@link Version} object to a {@link Version} with major, minor and build
     * versions; undefined parts become zero.
     *
     * @param keepSuffix If this is set to {@code true}, the current string value of the suffix will be preserved. If
     *                   not, the suffix will be left out of the result.
     * @return The converted value.
     */
    @Nonnull
    public Version asBuild(boolean keepSuffix) {
        return new Version(this.major, Math.max(0L, this.minor), Math.max(0L, this.build), keepSuffix ? this.suffix : null);
    }
    
    /**
     * Converts the value of the current {@link Version} object to a {@link Version} with all four parts; undefined
     * parts become zero.
     *
     * @param keepSuffix If this is set to {@code true}, the current string value of the suffix will be preserved. If
     *                   not, the suffix will be left out of the result.
     * @return The converted value.
     */
    @Nonnull
    @SuppressWarnings("TypeMayBeWeakened")
    public Version asRevision(boolean keepSuffix) {
        return new Version(this.major, Math.max(0L, this.minor), Math.max(0L, this.build), Math.max(0L, this.revision), keepSuffix ? this.suffix : null);
    }
    
    @Nonnull
    @Override
    public String toString() {
        // Undefined parts are skipped. Since they only trail, the result never has gaps, and
        // "1.2-beta" prints back as "1.2-beta".
        String result = LongStream.of(this.major, this.minor, this.build, this.revision)
                                  .filter(i -> i >= 0)
                                  .mapToObj(Long::toString)
                                  .collect(Collectors.joining("."));
        if (this.suffix != null) {
            result += "-" + this.suffix;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        
        Version version = (Version) o;
        // Equality is defined by compareTo, which keeps it consistent with the natural order.
        return (compareTo(version) == 0);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same fields that COMPARATOR compares, so equal versions also hash equally.
        // Both must change together.
        return Objects.hash(this.major, this.minor, this.build, this.revision, this.suffix);
    }
    
    @Override
    public int compareTo(@Nonnull Version other) {
        // Uses the case-sensitive comparator.
        return COMPARATOR.compare(this, other);
    }
    
}
