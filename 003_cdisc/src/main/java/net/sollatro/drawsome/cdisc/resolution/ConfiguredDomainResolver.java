/*
 * Builds one scorer per named domain description across the given configurations, then resolves a
 * dataset to the best matching domain. fromConfigurations walks the configurations in order and
 * numbers the scorers with a running position. It hands every scorer the same regex cache map and
 * its configuration's legacy flag. resolve scores the context with each scorer, keeps only matches
 * and picks the maximum under DomainScore.COMPARATOR.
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

import org.apache.commons.lang3.StringUtils;

/**
 * Domain resolver that scores a dataset against configured domain descriptions and picks the best match.
 */
public final class ConfiguredDomainResolver implements DomainResolver {

    @Nonnull private final List<DomainScorer> scorers;

    private ConfiguredDomainResolver(@Nonnull final List<DomainScorer> scorers) {
        this.scorers = scorers;
    }

    @Nonnull
    public static ConfiguredDomainResolver fromConfiguration(
            @Nonnull final StandardType standardType,
            @Nonnull final DomainConfiguration configuration) {
        return fromConfigurations(standardType, Collections.singletonList(configuration));
    }

    @Nonnull
    public static ConfiguredDomainResolver fromConfigurations(
            @Nonnull final StandardType standardType,
            @Nonnull final Collection<DomainConfiguration> configurations) {

        Objects.requireNonNull(standardType);
        Objects.requireNonNull(configurations);

        // Created once per call and passed to every scorer, so scorers from different
        // configurations share the same map.
        final Map<String, Pattern> regexCache = new ConcurrentHashMap<>();
        final List<DomainScorer> scorers = new ArrayList<>();

        int scorerPosition = 0;

        for (final var configuration : configurations) {
            Objects.requireNonNull(configuration);

            for (final var description : configuration.getDomains()) {
                // Descriptions with a blank name are skipped and take no position, so positions
                // stay consecutive: two configurations with 2 and 3 named domains give positions 0
                // through 4.
                if (StringUtils.isBlank(description.getName())) continue;

                final var scorer = new DomainScorer(
                    description,
                    standardType,
                    regexCache,
                    scorerPosition,
                    configuration.isLegacy()
                );

                scorers.add(scorer);
                scorerPosition++;
            }
        }

        return new ConfiguredDomainResolver(scorers);
    }

    @Nullable
    @Override
    public ResolvedDomain resolve(@Nonnull final DatasetContext context) {
        Objects.requireNonNull(context);

        final var bestMatch = scorers.stream()
            .map(s -> s.getScore(context))
            .filter(DomainScore::isMatch)
            .max(DomainScore.COMPARATOR)
            .orElse(null);

        // No scorer matched, so this resolver leaves the dataset unresolved; inside a
        // CompoundDomainResolver the next resolver is then tried.
        if (bestMatch == null) return null;

        final var domainName = bestMatch.getDomainName();

        // Prototype matches carry the prototype name and fallback flag into the result. Otherwise
        // only the dataset and domain names are kept.
        return bestMatch.isPrototype() ?
            ResolvedDomain.newInstance(
                context.getDatasetName(),
                domainName,
                bestMatch.getPrototypeName(),
                bestMatch.isFallback()) :
            ResolvedDomain.newInstance(context.getDatasetName(), bestMatch.getDomainName());
    }
}
