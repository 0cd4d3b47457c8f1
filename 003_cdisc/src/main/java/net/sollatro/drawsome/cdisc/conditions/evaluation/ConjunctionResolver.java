package net.sollatro.drawsome.cdisc.conditions.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.conditions.AndConjunction;
import net.sollatro.drawsome.cdisc.conditions.Comparison;
import net.sollatro.drawsome.cdisc.conditions.OrConjunction;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.VariableModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a resolver for {@link Comparison} objects into resolved objects.
 * Comparison resolution is necessary so that the comparison can be actually
 * executed against the data-under-check.
 */
public final class ConjunctionResolver {

    /**
     * Used to look up each candidate dataset by name when resolving a comparison's identifier.
     */
    @Nonnull
    private final ModelFactory factory;

    private ConjunctionResolver(@Nonnull ModelFactory factory) {
        this.factory = factory;
    }

    /**
     * A null factory is rejected here rather than failing later on the first dataset lookup.
     */
    @Nonnull
    public static ConjunctionResolver newInstance(@Nonnull ModelFactory factory) {
        Objects.requireNonNull(factory);
        return new ConjunctionResolver(factory);
    }

    /**
     * Resolves the specified OR-conjunction.
     *
     * @param datasetName     A dataset name.
     * @param orConjunction   An OR-conjunction.
     * @return A resolved OR-conjunction.
     * @throws EvaluationException if the conjunction cannot be resolved.
     */
    @Nonnull
    public ResolvedOrConjunction resolve(@Nonnull String datasetName,
                                         @Nonnull OrConjunction orConjunction) throws EvaluationException {
        // With no alternates, only the primary dataset is searched for variables.
        return resolve(datasetName, Collections.emptyList(), orConjunction.getAndConjunctions());
    }

    /**
     * Resolves the specified OR-conjunction.
     *
     * @param datasetName          A dataset name.
     * @param alternateDatasetName A collection of alternate dataset names.
     * @param orConjunction        An OR-conjunction.
     * @return A resolved OR-conjunction.
     * @throws EvaluationException if the conjunction cannot be resolved.
     */
    @Nonnull
    public ResolvedOrConjunction resolve(@Nonnull String datasetName,
                                         @Nonnull Collection<String> alternateDatasetName,
                                         @Nonnull OrConjunction orConjunction) throws EvaluationException {
        return resolve(datasetName, alternateDatasetName, orConjunction.getAndConjunctions());
    }

    /**
     * Resolves the specified sequence of AND-conjunctions, combined via a logical
     * OR.
     *
     * @param datasetName   A dataset name.
     * @param andConjuncts  A sequence of conjunctions.
     * @return A resolved OR-conjunction.
     * @throws EvaluationException if the conjunction cannot be resolved.
     */
    @Nonnull
    public ResolvedOrConjunction resolve(@Nonnull String datasetName,
                                         @Nonnull Collection<AndConjunction> andConjuncts) throws EvaluationException {
        return resolve(datasetName, Collections.emptyList(), andConjuncts);
    }

    /**
     * Resolves the specified sequence of AND-conjunctions, combined via a logical
     * OR.
     *
     * @param primaryDatasetName    A dataset name.
     * @param alternateDatasetNames A collection of alternate dataset names.
     * @param andConjuncts          A sequence of conjunctions.
     * @return A resolved OR-conjunction.
     * @throws EvaluationException if the conjunction cannot be resolved.
     */
    @Nonnull
    public ResolvedOrConjunction resolve(@Nonnull String primaryDatasetName,
                                         @Nonnull Collection<String> alternateDatasetNames,
                                         @Nonnull Collection<AndConjunction> andConjuncts) throws EvaluationException {
        // Argument problems throw IllegalArgumentException. Failures to resolve the conditions
        // themselves throw EvaluationException.
        if (StringUtils.isBlank(primaryDatasetName)) {
            throw new IllegalArgumentException("The primary dataset name cannot be blank.");
        }

        Objects.requireNonNull(alternateDatasetNames);
        Objects.requireNonNull(andConjuncts);

        // The primary dataset comes first, so a variable in the primary wins over one with the
        // same name in an alternate such as DM.
        List<String> datasetNames = combineDatasetNames(primaryDatasetName, alternateDatasetNames);
        // Every AND-conjunction is searched against the same dataset list. The first one that
        // fails throws, and no partial result is returned.
        Collection<ResolvedAndConjunction> resolvedConjunctions = andConjuncts.stream()
                .map(ac -> resolveAndConjunction(datasetNames, ac))
                .collect(Collectors.toList());
        // An empty collection of conjunctions makes this build throw IllegalStateException rather
        // than EvaluationException. All conjunctions share the same primary name here, so the
        // builder's single-source rule holds.
        return ResolvedOrConjunction.builder(resolvedConjunctions).build();
    }

