package net.sollatro.drawsome.cdisc.resolution;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.metadata.StandardType;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link DomainResolver} implementation that utilizes simple mapping based on the dataset name.
 */
public final class HardCodedDomainResolver implements DomainResolver {
    /**
     * When false, every dataset name resolves to itself.
     */
    private final boolean supportsSplitDatasets;

    private HardCodedDomainResolver(boolean supportsSplitDatasets) {
        this.supportsSplitDatasets = supportsSplitDatasets;
    }

    /**
     * Constructs an instance without split dataset support.
     *
     * @return The resolver instance.
     */
    @Nonnull
    public static HardCodedDomainResolver newInstance() {
        return new HardCodedDomainResolver(false);
    }

    /**
     * Constructs an instance based on the given {@code standardType} specifying whether the standard supports
     * CDISC suggested split datasets.
     *
     * @param standardType The standard for this instance.
     * @return The resolver instance.
     */
    @Nonnull
    public static HardCodedDomainResolver newInstance(@Nonnull StandardType standardType) {
        return new HardCodedDomainResolver(standardType.supportsSplitDatasets());
    }

    @Override
    @Nonnull
    public ResolvedDomain resolve(@Nonnull DatasetContext context) {
        // A null context fails here, before any name handling.
        Objects.requireNonNull(context);

        // Determine if split and construct the domain name, if needed
        String prefix = getPrefix(context.getDatasetName());

        // Hard-coded resolution has no prototype and is never a fallback.
        return ResolvedDomain.newInstance(context.getDatasetName(), prefix);
    }

    /**
     * Gets the domain name for the dataset name, dropping a split dataset suffix when split datasets are
     * supported.
     *
     * @param name The name of the dataset.
     * @return The prefix.
     */
    @Nonnull
    private String getPrefix(@Nonnull String name) {
        // Drop out of choosing the domain name
        if (!supportsSplitDatasets) {
            return name;
        }
        // Determine anything needed prior to the domain name
        int padding = 0;

        // "AP" is checked first, so its two-character padding applies even if later characters
        // would match another prefix.
        if (name.startsWith("AP")) {
            padding = 2;
        } else if (StringUtils.startsWithAny(name, "SUPP", "SQ")) {
            padding = 4;
        }

        // Split datasets add one or two characters after the two-character domain name.
        int size = name.length();
        // Only names of 3 or 4 characters past the padding are trimmed to the two characters after
        // it. For example, LBCH becomes LB and SUPPLBCH becomes SUPPLB, while LB or LBCHEM stay
        // whole.
        if (size == (3 + padding) || size == (4 + padding)) {
            name = name.substring(0, 2 + padding);
        }

        return name;
    }
}
