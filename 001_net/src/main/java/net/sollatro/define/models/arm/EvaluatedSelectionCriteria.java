/*
 * Holds the outcome of evaluating selection criteria: a validity flag that is false until setValid
 * is called, and a live, ordered list of per-dataset criteria that callers fill directly.
 */
package net.sollatro.define.models.arm;

import java.util.ArrayList;
import java.util.List;

/** Selection criteria as parsed, e.g. "ADSL[SAFFL EQ Y] ADAE[AESER EQ Y]": one criterion per dataset. */
public class EvaluatedSelectionCriteria {
    private boolean valid;
    private final List<EvaluatedSelectionCriterion> selectionCriterionList = new ArrayList<>();

    public EvaluatedSelectionCriteria setValid(boolean valid) {
        this.valid = valid;
        return this;
    }

    public List<EvaluatedSelectionCriterion> getSelectionCriterionList() {
        return selectionCriterionList;
    }

    /**
     * The flag is stored rather than computed from the list, so an empty list can still report
     * valid.
     */
    public boolean getIsValid() {
        return this.valid;
    }
}
