package net.sollatro.drawsome.cdisc.resolution;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.text.Patterns;
import net.sollatro.drawsome.text.PlaceholderReplacer;

import org.apache.commons.lang3.StringUtils;

/**
 * Internal utility class to score a given domain and/or domain prototype based on the criteria set forth in it.
 */
final class DomainScorer {
    /**
     * Shared by every scorer. It substitutes the "dataset", "extendedDataset", "domain" and
     * "extendedDomain" properties built in getScore into criteria text, with the backtick as its
     * marker character.
     */
    @Nonnull
    private static final PlaceholderReplacer DEFAULT_REPLACER = PlaceholderReplacer.newInstance('`');
    @Nonnull
    private final DomainDescription domain;
    @Nonnull
    private final StandardType standardType;
    /**
     * This map is filled through computeIfAbsent and keyed by the regex text after substitution
     * and before anchoring. If scorers share it across threads, it must tolerate concurrent
     * writes.
     */
    @Nonnull
    private final Map<String, Pattern> regexCache;
    /**
     * Only scores that pass every criterion carry this position. No-match scores leave it at the
     * builder default.
     */
    private final int position;
    private final boolean legacy;

    /**
     * Constructs an instance.
     *
     * @param domain       The domain or domain prototype.
     * @param standardType The standard that is being evaluated.
     * @param regexCache   The cache of {@code Pattern} instances, keyed by their regular expression string.
     * @param position     The position of the domain (if it's a domain prototype) as it was encountered in the
     *                     CDISC models file.
     * @param legacy       Whether to calculate a domain's name in a legacy manner.
     */
    public DomainScorer(@Nonnull DomainDescription domain,
                        @Nonnull StandardType standardType,
                        @Nonnull Map<String, Pattern> regexCache,
                        int position,
                        boolean legacy) {
        this.domain = domain;
        this.standardType = standardType;
        this.regexCache = regexCache;
        this.position = position;
        this.legacy = legacy;
    }

    /**
     * Gets the score for the domain based on the provided context.
     *
     * @param context The context.
     * @return The score.
     */
    @Nonnull
    public DomainScore getScore(@Nonnull DatasetContext context) {
        String datasetName = context.getDatasetName();

        // Get the legacy name, if needed
        String legacyDatasetName = legacy ? getLegacyName(context) : null;

        // Get the domain name and, if there isn't one, stop here
        String domainName = getDomainName(datasetName, legacyDatasetName);
        // A blank result can come from a blank fixed domain name or a blank dataset name. Scoring
        // stops here, before any criteria are compiled.
        if (StringUtils.isBlank(domainName)) {
            return getNoMatchScore(datasetName);
        }

        // Get some other properties for possible criteria
        String extendedDatasetName = standardType.removeExtensionPrefix(datasetName);
        String extendedDomainName = standardType.removeExtensionPrefix(domainName);

        // Build out the properties for a substitution check
        DefaultBag properties = new DefaultBag();
        properties.setString("dataset", datasetName);
        properties.setString("extendedDataset", extendedDatasetName);
        properties.setString("domain", domainName);
        properties.setString("extendedDomain", extendedDomainName);

        // Get the criteria from the domain
        DomainCriteria criteria = domain.getCriteria();

        // Calculate exact match
        boolean isPrototype = domain.isPrototype();
        // Prototypes never match exactly. Passing a null legacy name to equalsAny is harmless
        // because domainName is non-blank here.
        boolean isExactMatch =
                !isPrototype && StringUtils.equalsAny(domainName, datasetName, legacyDatasetName);

        // Do the dataset name check, per the criteria
        boolean hasNameMatch = isExactMatch || criteria.getDatasets()
                .stream()
                .map(d -> toPattern(d, properties))
                .filter(Objects::nonNull)
                .map(p -> p.matcher(context.getDatasetName()))
                .anyMatch(Matcher::matches);

        // Dataset name patterns, when given, must match
        if (!hasNameMatch && !criteria.getDatasets().isEmpty()) {
            // Reached only when dataset patterns exist, none matched, and the match was not exact.
            // Patterns are tested against the raw dataset name, not the legacy name. If every
            // pattern failed to compile, the list is still non-empty, so the dataset is rejected.
            return getNoMatchScore(datasetName);
        }

        // If there are any missing required hits, then we're done
        boolean isMissingRequired = isMissingRequired(criteria, properties, context);
        // Any required entry absent from variables, class or subclass rejects the dataset,
        // whatever it would score otherwise.
        if (isMissingRequired) {
            return getNoMatchScore(datasetName);
        }

        // If there are any exclusion hits, then we're done
        boolean isExcluded = isExcluded(criteria, properties, context);
        if (isExcluded) {
            return getNoMatchScore(datasetName);
        }

        // Variables (no minimum number of matches, hence "0")
        int variableCount =
                countMatchingMemberInclusions(criteria.getVariables(), properties, context.getVariableNames(), 0);
        if (variableCount == -1) {
            return getNoMatchScore(datasetName);
        }

        // Dataset class
        int classCount = countMatchingMemberInclusions(criteria.getClasses(),
                properties,
                asCollection(context.getDatasetClass()),
                1);
        // With a minimum of 1, class inclusions demand a non-blank class that matches one of them.
        // A blank class becomes an empty collection and yields -1.
        if (classCount == -1) {
            return getNoMatchScore(datasetName);
        }

        // Dataset subclass
        int subclassCount = countMatchingMemberInclusions(criteria.getSubclasses(),
                properties,
                context.getDatasetSubclasses(),
                1);
        // When subclass inclusions are given, at least one of them must match at least one
        // subclass.
        if (subclassCount == -1) {
            return getNoMatchScore(datasetName);
        }

        // The class and subclass expectations (if they're specified, all must have a value; if no criteria
        // is specified, the dataset must not have a value)
        boolean isClassExpectationMet =
                isMemberExpectationMet(criteria.getClasses(), asCollection(context.getDatasetClass()));
        boolean isSubclassExpectationMet =
                isMemberExpectationMet(criteria.getSubclasses(), context.getDatasetSubclasses());

        // Setup when this is a fallback
        boolean isFallback = criteria.isFallback();

        // Build the score
        return DomainScore.builder(domain, domainName)
                .setNameMatch(hasNameMatch)
                .setExactMatch(isExactMatch)
                .setVariableCount(variableCount)
                .setClassCount(classCount)
                .setClassExpectationMet(isClassExpectationMet)
                .setSubclassCount(subclassCount)
                .setSubclassExpectationMet(isSubclassExpectationMet)
                .setFallback(isFallback)
                .setPosition(position)
                .build();
    }

