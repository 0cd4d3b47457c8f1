/*
 * Splits analysis selection criteria into dataset-bound groups with the shared
 * AnalysisCriteriaParser. Each group's comparisons become range checks through
 * WhereClauseEvaluator.toRangeChecks. Each dataset yields one selection criterion that holds its
 * dataset name and a where clause, in the parser's order.
 */
package net.sollatro.define.evaluator.arm;

import net.sollatro.define.evaluator.WhereClauseEvaluator;
import net.sollatro.define.models.EvaluatedWhereClause;
import net.sollatro.define.models.arm.EvaluatedSelectionCriteria;
import net.sollatro.define.models.arm.EvaluatedSelectionCriterion;
import net.sollatro.drawsome.cdisc.conditions.parsing.AnalysisCriteriaParser;
import net.sollatro.drawsome.cdisc.conditions.parsing.DatasetCriteria;
import net.sollatro.drawsome.cdisc.conditions.parsing.SyntaxException;

/**
 * Parses the selection criteria of an analysis result, e.g. "ADSL[SAFFL EQ Y] ADAE[AESER EQ Y]",
 * into one where clause per dataset.
 */
public class SelectionCriteriaEvaluator {

    /**
     * Criteria that do not parse give an invalid result.
     */
    public EvaluatedSelectionCriteria parse(String criteria) {
        EvaluatedSelectionCriteria selectionCriteria = new EvaluatedSelectionCriteria();
        try {
            for (DatasetCriteria datasetCriteria : AnalysisCriteriaParser.newInstance().parse(criteria)) {
                // Each per-dataset where clause is marked valid at once, because reaching the loop
                // means the whole criteria string parsed.
                EvaluatedWhereClause whereClause = new EvaluatedWhereClause().setValid(true);
                whereClause.getRangeChecks().addAll(WhereClauseEvaluator.toRangeChecks(datasetCriteria.getComparisons()));
                selectionCriteria.getSelectionCriterionList().add(new EvaluatedSelectionCriterion()
                    .setDataset(datasetCriteria.getDataset())
                    .setWhereClause(whereClause));
            }
            // A SyntaxException skips this and leaves the result invalid with no criteria added,
            // since parse completes before the loop starts.
            selectionCriteria.setValid(true);
        } catch (SyntaxException e) {
            // left invalid
        }
        return selectionCriteria;
    }
}
