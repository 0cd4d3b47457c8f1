/*
 * Picks a fixed alternate dataset resolver from a standard's purpose: tabulation standards get DM,
 * analysis standards get ADSL, and anything else, including a missing primary standard or purpose,
 * gets an empty list. Each newInstance overload narrows its input and delegates to the
 * StandardType overload. The three resolvers are shared singletons, so every caller receives the
 * same instance for a given purpose.
 */
package net.sollatro.drawsome.cdisc.conditions.evaluation;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.metadata.DefineMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardType;

public final class HardCodedAlternateDatasetResolver {

    @Nonnull
    private static final AlternateDatasetResolver NONE = new NoopDatasetResolver();

    @Nonnull
    private static final AlternateDatasetResolver TABULATION = new TabulationDatasetResolver();

    @Nonnull
    private static final AlternateDatasetResolver ANALYSIS = new AnalysisDatasetResolver();

    private HardCodedAlternateDatasetResolver() {
    }

    @Nonnull
    public static AlternateDatasetResolver newInstance(@Nonnull DefineMetadata metadata) {
        Objects.requireNonNull(metadata);

        StandardMetadata primary = metadata.getPrimaryStandard();
        // A define without a primary standard yields the empty resolver rather than an exception.
        return primary == null ? NONE : newInstance(primary.getType());
    }

    @Nonnull
    public static AlternateDatasetResolver newInstance(@Nonnull StandardMetadata standardMetadata) {
        Objects.requireNonNull(standardMetadata);
        return newInstance(standardMetadata.getType());
    }

    @Nonnull
    public static AlternateDatasetResolver newInstance(@Nonnull StandardType standardType) {
        Objects.requireNonNull(standardType);

        // Checked before the switch because switching on a null enum value throws
        // NullPointerException.
        if (standardType.getPurpose() == null) {
            return NONE;
        }

        switch (standardType.getPurpose()) {
            case TABULATION:
                return TABULATION;

            case ANALYSIS:
                return ANALYSIS;

            // Any purpose other than tabulation or analysis gets the empty resolver.
            default:
                return NONE;
        }
    }

    private static class NoopDatasetResolver implements AlternateDatasetResolver {

        @Override
        @Nonnull
        public Collection<String> getAlternateDatasets() {
            return Collections.emptyList();
        }

    }

    private static class TabulationDatasetResolver implements AlternateDatasetResolver {

        @Override
        @Nonnull
        public Collection<String> getAlternateDatasets() {
            // The singleton list is immutable, so callers cannot alter the list this shared
            // instance returns.
            return Collections.singletonList("DM");
        }

    }

    private static class AnalysisDatasetResolver implements AlternateDatasetResolver {

        @Override
        @Nonnull
        public Collection<String> getAlternateDatasets() {
            return Collections.singletonList("ADSL");
        }

    }

}