    /**
     * Gets the domain name for this resolution attempt, based on whether this is a domain prototype.
     *
     * <p>
     * When a domain prototype is employed, if there is a legacy dataset name, that takes precedence. Failing
     * that, if there is an extractor pattern set (the group named "name" holding a non-blank name), then that's
     * the domain name. Failing that, then just default to the dataset name itself.
     * </p>
     *
     * @param datasetName       The dataset name.
     * @param legacyDatasetName The legacy name for the underlying dataset. Not used if {@code legacy} has not
     *                          been toggled.
     * @return The domain name.
     */
    @Nullable
    private String getDomainName(@Nonnull String datasetName, @Nullable String legacyDatasetName) {
        // Fixed name, based on the given domain
        if (!domain.isPrototype()) {
            // A fixed domain keeps its own name, even when a legacy name was computed.
            return domain.getName();
        }

        // If legacy and there is a name for it, return it
        if (legacyDatasetName != null) {
            // The legacy name wins over the extractor. A blank legacy name is returned as is and
            // causes a no-match in getScore.
            return legacyDatasetName;
        }

        // Check for a domain name extractor
        return Optional.ofNullable(domain.getNameExtractor())
                .map(p -> p.matcher(datasetName))
                .filter(Matcher::matches)
                .filter(m -> Patterns.isGroupNamePresent(m, "name"))
                .map(m -> m.group("name"))
                .filter(n -> !StringUtils.isBlank(n))
                .orElse(datasetName);
    }

    /**
     * Gets a "no match" score for the given dataset name.
     *
     * @param datasetName The name of the dataset.
     * @return The no match score.
     */
    @Nonnull
    private DomainScore getNoMatchScore(@Nonnull String datasetName) {
        // The dataset name stands in as the domain name here. Every other score field keeps the
        // builder default.
        return DomainScore.builder(domain, datasetName).build();
    }

