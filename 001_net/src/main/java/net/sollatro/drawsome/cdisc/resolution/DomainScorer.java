/*
 * Scores how well one domain description fits one dataset and returns a DomainScore. getScore
 * first derives a domain name, then applies the domain's criteria in this order: dataset name
 * patterns, required members, exclusions, and then counts of matched variables, classes and
 * subclasses. A failed step returns an empty no-match score. Criteria strings go through
 * placeholder substitution using the dataset and domain names, and are then anchored and compiled
 * into patterns kept in a map that is passed in through the constructor. When the legacy flag is
 * set, a name from HardCodedDomainResolver also takes part in naming and exact matching.
 */
package net.sollatro.drawsome.cdisc.resolution;

import java.util.ArrayList;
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.text.Patterns;
import net.sollatro.drawsome.text.PlaceholderReplacer;
import net.sollatro.drawsome.utils.StringSupport;

final class DomainScorer
{
	/**
	 * Built with the backtick character and filled from the properties bag that getScore
	 * assembles. getDomainName passes it an empty bag.
	 */
	@Nonnull
	private static final PlaceholderReplacer DEFAULT_REPLACER =
		PlaceholderReplacer.newInstance('`');

	@Nonnull
	private final DomainDescription domain;

	@Nonnull
	private final StandardType standardType;

	/**
	 * Keyed by the substituted but not yet anchored regex. When the compile yields null, no entry
	 * is stored, because computeIfAbsent records nothing for a null result, so the compile is
	 * attempted again on the next lookup.
	 */
	@Nonnull
	private final Map<String, Pattern> regexCache;

	/**
	 * Copied into every full score for COMPARATOR's final tie-break; no-match scores keep position
	 * 0.
	 */
	private final int position;
	private final boolean legacy;

	public DomainScorer(
		@Nonnull final DomainDescription domain,
		@Nonnull final StandardType standardType,
		@Nonnull final Map<String, Pattern> regexCache,
		final int position,
		final boolean legacy)
	{
		this.domain = domain;

		this.standardType = standardType;
		this.regexCache = regexCache;

		this.position = position;
		this.legacy = legacy;
	}

