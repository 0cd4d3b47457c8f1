package net.sollatro.drawsome.cdisc.conditions.evaluation;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * Stores the successful result of a where clause evaluation.
 */
public final class WhereClauseEvaluationResult {
    @Nonnull
    private final ResolvedAndConjunction conjunction;
    @Nonnull
    private final ReadonlyBag properties;

    /**
     * Package-private. The evaluator creates one only after every comparison in the conjunction
     * matched. The properties then hold each matched property with its converted value.
     */
    WhereClauseEvaluationResult(@Nonnull ResolvedAndConjunction conjunction, @Nonnull ReadonlyBag properties) {
        this.conjunction = conjunction;
        this.properties = properties;
    }

    /**
     * The specific where clause that matched.
     * 
     * @return A where clause.
     */
    @Nonnull
    public ResolvedAndConjunction getWhereClause() {
        return conjunction;
    }

    /**
     * Property values for properties retrieved from the dataset.
     * 
     * @return Property values.
     */
    @Nonnull
    public ReadonlyBag getProperties() {
        return properties;
    }
}