    /**
     * Resolves the specified AND-conjunction.
     *
     * @param datasetName     A dataset name.
     * @param andConjunction  An AND-conjunction.
     * @return A resolved AND-conjunction.
     * @throws EvaluationException if the conjunction cannot be resolved.
     */
    @Nonnull
    public ResolvedAndConjunction resolve(@Nonnull String datasetName, @Nonnull AndConjunction andConjunction) throws EvaluationException {
        return resolve(datasetName, Collections.emptyList(), andConjunction);
    }

    /**
     * Resolves the specified AND-conjunction.
     *
     * @param datasetName          A dataset name.
     * @param alternateDatasetName A collection of alternate dataset names.
     * @param andConjunction       An AND-conjunction.
     * @return A resolved AND-conjunction.
     * @throws EvaluationException if the conjunction cannot be resolved.
     */
    @Nonnull
    public ResolvedAndConjunction resolve(@Nonnull String datasetName,
                                          @Nonnull Collection<String> alternateDatasetName,
                                          @Nonnull AndConjunction andConjunction) throws EvaluationException {
        if (StringUtils.isBlank(datasetName)) {
            throw new IllegalArgumentException("The primary dataset name cannot be blank.");
        }

        Objects.requireNonNull(alternateDatasetName);
        Objects.requireNonNull(andConjunction);

        List<String> datasetNames = combineDatasetNames(datasetName, alternateDatasetName);
        return resolveAndConjunction(datasetNames, andConjunction);
    }

    /**
     * Combines the specified dataset names into a consolidated list. The
     * {@code datasetName} is placed first in the list, followed by all of the
     * {@code alternateDatasetNames}.
     *
     * @param datasetName           A dataset name.
     * @param alternateDatasetNames A collection of alternate dataset names.
     * @return A consolidated list of datasets.
     */
    @Nonnull
    private static List<String> combineDatasetNames(@Nonnull String datasetName,
                                                    @Nonnull Collection<String> alternateDatasetNames) {
        // The LinkedHashSet keeps insertion order and drops repeats. For example, "AE" with
        // alternates [DM, AE] gives [AE, DM], and the primary stays first.
        Set<String> datasetNames = new LinkedHashSet<>(alternateDatasetNames.size() + 1);
        datasetNames.add(datasetName);
        datasetNames.addAll(alternateDatasetNames);
        return new ArrayList<>(datasetNames);
    }

    @Nonnull
    private ResolvedAndConjunction resolveAndConjunction(@Nonnull Collection<String> datasetNames,
                                                         @Nonnull AndConjunction andConjunction) {
        // The first name is the primary dataset. The combined list always holds at least that one,
        // so the orElseThrow only matters for other callers.
        String sourceDatasetName = datasetNames.stream()
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("At least one dataset must be specified."));

        // An empty conjunction is reported here as an EvaluationException. Otherwise the
        // ResolvedAndConjunction builder would reject it with an IllegalStateException.
        if (andConjunction.getComparisons().isEmpty()) {
            throw new EvaluationException("A conjunction did not contain any comparisons.");
        }

        // Resolve each comparison in the conjunction; an exception is thrown if any
        // of them cannot be resolved.
        List<ResolvedComparison> resolvedComparisons = andConjunction.getComparisons().stream()
                .map(c -> resolveComparison(datasetNames, c))
                .collect(Collectors.toList());

        return ResolvedAndConjunction.builder()
                .setPrimaryDatasetName(sourceDatasetName)
                .addComparisons(resolvedComparisons)
                .build();
    }

    @Nonnull
    private ResolvedComparison resolveComparison(@Nonnull Collection<String> datasetNames,
                                                 @Nonnull Comparison comparison) {
        // Comparator and value-count rules are enforced by the ResolvedComparison builder, which
        // throws IllegalStateException.
        VariableModel item = getVariable(datasetNames, comparison);
        return ResolvedComparison.builder()
                .setItem(item)
                .setComparator(comparison.getComparator())
                .addValues(comparison.getValues())
                .build();
    }

    @Nonnull
    private VariableModel getVariable(@Nonnull Collection<String> datasetNames,
                                      @Nonnull Comparison comparison) {
        // Names the factory does not know are skipped. The stream is lazy, so it stops at the
        // first dataset, in list order, that has the identifier.
        VariableModel item = datasetNames.stream()
                .map(factory::getDatasetByName)
                .filter(Objects::nonNull)
                .map(d -> d.getVariableByName(comparison.getIdentifier()))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);

        if (item == null) {
            // For example: "Could not locate a variable with the identifier 'SEX' in AE or DM."
            String message = "Could not locate a variable with the identifier '" + comparison.getIdentifier() + "' in " + AlternateDatasetResolver.joinDatasetNames(datasetNames) + ".";
            throw new EvaluationException(message);
        }

        return item;
    }

}