	@Nonnull
	public DomainScore getScore(@Nonnull final DatasetContext context)
	{
		// Upper-cased when the standard is case-insensitive. This form feeds the domain name, the
		// properties and the exact-match test, but not the dataset pattern match below.
		String datasetName = context.getDatasetName();
		if(!standardType.isCaseSensitive()) {
			datasetName = datasetName.toUpperCase();
		}

		@Nullable String legacyDatasetName = null;
		if(legacy) {
			legacyDatasetName = getLegacyName(context);
		}

		if(legacyDatasetName != null && !standardType.isCaseSensitive()) {
			legacyDatasetName = legacyDatasetName.toUpperCase();
		}

		// A non-prototype always uses its own name; a prototype takes the legacy name or extracts
		// one from the dataset name.
		final String domainName = getDomainName(datasetName, legacyDatasetName);
		if(StringSupport.isBlank(domainName)) {
			return getNoMatchScore(datasetName);
		}

		final String extendedDatasetName =
			standardType.removeExtensionPrefix(datasetName);

		final String extendedDomainName =
			standardType.removeExtensionPrefix(domainName);

		// These four values are what placeholders in criteria strings are replaced with, so each
		// pattern built below can refer to the current dataset and domain.
		final DefaultBag properties = new DefaultBag();
		properties.setString("dataset", datasetName);
		properties.setString("extendedDataset", extendedDatasetName);
		properties.setString("domain", domainName);
		properties.setString("extendedDomain", extendedDomainName);

		final DomainCriteria criteria = domain.getCriteria();
		final boolean isPrototype = domain.isPrototype();

		// Matches.
		final boolean isExactMatch = !isPrototype &&
			StringSupport.equalsAny(domainName, datasetName, legacyDatasetName);

		// Patterns are matched against the dataset name as given, not the upper-cased one;
		// toPattern compiles them case-insensitive when the standard is case-insensitive.
		final boolean hasNameMatch = isExactMatch ||
			criteria.getDatasets().stream()
				.map(d -> toPattern(d, properties))
				.filter(Objects::nonNull)
				.map(p -> p.matcher(context.getDatasetName()))
				.anyMatch(Matcher::matches);

		// A domain with no dataset patterns is not rejected here; it goes on with hasNameMatch
		// false unless it matched exactly.
		if(!hasNameMatch && !criteria.getDatasets().isEmpty()) {
			return getNoMatchScore(datasetName);
		}

		// Required and exclusion checks run before any counting, and either one failing ends
		// scoring with a no-match score.
		final boolean isMissingRequired =
			isMissingRequired(criteria, properties, context);

		if(isMissingRequired) {
			return getNoMatchScore(datasetName);
		}

		final boolean isExcluded = isExcluded(criteria, properties, context);
		if(isExcluded) {
			return getNoMatchScore(datasetName);
		}

		// With a minimum of 0 this never returns -1; it counts the required variable patterns that
		// at least one variable matches.
		final int requiredCount =
			countMatchingMember(criteria.getVariables(), properties,
				context.getVariableNames(), 0,
				DomainMemberCriteria::getRequired);

		final int variableCount =
			countMatchingMemberInclusions(criteria.getVariables(), properties,
				context.getVariableNames(), 0);

		if(variableCount == -1) {
			return getNoMatchScore(datasetName);
		}

		// With a minimum of 1, when class inclusions exist the dataset must have a class that
		// matches at least one of them, otherwise the result is -1. Example: inclusions A and B
		// with dataset class B give 1.
		final int classCount =
			countMatchingMemberInclusions(criteria.getClasses(), properties,
				asCollection(context.getDatasetClass()), 1);

		if(classCount == -1) {
			return getNoMatchScore(datasetName);
		}

		final int subclassCount =
			countMatchingMemberInclusions(criteria.getSubclasses(), properties,
				context.getDatasetSubclasses(), 1);

		if(subclassCount == -1) {
			return getNoMatchScore(datasetName);
		}

		// Computed for every scored domain, but only compared in COMPARATOR after variable and
		// class counts.
		final boolean isClassExpectationMet =
			isMemberExpectationMet(criteria.getClasses(),
				asCollection(context.getDatasetClass()));

		final boolean isSubclassExpectationMet =
			isMemberExpectationMet(criteria.getSubclasses(),
				context.getDatasetSubclasses());

		final boolean isFallback = criteria.isFallback();

		return DomainScore.builder(domain, domainName)
			.setNameMatch(hasNameMatch)
			.setExactMatch(isExactMatch)
			.setInclusionVariableCount(variableCount)
			.setRequiredVariableCount(requiredCount)
			.setClassCount(classCount)
			.setClassExpectationMet(isClassExpectationMet)
			.setSubclassCount(subclassCount)
			.setSubclassExpectationMet(isSubclassExpectationMet)
			.setFallback(isFallback)
			.setPosition(position)
			.build();
	}

	/**
	 * For a prototype without a legacy name, the extractor pattern must match the whole dataset
	 * name and yield a non-blank group called name; otherwise the dataset name itself is returned.
	 * Example: an extractor whose name group captures the first two characters turns AEX into AE.
	 */
	@Nullable
	private String getDomainName(
		@Nonnull final String datasetName,
		@Nullable final String legacyDatasetName)
	{
		if(!domain.isPrototype()) {
			return domain.getName();
		}

		if(legacyDatasetName != null) {
			return legacyDatasetName;
		}

		// Extract the domain name from the dataset name via the "name" group.
		return Optional.ofNullable(toPattern(domain.getNameExtractor(),
			Bags.emptyBag()))
			.map(p -> p.matcher(datasetName))
			.filter(Matcher::matches)
			.filter(m -> Patterns.isGroupNamePresent(m, "name"))
			.map(m -> m.group("name"))
			.filter(n -> !StringSupport.isBlank(n))
			.orElse(datasetName);
	}