    /**
     * Checks whether the expectations set forth are met by the list of given values.
     *
     * @param criteria     The domain prototype criteria values for the evaluation.
     * @param expectations The expectations to be met.
     * @return Whether all of the expectations are met.
     */
    private boolean isMemberExpectationMet(@Nonnull DomainMemberCriteria criteria,
                                           @Nonnull Collection<String> expectations) {
        // If there is any specified criteria, the dataset must have a value
        boolean hasRequired = !criteria.getRequired().isEmpty();
        boolean hasInclusions = !criteria.getInclusions().isEmpty();
        boolean hasExclusions = !criteria.getExclusions().isEmpty();

        boolean hasCriteria = hasRequired || hasInclusions || hasExclusions;

        // True when criteria presence agrees with value presence. Criteria with a value gives
        // true, and no criteria with no value gives true. Criteria with no value gives false, and
        // no criteria with a class of "EVENTS" gives false.
        return hasCriteria == !expectations.isEmpty();
    }

    /**
     * Gets the legacy name of the dataset.
     *
     * @param context The context for the resolution.
     * @return The legacy name of the dataset.
     */
    @Nonnull
    private String getLegacyName(@Nonnull DatasetContext context) {
        // A new resolver is built on every call. Its split-dataset behaviour follows the standard.
        HardCodedDomainResolver resolver = HardCodedDomainResolver.newInstance(standardType);
        ResolvedDomain resolvedDomain = resolver.resolve(context);
        return resolvedDomain.getDomainName();
    }

    /**
     * Checks whether the dataset is missing something the domain or prototype marked as required.
     *
     * @param criteria   The criteria for the domain or domain prototype
     * @param properties The properties used for value substitution within the criterion
     * @param context    The context of the resolution.
     * @return Whether there is a missing required element.
     */
    private boolean isMissingRequired(@Nonnull DomainCriteria criteria,
                                      @Nonnull ReadonlyBag properties,
                                      @Nonnull DatasetContext context) {
        boolean isMissingRequiredVariable =
                isMissingRequiredMember(criteria.getVariables(), properties, context.getVariableNames());

        if (isMissingRequiredVariable) {
            return true;
        }

        boolean isMissingRequiredClass = isMissingRequiredMember(criteria.getClasses(),
                properties,
                asCollection(context.getDatasetClass()));

        if (isMissingRequiredClass) {
            return true;
        }

        return isMissingRequiredMember(criteria.getSubclasses(), properties, context.getDatasetSubclasses());
    }

    /**
     * Checks whether there are any missing required entries for the domain or prototype.
     *
     * @param criteria   The criteria for the values.
     * @param properties The properties used for substitutions in the criteria.
     * @param members    The members to check.
     * @return Whether there are any missing required values.
     */
    private boolean isMissingRequiredMember(@Nonnull DomainMemberCriteria criteria,
                                            @Nonnull ReadonlyBag properties,
                                            @Nonnull Collection<String> members) {
        // An empty or entirely uncompilable required list yields no predicates. allMatch is then
        // true, so nothing counts as missing.
        List<Predicate<String>> predicates = getMemberPredicates(criteria, properties, DomainMemberCriteria::getRequired);

        // Does every required one match?
        return !predicates.stream().allMatch(p -> members.stream().anyMatch(p));
    }

    /**
     * Checks whether the domain's criteria excludes this dataset.
     *
     * @param criteria   The domain's / domain prototype's criteria.
     * @param properties The properties to be substituted into the criteria.
     * @param context    The context of the resolution.
     * @return Whether the dataset is excluded.
     */
    private boolean isExcluded(@Nonnull DomainCriteria criteria,
                               @Nonnull ReadonlyBag properties,
                               @Nonnull DatasetContext context) {
        boolean hasVariableExclusion =
                hasExcludedMember(criteria.getVariables(), properties, context.getVariableNames());

        if (hasVariableExclusion) {
            return true;
        }

        boolean hasClassExclusion =
                hasExcludedMember(criteria.getClasses(), properties, asCollection(context.getDatasetClass()));

        if (hasClassExclusion) {
            return true;
        }

        return hasExcludedMember(criteria.getSubclasses(), properties, context.getDatasetSubclasses());
    }

    /**
     * Gets a collection containing the non-{@code null}, non-blank value or an empty collection if it was blank.
     *
     * @param value The value.
     * @return The collection.
     */
    @Nonnull
    private static Collection<String> asCollection(@Nullable String value) {
        return StringUtils.isBlank(value) ? Collections.emptyList() : Collections.singletonList(value);
    }

