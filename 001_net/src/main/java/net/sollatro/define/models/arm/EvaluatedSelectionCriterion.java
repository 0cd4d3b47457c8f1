/*
 * Binds one dataset name to the evaluated where clause that selects its records. The dataset is a
 * plain name, not a resolved ItemGroup, and both fields start null.
 */
package net.sollatro.define.models.arm;

import net.sollatro.define.models.EvaluatedWhereClause;

/** One dataset of parsed selection criteria and its where clause. */
public class EvaluatedSelectionCriterion {
    private String dataset;
    private EvaluatedWhereClause whereClause;

    public String getDataset() {
        return dataset;
    }

    public EvaluatedSelectionCriterion setDataset(String dataset) {
        this.dataset = dataset;
        return this;
    }

    public EvaluatedWhereClause getWhereClause() {
        return whereClause;
    }

    public EvaluatedSelectionCriterion setWhereClause(EvaluatedWhereClause whereClause) {
        this.whereClause = whereClause;
        return this;
    }
}
