package net.sollatro.define.evaluator.arm;

import java.util.ArrayList;

import net.sollatro.define.models.EvaluatedRangeCheck;
import net.sollatro.define.models.EvaluatedWhereClause;
import net.sollatro.define.models.arm.EvaluatedSelectionCriteria;
import net.sollatro.define.models.arm.EvaluatedSelectionCriterion;
import net.sollatro.drawsome.cdisc.conditions.Comparison;
import net.sollatro.drawsome.cdisc.conditions.parsing.AnalysisCriteriaParser;
import net.sollatro.drawsome.cdisc.conditions.parsing.DatasetCriteria;
import net.sollatro.drawsome.cdisc.conditions.parsing.SyntaxException;

/**
 * Parses the selection criteria of an analysis result, e.g. "ADSL[SAFFL EQ Y] ADAE[AESER EQ Y]",
 * into one where clause per dataset.
 */
public class SelectionCriteriaEvaluator {

    /**
     * Criteria that do not parse give an invalid result carrying the parser's message.
     */
    public EvaluatedSelectionCriteria parse(String criteria) {
        EvaluatedSelectionCriteria selectionCriteria = new EvaluatedSelectionCriteria();
        try {
            for (DatasetCriteria datasetCriteria : AnalysisCriteriaParser.newInstance().parse(criteria)) {
                EvaluatedWhereClause whereClause = new EvaluatedWhereClause().setValid(true);
                for (Comparison comparison : datasetCriteria.getComparisons()) {
                    whereClause.getRangeChecks().add(new EvaluatedRangeCheck(comparison.getIdentifier(),
                        comparison.getComparator().getLiteral(), new ArrayList<>(comparison.getValues())));
                }
                selectionCriteria.getSelectionCriterionList().add(new EvaluatedSelectionCriterion()
                    .setDataset(datasetCriteria.getDataset())
                    .setWhereClause(whereClause));
            }
            selectionCriteria.setValid(true);
        } catch (SyntaxException e) {
            selectionCriteria.setMessage(e.getMessage());
        }
        return selectionCriteria;
    }
}
