/*
 * Builds a resolver from domain configurations by turning each description with a non-blank name
 * into a DomainScorer, then resolves a dataset by asking every scorer for a score and keeping the
 * matching score that DomainScore.COMPARATOR ranks highest. All scorers created in one call share
 * a single regex cache map and get a running position counted across all configurations, in
 * iteration order.
 */
package net.sollatro.drawsome.cdisc.resolution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * A configuration-based resolver for assigning CDISC domains to
 * a given dataset.
 **/
public final class ConfiguredDomainResolver implements DomainResolver {
    /**
     * Scorers in the order they were built, which is also the order in which resolve consults
     * them.
     */
    @Nonnull
    private final List<DomainScorer> scorers;

    private ConfiguredDomainResolver(@Nonnull List<DomainScorer> scorers) {
        this.scorers = scorers;
    }

    /**
     * Gets a resolver for the specified configuration.
     *
     * @param standardType the standard type
     * @param configuration the configuration
     * @return the resolver
     **/
    @Nonnull
    public static ConfiguredDomainResolver fromConfiguration(
        @Nonnull StandardType standardType, @Nonnull DomainConfiguration configuration) {
        return fromConfigurations(standardType, Collections.singletonList(configuration));
    }

    /**
     * Gets a resolver for the specified configurations.
     *
     * @param standardType the standard type
     * @param configurations the configurations
     * @return the resolver
     **/
    @Nonnull
    public static ConfiguredDomainResolver fromConfigurations(
        @Nonnull StandardType standardType, @Nonnull Collection<DomainConfiguration> configurations) {
        Objects.requireNonNull(standardType);
        Objects.requireNonNull(configurations);

        // One map handed to every scorer created by this call, so all descriptions in all
        // configurations share it.
        Map<String, Pattern> regexCache = new ConcurrentHashMap<>();
        List<DomainScorer> scorers = new ArrayList<>();
        // Counts only scorers actually added, so a skipped description leaves no gap: descriptions
        // A, blank, B give A position 0 and B position 1.
        int scorerPosition = 0;

        for (DomainConfiguration configuration : configurations) {
            Objects.requireNonNull(configuration);

            for (DomainDescription description : configuration.getDomains()) {
                // Descriptions with a blank name produce no scorer and consume no position.
                if (!StringSupport.isBlank(description.getName())) {
                    DomainScorer scorer =
                        new DomainScorer(
                            description,
                            standardType,
                            regexCache,
                            scorerPosition,
                            configuration.isLegacy());
                    scorers.add(scorer);
                    scorerPosition++;
                }
            }
        }

        return new ConfiguredDomainResolver(scorers);
    }

    @Nullable
    @Override
    public ResolvedDomain resolve(@Nonnull DatasetContext context) {
        Objects.requireNonNull(context);

        DomainScore bestMatch = null;

        for (DomainScorer scorer : scorers) {
            DomainScore score = scorer.getScore(context);
            // Only a strictly greater comparison replaces the current best, so on a tie the scorer
            // reached earlier keeps the win.
            if (score.isMatch()
                && (bestMatch == null || DomainScore.COMPARATOR.compare(score, bestMatch) > 0))
                bestMatch = score;
        }

        // Null when no score matched, which includes a resolver built from configurations with no
        // named descriptions.
        if (bestMatch == null)
            return null;

        String domainName = bestMatch.getDomainName();
        // Only prototype matches carry the prototype name and the fallback flag into the result.
        return bestMatch.isPrototype()
               ? ResolvedDomain.newInstance(context.getDatasetName(), domainName, bestMatch.getPrototypeName(), bestMatch.isFallback())
               : ResolvedDomain.newInstance(context.getDatasetName(), domainName);
    }
}
