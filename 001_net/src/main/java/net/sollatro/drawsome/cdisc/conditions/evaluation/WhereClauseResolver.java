/*
 * Turns ODM where clauses into resolved conditions: a collection of clauses becomes an OR of AND
 * conjunctions, and each clause's range checks become comparisons against a located item. Each
 * check's item OID is looked up through the OdmModelFactory, first as a variable in the primary
 * and then the alternate datasets named by the ResolveContext, and then as value level metadata in
 * its supplemental datasets. Check values are kept as element text, and the operator is mapped to
 * the internal Comparator. The string overloads only wrap the dataset name in a context and
 * delegate.
 */
package net.sollatro.drawsome.cdisc.conditions.evaluation;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.conditions.Comparator;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.models.enums.CheckComparator;
import net.sollatro.drawsome.cdisc.models.odm.OdmModelFactory;
import net.sollatro.drawsome.cdisc.models.odm.OdmValueLevelModel;
import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.RangeCheck;
import net.sollatro.drawsome.odm.models.WhereClause;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * For individual where clauses, determines the exact variables involved and the
 * comparisons made against them.
 */
public final class WhereClauseResolver {
	/**
	 * Source of dataset models for every OID lookup and the resolver's only state.
	 */
	@Nonnull
	private final OdmModelFactory factory;

	private WhereClauseResolver(@Nonnull OdmModelFactory factory) {
		this.factory = factory;
	}

	/**
	 * A null factory fails here with NullPointerException, so later lookups need no null checks.
	 */
	public static WhereClauseResolver newInstance(@Nonnull OdmModelFactory factory) {
		Objects.requireNonNull(factory);
		return new WhereClauseResolver(factory);
	}

	/**
	 * Resolves a disjunction of where clauses.
	 */
	@Nonnull
	public ResolvedOrConjunction resolve(
			@Nonnull String datasetName,
			@Nonnull Collection<WhereClause> whereClauses) throws EvaluationException {
		// A blank name is a caller error and raises IllegalArgumentException, unlike the
		// EvaluationException used for malformed metadata.
		if (StringSupport.isBlank(datasetName)) {
			throw new IllegalArgumentException("The primary dataset name cannot be blank.");
		}

		// Only the primary dataset name is set; to have alternate or supplemental datasets
		// searched, build a ResolveContext and use the other overload.
		ResolveContext context = ResolveContext.builder()
				.setPrimaryDatasetName(datasetName)
				.build();
		return resolve(context, whereClauses);
	}

	@Nonnull
	public ResolvedOrConjunction resolve(
			@Nonnull ResolveContext context,
			@Nonnull Collection<WhereClause> whereClauses) throws EvaluationException {
		Objects.requireNonNull(context);
		Objects.requireNonNull(whereClauses);

		// An empty collection is rejected instead of yielding a disjunction with no clauses.
		if (whereClauses.isEmpty()) {
			throw new EvaluationException(
					"No where clauses were associated with the value level metadata.");
		}

		// Each clause becomes one AND conjunction in iteration order; EvaluationException is
		// unchecked, since it escapes this lambda, so the first failing clause aborts the whole
		// resolve.
		Collection<ResolvedAndConjunction> conjunctions = whereClauses.stream()
				.map(c -> resolveAndConjunction(context, c))
				.collect(Collectors.toList());
		return ResolvedOrConjunction.builder(conjunctions).build();
	}

	/**
	 * Resolves a single where clause as a conjunction of its range checks.
	 */
	@Nonnull
	public ResolvedAndConjunction resolve(
			@Nonnull String datasetName,
			@Nonnull WhereClause whereClause) throws EvaluationException {
		if (StringSupport.isBlank(datasetName)) {
			throw new IllegalArgumentException("The primary dataset name cannot be blank.");
		}

		ResolveContext context = ResolveContext.builder()
				.setPrimaryDatasetName(datasetName)
				.build();
		return resolve(context, whereClause);
	}

	@Nonnull
	public ResolvedAndConjunction resolve(
			@Nonnull ResolveContext context,
			@Nonnull WhereClause whereClause) throws EvaluationException {
		Objects.requireNonNull(context);
		Objects.requireNonNull(whereClause);

		return resolveAndConjunction(context, whereClause);
	}