	/**
	 * The dataset name is used as the domain name, and every flag and count stays at the builder
	 * default, so isMatch is false and the position is 0.
	 */
	@Nonnull
	private DomainScore getNoMatchScore(@Nonnull final String datasetName)
	{
		return DomainScore.builder(domain, datasetName)
			.build();
	}

	/**
	 * True when the criteria having any required, inclusion or exclusion entry agrees with the
	 * dataset having any value. Example: class criteria with no dataset class gives false, and no
	 * class criteria with no dataset class gives true.
	 */
	private boolean isMemberExpectationMet(
		@Nonnull final DomainMemberCriteria criteria,
		@Nonnull final Collection<String> expectations)
	{
		final boolean hasRequired = !criteria.getRequired().isEmpty();
		final boolean hasInclusions = !criteria.getInclusions().isEmpty();
		final boolean hasExclusions = !criteria.getExclusions().isEmpty();

		final boolean hasCriteria = hasRequired || hasInclusions || hasExclusions;
		return hasCriteria == !expectations.isEmpty();
	}

	/**
	 * A new resolver is built on each call, configured from this standard type, and its resolved
	 * domain name is taken.
	 */
	@Nonnull
	private String getLegacyName(@Nonnull final DatasetContext context)
	{
		final HardCodedDomainResolver resolver =
			HardCodedDomainResolver.newInstance(standardType);

		final ResolvedDomain resolvedDomain = resolver.resolve(context);
		return resolvedDomain.getDomainName();
	}

	private boolean isMissingRequired(
		@Nonnull final DomainCriteria criteria,
		@Nonnull final ReadonlyBag properties,
		@Nonnull final DatasetContext context)
	{
		final boolean isMissingRequiredVariable = isMissingRequiredMember(
			criteria.getVariables(), properties, context.getVariableNames());

		if(isMissingRequiredVariable) {
			return true;
		}

		final boolean isMissingRequiredClass = isMissingRequiredMember(
			criteria.getClasses(), properties,
			asCollection(context.getDatasetClass()));

		if(isMissingRequiredClass) {
			return true;
		}

		return isMissingRequiredMember(criteria.getSubclasses(), properties,
			context.getDatasetSubclasses());
	}

	/**
	 * Every required pattern must be matched by some member. With no required patterns, allMatch
	 * over an empty stream is true, so nothing is missing.
	 */
	private boolean isMissingRequiredMember(
		@Nonnull final DomainMemberCriteria criteria,
		@Nonnull final ReadonlyBag properties,
		@Nonnull final Collection<String> members)
	{
		final List<Predicate<String>> predicates =
			getMemberPredicates(criteria, properties,
				DomainMemberCriteria::getRequired);

		return !predicates.stream()
			.allMatch(p -> members.stream().anyMatch(p));
	}

	private boolean isExcluded(
		@Nonnull final DomainCriteria criteria,
		@Nonnull final ReadonlyBag properties,
		@Nonnull final DatasetContext context)
	{
		final boolean hasVariableExclusion = hasExcludedMember(
			criteria.getVariables(), properties, context.getVariableNames());

		if(hasVariableExclusion) {
			return true;
		}

		final boolean hasClassExclusion = hasExcludedMember(
			criteria.getClasses(), properties,
			asCollection(context.getDatasetClass()));

		if(hasClassExclusion) {
			return true;
		}

		return hasExcludedMember(criteria.getSubclasses(), properties,
			context.getDatasetSubclasses());
	}