    /**
     * Checks whether any of the excluded entries exist in the collection.
     *
     * @param criteria   The criteria set forth in the domain or domain prototype.
     * @param properties The properties used for substitutions in the criteria.
     * @param members    The members to check for exclusions.
     * @return Whether one of the exclusions exists in the collection.
     */
    private boolean hasExcludedMember(@Nonnull DomainMemberCriteria criteria,
                                      @Nonnull ReadonlyBag properties,
                                      @Nonnull Collection<String> members) {
        // With no members there is nothing to exclude, so the exclusion patterns are not even
        // compiled.
        if (members.isEmpty()) {
            return false;
        }

        List<Predicate<String>> predicates = getMemberPredicates(criteria, properties, DomainMemberCriteria::getExclusions);

        // Does any of them match? If so, exclude
        return predicates.stream()
                .anyMatch(p -> members.stream().anyMatch(p));
    }

    /**
     * Counts the number of matching inclusion hits.
     *
     * @param criteria            The criteria set forth in the domain or the domain prototype.
     * @param properties          The properties to be substituted into the criteria.
     * @param members             The members to check.
     * @param inclusionsPerMember The least number of inclusion patterns that must match a value within members.
     * @return The number of inclusions found, or -1 if a rule was violated that prevents a match.
     */
    private int countMatchingMemberInclusions(@Nonnull DomainMemberCriteria criteria,
                                              @Nonnull ReadonlyBag properties,
                                              @Nonnull Collection<String> members,
                                              int inclusionsPerMember) {
        // Get the predicates from the inclusions
        List<Predicate<String>> predicates = getMemberPredicates(criteria, properties, DomainMemberCriteria::getInclusions);

        // Quick check if there's nothing in the inclusions -- no matches found
        if (predicates.isEmpty()) {
            // Without inclusions the minimum is not enforced. Class and subclass then contribute 0
            // rather than -1.
            return 0;
        }

        // Must be satisfied
        if (members.size() < inclusionsPerMember) {
            // With a minimum of 1, an empty member collection fails at once.
            return -1;
        }

        // This counts patterns, not members, and each pattern counts once. For example, "AE.*" and
        // ".*SEQ" against AESEQ and AETERM gives 2, even though AESEQ matches both. Each pattern
        // must match the whole value.
        int count = (int) predicates.stream().filter(p -> members.stream().anyMatch(p)).count();

        // If we had too few, return -1
        if (count < inclusionsPerMember) {
            return -1;
        }

        // If we had enough, return the count
        return count;
    }

    /**
     * Gets the subset of members to include for matching purposes based on the criteria provided.
     *
     * @param criteria   The domain's criteria.
     * @param properties The properties used for substitution in the criteria.
     * @param supplier   The function used to obtain the subset (e.g., {@code DomainMemberCriteria::getRequired}).
     * @return The subset.
     */
    private List<Predicate<String>> getMemberPredicates(@Nonnull DomainMemberCriteria criteria,
                                                        @Nonnull ReadonlyBag properties,
                                                        @Nonnull Function<DomainMemberCriteria, Collection<String>> supplier) {
        // Entries that fail substitution or compilation drop out silently, so they neither match
        // nor reject anything.
        return supplier.apply(criteria)
                .stream()
                .map(n -> toPattern(n, properties))
                .filter(Objects::nonNull)
                .map(Pattern::asMatchPredicate)
                .collect(Collectors.toList());
    }

    /**
     * Creates or obtains a cached {@code Pattern} instance to the given {@code regex}.
     *
     * @param regex      The regular expression text.
     * @param properties The properties to substitute into the {@code regex} value.
     * @return The pattern instance or, if invalid, {@code null}.
     */
    @Nullable
    private Pattern toPattern(@Nullable String regex, @Nonnull ReadonlyBag properties) {
        // A null result means there is nothing to compile. The caller filters the null out.
        regex = DEFAULT_REPLACER.applySubstitutions(regex, properties);

        if (regex == null) {
            return null;
        }

        // Text is cached before anchoring, so "AE" and "^AE$" become separate entries for the same
        // pattern. Because computeIfAbsent stores no mapping for null, invalid text is recompiled
        // on every call.
        return regexCache.computeIfAbsent(regex, r -> {
            try {
                // Anchors are added only where missing, so "AE.*" becomes "^AE.*$" and must cover
                // the whole value. CASE_INSENSITIVE lets "ae" match "AE".
                r = StringUtils.prependIfMissing(r, "^");
                r = StringUtils.appendIfMissing(r, "$");

                return Pattern.compile(r, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException exception) {
                // Invalid regex text counts as absent rather than raising an error.
                return null;
            }
        });
    }
}