	@Nonnull
	private ResolvedAndConjunction resolveAndConjunction(
			@Nonnull ResolveContext context,
			@Nonnull WhereClause whereClause) {
		// Every conjunction is tagged with the primary dataset name, even when its items were
		// found in alternate or supplemental datasets.
		String primaryDatasetName = context.getPrimaryDatasetName();

		// Guard against a malformed model with an empty where clause:
		if (whereClause.getRangeChecks().isEmpty()) {
			throw new EvaluationException("A where clause did not contain any range checks.");
		}

		// Create the individual resolved comparisons for each range check:
		List<ResolvedComparison> comparisons = whereClause.getRangeChecks().stream()
				.map(c -> resolveComparison(context, c))
				.collect(Collectors.toList());

		// Build the conjunction:
		return ResolvedAndConjunction.builder()
				.setPrimaryDatasetName(primaryDatasetName)
				.addComparisons(comparisons)
				.build();
	}

	@Nonnull
	private ResolvedComparison resolveComparison(
			@Nonnull ResolveContext context,
			@Nonnull RangeCheck rangeCheck) {

		// The item is located before values or operator are read, so an unknown OID is reported
		// ahead of a bad operator.
		ItemModel item = getVariable(context, rangeCheck);

		// Values stay as raw element text in document order with no type conversion; an IN check
		// with values A and B yields the list [A, B].
		List<String> values = rangeCheck.getCheckValues().stream()
				.map(AbstractContentElement::getElementContent)
				.collect(Collectors.toList());

		return ResolvedComparison.builder()
				.setItem(item)
				.setComparator(getComparator(rangeCheck))
				.addValues(values)
				.build();
	}

	/**
	 * Finds the corresponding variable or value level metadata for the where clause,
	 * given the primary dataset, any alternate datasets, and all of the supplemental
	 * datasets specified.
	 */
	@Nonnull
	private ItemModel getVariable(
			@Nonnull ResolveContext context,
			@Nonnull RangeCheck rangeCheck) {

		// Find the appropriate variable with this OID:
		VariableModel variable = Stream.concat(
						Stream.of(context.getPrimaryDatasetName()),
						context.getAlternativeDatasetNames().stream())
				.map(factory::getDatasetByName)
				.filter(Objects::nonNull)
				.map(dataset -> rangeCheck.getItemOid() == null
						? null
						: dataset.getVariableByOid(rangeCheck.getItemOid()))
				.filter(Objects::nonNull)
				.findFirst().orElse(null);
		// Primary first, then alternates in context order; unknown dataset names and a null item
		// OID are skipped. If an OID exists in both the primary and an alternate, the primary's
		// variable wins, and any variable found here takes precedence over value level metadata.
		if (variable != null) {
			return variable;
		}

		// Find the appropriate value level metadata with this OID:
		ValueLevelModel item = context.getSupplementalDatasetNames().stream()
				.map(factory::getDatasetByName)
				.filter(Objects::nonNull)
				.map(d -> d.getValueLevel(false))
				.flatMap(Collection::stream)
				.map(vlm -> vlm instanceof OdmValueLevelModel ? (OdmValueLevelModel) vlm : null)
				.filter(Objects::nonNull)
				.filter(vlm -> Objects.equals(rangeCheck.getItemOid(), vlm.getOid()))
				.findFirst().orElse(null);
		// Only OdmValueLevelModel entries are compared, and the first match across the
		// supplemental datasets in order is returned; Objects.equals lets a null item OID match an
		// entry whose OID is also null.
		if (item != null) {
			return item;
		}

		// Didn't find the OID in the primary dataset, alternate datasets, nor any of the
		// supplemental datasets:
		String message = "Could not locate a variable with the OID '" + rangeCheck.getItemOid()
				+ "' in " + AlternateDatasetResolver.joinDatasetNames(context) + ".";
		throw new EvaluationException(message);
	}

	@Nonnull
	private static Comparator getComparator(@Nonnull RangeCheck rangeCheck) {
		// Matching is case-insensitive; a null result covers both an absent and an unrecognized
		// operator.
		CheckComparator comparator = CheckComparator.parseIgnoreCase(rangeCheck.getComparator());
		if (comparator == null) {
			throw new EvaluationException(
					"Encountered a range check with a missing or unknown operator.");
		}

		// Each supported check comparator maps one to one onto the evaluation Comparator; the
		// default only catches constants not listed here.
		switch (comparator) {
			case EQUAL: return Comparator.EQUAL_TO;
			case NOT_EQUAL: return Comparator.NOT_EQUAL_TO;
			case LESS_THAN: return Comparator.LESS_THAN;
			case LESS_THAN_EQUAL: return Comparator.LESS_THAN_EQUAL_TO;
			case GREATER_THAN: return Comparator.GREATER_THAN;
			case GREATER_THAN_EQUAL: return Comparator.GREATER_THAN_EQUAL_TO;
			case IN: return Comparator.IN;
			case NOT_IN: return Comparator.NOT_IN;
			default: throw new EvaluationException(
					"Encountered a range check with an unknown operator.");
		}
	}
}
