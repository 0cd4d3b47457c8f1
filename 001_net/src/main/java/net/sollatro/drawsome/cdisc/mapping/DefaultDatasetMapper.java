/*
 * Maps study variable names and value-level conditions onto the variables and value-level entries
 * of one dataset of a standard. findVariable tries an exact name lookup first and then falls back
 * to template matchers, which are built lazily from the dataset's own variable names.
 * findDecodedVariable and both findValueLevel overloads start from findVariable. Value-level
 * matching turns the standard side's conditions into OR groups of AND groups of comparisons. Two
 * conditions count as equivalent when their group counts, comparison counts, comparators and value
 * sets agree and the compared items lead to the same standard variable. Evaluation failures on
 * this path become null or false instead of propagating.
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.AndConjunction;
import net.sollatro.drawsome.cdisc.conditions.Comparison;
import net.sollatro.drawsome.cdisc.conditions.OrConjunction;
import net.sollatro.drawsome.cdisc.conditions.evaluation.EvaluationException;
import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedAndConjunction;
import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedComparison;
import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedOrConjunction;
import net.sollatro.drawsome.cdisc.metadata.DefineMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.naming.VariableNameMatch;
import net.sollatro.drawsome.cdisc.naming.VariableNameMatcher;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * The default implementation of {@link DatasetMapper} for a single dataset of a standard.
 */
public final class DefaultDatasetMapper implements DatasetMapper {
    /**
     * The model factory that owns the dataset; getStandard returns it unchanged.
     */
    @Nonnull private final ModelFactory standard;
    /**
     * Type of the factory's primary standard; it decides whether VariableNameMatcher applies at
     * all and how it parses names.
     */
    @Nonnull private final StandardType standardType;
    @Nonnull private final DatasetModel dataset;
    /**
     * Matchers for the dataset's template variable names, built on the first get and reused by
     * every later findVariable call on this instance.
     */
    @Nonnull private final Lazy<List<VariableNameMatcher>> variableMatchers;

    private DefaultDatasetMapper(
            @Nonnull ModelFactory standard,
            @Nonnull DatasetModel dataset) {
        this.standard = standard;

        // Optional.map turns any null link (no define metadata, no primary standard, no type) into
        // an empty result, so the field is StandardType.UNKNOWN rather than null.
        this.standardType = Optional
                .of(standard)
                .map(ModelFactory::getDefineMetadata)
                .map(DefineMetadata::getPrimaryStandard)
                .map(StandardMetadata::getType)
                .orElse(StandardType.UNKNOWN);

        this.dataset = dataset;
        // The supplier reads standardType and dataset, which are both assigned before any get can
        // run, and it executes only on the first get.
        this.variableMatchers = Lazy.newInstance(this::createVariableNameMatchers);
    }

    /**
     * Creates a new instance of {@code DatasetMapper} for the specified {@code standard} and {@code
     * dataset}.
     *
     * @param standard The model factory for the standard.
     * @param dataset The dataset to map.
     *
     * @return A new {@code DatasetMapper} instance for the current {@code standard} and {@code
     * dataset}.
     */
    @Nonnull
    public static DefaultDatasetMapper newInstance(
            @Nonnull ModelFactory standard,
            @Nonnull DatasetModel dataset) {
        // Arguments are checked here because the private constructor stores them without checks.
        Objects.requireNonNull(standard);
        Objects.requireNonNull(dataset);
        return new DefaultDatasetMapper(standard, dataset);
    }

    @Nonnull
    private List<VariableNameMatcher> createVariableNameMatchers() {
        // For unsupported standard types the list is empty, so findVariable can only succeed
        // through exact name matches.
        if (!VariableNameMatcher.supports(standardType)) {
            return Collections.emptyList();
        }

        // Unnamed variables are dropped and the rest are sorted by order number, so when two
        // templates both fit a study name, findVariable's findFirst picks the variable that comes
        // earlier in the dataset order. Non-template names are filtered out because the exact
        // lookup already covers them.
        return dataset
                .getVariables()
                .stream()
                .filter(v -> v.getName() != null)
                .sorted(ItemModel.getOrderNumberComparator())
                .map(v -> VariableNameMatcher.from(standardType, v.getName()))
                .filter(VariableNameMatcher::isTemplate)
                .collect(Collectors.toList());
    }

