package net.sollatro.drawsome.cdisc.resolution;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a domain that has been resolved from a dataset.
 */
public final class ResolvedDomain {
    @Nonnull
    private final String datasetName;
    @Nonnull
    private final String domainName;
    @Nullable
    private final String prototypeName;
    private final boolean fallback;

    /**
     * Instances are created only through newInstance. Values are stored as given, without null
     * checks.
     */
    private ResolvedDomain(@Nonnull String datasetName,
                           @Nonnull String domainName,
                           @Nullable String prototypeName,
                           boolean isFallback) {
        this.datasetName = datasetName;
        this.domainName = domainName;
        this.prototypeName = prototypeName;
        this.fallback = isFallback;
    }

    /**
     * Constructs an instance.
     *
     * @param datasetName The name of the dataset.
     * @param domainName  The name of the resolved domain.
     * @return The instance.
     */
    @Nonnull
    public static ResolvedDomain newInstance(@Nonnull String datasetName, @Nonnull String domainName) {
        // Suits static domains: the prototype name is null and the fallback flag is false.
        return newInstance(datasetName, domainName, null, false);
    }

    /**
     * Constructs an instance.
     *
     * @param datasetName   The name of the dataset.
     * @param domainName    The name of the resolved domain.
     * @param prototypeName The name of the prototype used for the resolution, if applicable. This may be
     *                      {@code null}.
     * @param isFallback    Whether the prototype used was designated as a fallback.
     * @return The instance.
     */
    @Nonnull
    public static ResolvedDomain newInstance(@Nonnull String datasetName,
                                             @Nonnull String domainName,
                                             @Nullable String prototypeName,
                                             boolean isFallback) {
        // The fallback flag is stored independently of prototypeName, so callers should set it
        // only alongside a prototype.
        return new ResolvedDomain(datasetName, domainName, prototypeName, isFallback);
    }

    /**
     * Gets the name of the dataset that was resolved.
     *
     * @return The name of the dataset.
     */
    @Nonnull
    public String getDatasetName() {
        return datasetName;
    }

    /**
     * Gets the name of the resolved domain.
     *
     * @return The name of the domain.
     */
    @Nonnull
    public String getDomainName() {
        return domainName;
    }

    /**
     * Gets the name of the domain prototype, if one was used for the resolution. Otherwise, it will be
     * {@code null}.
     *
     * @return The name of the domain prototype that dictated the resolution. Otherwise, {@code null} for static
     * domains.
     */
    @Nullable
    public String getPrototypeName() {
        // This is null for static domains and for results from the hard-coded resolver.
        return prototypeName;
    }

    /**
     * Gets whether the domain prototype was designated as a fallback.
     *
     * @return Whether fallback was toggled on in a domain prototype.
     */
    public boolean isFallback() {
        // This is always false when the two-argument factory was used.
        return fallback;
    }
}
