package net.sollatro.drawsome.terminologies.whodd.b3.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Represents the version of a collection of WHODD files.
 */
public final class Version {

    /** The long WHODD version string */
    @Nullable
    private String longVersion;
    /** The short WHODD version string */
    @Nullable
    private String shortVersion;

    /**
     * Returns the long version string.
     *
     * @return Instance field or {@code null} if it has not been initialized
     */
    @Nullable
    public String getLongVersion() {
        return longVersion;
    }

    /**
     * Sets the long version string.
     *
     * @param longVersion
     *     Field value
     */
    public void setLongVersion(@Nullable String longVersion) {
        this.longVersion = longVersion;
    }

    /**
     * Returns the short version string.
     *
     * @return Instance field or {@code null} if it has not been initialized
     */
    @Nullable
    public String getShortVersion() {
        return shortVersion;
    }

    /**
     * Sets the short version string.
     *
     * @param shortVersion
     *     Field value
     */
    public void setShortVersion(@Nullable String shortVersion) {
        this.shortVersion = shortVersion;
    }

    /**
     * Returns a String representation of the long version string. In the event that the long version string is {@code
     * null}, the short version string is returned.
     *
     * @return Instance string representation
     */
    @Override
    @Nonnull
    public String toString() {
        // The short version is used only when the long version is null. An empty long version is
        // returned as it is.
        return ObjectUtils.getIfNull(getLongVersion(), getShortVersion());
    }

}