    @Override
    @Nonnull
    public ModelFactory getStandard() {
        return standard;
    }

    @Override
    @Nonnull
    public DatasetModel getDataset() {
        return dataset;
    }

    @Override
    @Nullable
    public VariableModel findVariable(@Nonnull String studyVariableName) {
        // check exact match
        VariableModel byName = dataset.getVariableByName(studyVariableName);
        // An exact name always wins over any template, even if a template would also fit.
        if (byName != null) {
            return byName;
        }

        String domainName = dataset.getName();
        // Each matcher needs the domain name to test a study name, so a nameless dataset gets no
        // template matching. In the template chain below, a matcher that does not fit returns null
        // and is skipped. A fitting matcher is mapped back to its original template name and
        // looked up again in the dataset, and the first non-null variable in matcher order is
        // returned.
        if (domainName == null) {
            return null;
        }

        // check template match
        return variableMatchers
                .get()
                .stream()
                .map(m -> m.match(domainName, studyVariableName))
                .filter(Objects::nonNull)
                .map(VariableNameMatch::getMatcher)
                .map(VariableNameMatcher::getOriginalName)
                .map(dataset::getVariableByName)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Override
    @Nullable
    public VariableModel findDecodedVariable(@Nonnull String studyVariableName) {
        // The decoded variable is always reached through the standard variable the study name maps
        // to, so an unknown study name gives null.
        VariableModel standardVariable = findVariable(studyVariableName);
        if (standardVariable == null) {
            return null;
        }

        // If a template applies, the decoded name is rewritten to fit the study name; otherwise it
        // is the raw decoded text.
        String decodedVariableName = getDecodedVariableName(standardVariable, studyVariableName);

        // Candidates are tried in order: the template-adjusted name first, then the raw decoded
        // text. Blank names are skipped, and distinct avoids a second lookup when both names are
        // equal. The first name that exists in this dataset wins, and null is returned if neither
        // exists.
        return Stream
                .of(decodedVariableName, standardVariable.getDecodedVariableText())
                .filter(n -> !StringSupport.isBlank(n))
                .distinct()
                .map(dataset::getVariableByName)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Nullable
    private String getDecodedVariableName(
            @Nonnull VariableModel standardVariable,
            @Nonnull String studyVariableName) {
        // use the decoded variable text as is unless a template applies
        String decodedVariableName = standardVariable.getDecodedVariableText();
        // With no dataset name, no decoded text or an unnamed standard variable, no template can
        // be applied, so the text is returned as is. findDecodedVariable then filters the value
        // out if it is blank.
        if (dataset.getName() == null ||
                StringSupport.isBlank(decodedVariableName) ||
                standardVariable.getName() == null)
        {
            return decodedVariableName;
        }

        // check matcher match
        VariableNameMatcher matcher = VariableNameMatcher.from(standardType,
                                                               standardVariable.getName());
        // A standard name that is not a template has nothing to substitute.
        if (!matcher.isTemplate()) {
            return decodedVariableName;
        }

        // The match is null when the study name does not fit this template under the dataset's
        // name; the raw text is then used.
        VariableNameMatch match = matcher.match(dataset.getName(), studyVariableName);
        if (match == null) {
            return decodedVariableName;
        }

        // The match rewrites the decoded text through replaceWildcards, passing the '#' character.
        return match.replaceWildcards(decodedVariableName, '#');
    }

    @Override
    @Nullable
    public ValueLevelModel findValueLevel(@Nullable ValueLevelModel studyValueLevel) {
        // A null study entry has nothing to match, so null is returned without further lookups.
        if (studyValueLevel == null) {
            return null;
        }
        // Find the source variable by name inside this dataset.
        VariableModel standardSourceVariable = findVariable(studyValueLevel.getSourceVariable());
        // The study entry's source variable name must map to a standard variable first; only that
        // variable's value-level entries are searched.
        if (standardSourceVariable == null) {
            return null;
        }

        try {
            // A null resolution or an EvaluationException from the study side both end the search
            // with null.
            ResolvedOrConjunction studyOrConjunction = studyValueLevel.resolveCondition(
                    Collections.emptyList(),
                    Collections.emptyList());
            if (studyOrConjunction == null) {
                return null;
            }

            // The result is the first standard entry, in the order of the collection returned for
            // false, whose condition is equivalent. If none is equivalent, the result is null.
            return standardSourceVariable
                    .getValueLevel(false)
                    .stream()
                    .filter(vlm -> isEquivalentOrConjunction(vlm, studyOrConjunction))
                    .findFirst()
                    .orElse(null);
        } catch (EvaluationException exception) {
            return null;
        }
    }

    /**
     * The check fails fast on differing group counts. Otherwise each standard AND group must have
     * some equivalent study group, and the pairwise comparison grows with the product of the two
     * group counts.
     */
    private boolean isEquivalentOrConjunction(
            @Nonnull ValueLevelModel standardVlm,
            @Nonnull ResolvedOrConjunction studyOrConjunction) {
        try {
            ResolvedOrConjunction standardOrConjunction = standardVlm.resolveCondition(
                    Collections.emptyList(),
                    Collections.emptyList());
            // A standard entry whose condition resolves to null never counts as equivalent.
            if (standardOrConjunction == null) {
                return false;
            }

            Collection<ResolvedAndConjunction> standardAndConjunctions =
                    standardOrConjunction.getAndConjunctions();
            Collection<ResolvedAndConjunction> studyAndConjunctions =
                    studyOrConjunction.getAndConjunctions();

            // For example, 2 standard groups against 3 study groups returns false before any
            // comparison is made.
            if (standardAndConjunctions.size() != studyAndConjunctions.size()) {
                return false;
            }

            return standardAndConjunctions
                    .stream()
                    .allMatch(lwc -> studyAndConjunctions
                            .stream()
                            .anyMatch(rwc -> isEquivalentAndConjunction(lwc, rwc)));
        } catch (EvaluationException exception) {
            // A standard entry that fails to resolve is simply treated as not equivalent, so the
            // caller's stream moves on to the next entry.
            return false;
        }
    }

    private boolean isEquivalentAndConjunction(
            @Nonnull ResolvedAndConjunction standardAndConjunction,
            @Nonnull ResolvedAndConjunction studyAndConjunction) {
        Collection<ResolvedComparison> standardComparisons = standardAndConjunction.getComparisons();
        Collection<ResolvedComparison> studyComparisons = studyAndConjunction.getComparisons();

        // The same count-then-match rule applies one level down: equal numbers of comparisons, and
        // every standard comparison must find an equivalent study comparison.
        if (standardComparisons.size() != studyComparisons.size()) {
            return false;
        }

        return standardComparisons
                .stream()
                .allMatch(lrc -> studyComparisons
                        .stream()
                        .anyMatch(rrc -> isEquivalentComparison(lrc, rrc)));
    }

    private boolean isEquivalentComparison(
            @Nonnull ResolvedComparison standardComparison,
            @Nonnull ResolvedComparison studyComparison) {
        // Comparators are compared with !=, so both sides must hold the identical comparator
        // value.
        if (standardComparison.getComparator() != studyComparison.getComparator()) {
            return false;
        }

        // Compare the values independent of their order.
        Set<String> standardCheckValues = new HashSet<>(standardComparison.getValues());
        Set<String> studyCheckValues = new HashSet<>(studyComparison.getValues());

        if (!standardCheckValues.equals(studyCheckValues)) {
            return false;
        }

        // Find the item on the standard matching the study item.
        ItemModel studyItem = studyComparison.getItem();
        // The study item is translated into the standard through findItem, and it must be the same
        // item the standard comparison uses. Objects.equals also treats two nulls as equal.
        ItemModel standardItem = findItem(studyItem);
        return Objects.equals(standardItem, standardComparison.getItem());
    }

    @Override
    @Nullable
    public ValueLevelModel findValueLevel(
            @Nonnull String studySourceVariableName,
            @Nonnull OrConjunction studyOrConjunction) {
        // The null check runs before the variable lookup, so a null condition throws even when the
        // source variable is unknown.
        Objects.requireNonNull(studyOrConjunction);

        // Find the source variable by name inside this dataset.
        VariableModel standardSourceVariable = findVariable(studySourceVariableName);
        if (standardSourceVariable == null) {
            return null;
        }

        // The study condition is used unresolved here; only the standard side is resolved, so an
        // EvaluationException can only come from the standard entry.
        return standardSourceVariable
                .getValueLevel(false)
                .stream()
                .filter(vlm -> isEquivalentOrConjunction(vlm, studyOrConjunction))
                .findFirst()
                .orElse(null);
    }

    /**
     * This has the same shape as the resolved overload, but each study group is a plain
     * AndConjunction and is compared as is.
     */
    private boolean isEquivalentOrConjunction(
            @Nonnull ValueLevelModel standardVlm,
            @Nonnull OrConjunction studyOrConjunction) {
        try {
            ResolvedOrConjunction standardOrConjunction = standardVlm.resolveCondition(
                    Collections.emptyList(),
                    Collections.emptyList());
            if (standardOrConjunction == null) {
                return false;
            }

            Collection<ResolvedAndConjunction> standardAndConjunctions =
                    standardOrConjunction.getAndConjunctions();
            Collection<AndConjunction> studyAndConjunctions =
                    studyOrConjunction.getAndConjunctions();

            // Unequal OR group counts reject the entry before any pairwise work.
            if (standardAndConjunctions.size() != studyAndConjunctions.size()) {
                return false;
            }

            return standardAndConjunctions
                    .stream()
                    .allMatch(lwc -> studyAndConjunctions
                            .stream()
                            .anyMatch(rwc -> isEquivalentAndConjunction(lwc, rwc)));
        } catch (EvaluationException exception) {
            return false;
        }
    }

    /**
     * Sizes must match, then every resolved standard comparison needs an equivalent plain study
     * comparison.
     */
    private boolean isEquivalentAndConjunction(
            @Nonnull ResolvedAndConjunction standardAndConjunction,
            @Nonnull AndConjunction studyAndConjunction) {
        Collection<ResolvedComparison> standardComparisons = standardAndConjunction.getComparisons();
        Collection<Comparison> studyComparisons = studyAndConjunction.getComparisons();

        if (standardComparisons.size() != studyComparisons.size()) {
            return false;
        }

        return standardComparisons
                .stream()
                .allMatch(lrc -> studyComparisons
                        .stream()
                        .anyMatch(rrc -> isEquivalentComparison(lrc, rrc)));
    }

    /**
     * The plain study comparison names its variable by identifier and not by item.
     */
    private boolean isEquivalentComparison(
            @Nonnull ResolvedComparison standardComparison,
            @Nonnull Comparison studyComparison) {
        if (standardComparison.getComparator() != studyComparison.getComparator()) {
            return false;
        }

        // Compare the values independent of their order.
        Set<String> standardCheckValues = new HashSet<>(standardComparison.getValues());
        Set<String> studyCheckValues = new HashSet<>(studyComparison.getValues());

        if (!standardCheckValues.equals(studyCheckValues)) {
            return false;
        }

        // Find the variable on the standard by name.
        VariableModel standardVariable = findVariable(studyComparison.getIdentifier());
        return Objects.equals(standardVariable, standardComparison.getItem());
    }
}