	/**
	 * Null or blank becomes an empty list, so a dataset without a class counts as having no
	 * members.
	 */
	@Nonnull
	private static Collection<String> asCollection(
		@Nullable final String value)
	{
		return StringSupport.isBlank(value)
			? Collections.emptyList()
			: Collections.singletonList(value);
	}

	private boolean hasExcludedMember(
		@Nonnull final DomainMemberCriteria criteria,
		@Nonnull final ReadonlyBag properties,
		@Nonnull final Collection<String> members)
	{
		// With no members nothing can be excluded, so no patterns are built.
		if(members.isEmpty()) {
			return false;
		}

		final List<Predicate<String>> predicates =
			getMemberPredicates(criteria, properties,
				DomainMemberCriteria::getExclusions);

		return predicates.stream()
			.anyMatch(p -> members.stream().anyMatch(p));
	}

	private int countMatchingMemberInclusions(
		@Nonnull final DomainMemberCriteria criteria,
		@Nonnull final ReadonlyBag properties,
		@Nonnull final Collection<String> members,
		final int minimumMatches)
	{
		return countMatchingMember(criteria, properties, members, minimumMatches,
			DomainMemberCriteria::getInclusions);
	}

	// Returns -1 when fewer than the minimum number of matches are found.
	private int countMatchingMember(
		@Nonnull final DomainMemberCriteria criteria,
		@Nonnull final ReadonlyBag properties,
		@Nonnull final Collection<String> members,
		final int minimumMatches,
		@Nonnull final Function<DomainMemberCriteria, Collection<String>> supplier)
	{
		// Counts patterns, not members: each pattern adds one when any member matches it. Example:
		// patterns AE.* and XX over members AETERM and AESEQ give 1, not 2.
		final List<Predicate<String>> predicates =
			getMemberPredicates(criteria, properties, supplier);

		// No patterns means no constraint, so 0 is returned before the minimum is checked, even
		// when the minimum is 1.
		if(predicates.isEmpty()) {
			return 0;
		}

		// Fewer members than the minimum can never reach it, so this fails early.
		if(members.size() < minimumMatches) {
			return -1;
		}

		final int count = (int)predicates.stream()
			.filter(p -> members.stream().anyMatch(p))
			.count();

		if(count < minimumMatches) {
			return -1;
		}

		return count;
	}

	private List<Predicate<String>> getMemberPredicates(
		@Nonnull final DomainMemberCriteria criteria,
		@Nonnull final ReadonlyBag properties,
		@Nonnull final Function<DomainMemberCriteria, Collection<String>> supplier)
	{
		final List<Predicate<String>> result = new ArrayList<>();
		for(String n : supplier.apply(criteria)) {
			final Pattern pattern = toPattern(n, properties);
			// Entries for which toPattern returns null are dropped, so they neither count toward a
			// result nor act as a gate.
			if(pattern == null) continue;

			// The predicate requires the whole value to match, even when the pattern is an
			// alternation that the anchors added in toPattern only bound on its outer branches.
			result.add(s -> pattern.matcher(s).matches());
		}
		return result;
	}

	@Nullable
	private Pattern toPattern(
		@Nullable String regex,
		@Nonnull final ReadonlyBag properties)
	{
		// Substitution runs before the cache lookup, so the same criteria string seen with
		// different dataset names produces different cache keys.
		regex = DEFAULT_REPLACER.applySubstitutions(regex, properties);
		if(regex == null) {
			return null;
		}

		return regexCache.computeIfAbsent(regex, r -> {
			// Anchors are added only when missing, so a criteria string that is already anchored
			// keeps its form.
			r = StringSupport.prependIfMissing(r, "^");
			r = StringSupport.appendIfMissing(r, "$");

			// Case-insensitive compilation lets the name patterns match the original-case dataset
			// name that getScore passes in.
			final int patternFlags = standardType.isCaseSensitive()
				? 0
				: Pattern.CASE_INSENSITIVE;

			return Patterns.tryCompile(r, patternFlags);
		});
	}
}
