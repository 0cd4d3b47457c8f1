/*
 * Mutable holder of one flag that WhereClauseEvaluator.parse passes on to the parser options; it
 * defaults to false.
 */
package net.sollatro.define.evaluator;

/**
 * Options of the {@link WhereClauseEvaluator}: null checks (IS NULL, IS NOT NULL) are refused
 * unless allowed.
 */
public class WhereClauseEvaluatorOptions {

    private boolean nullChecksAllowed;

    public boolean isNullChecksAllowed() {
        return nullChecksAllowed;
    }

    public void setNullChecksAllowed(boolean nullChecksAllowed) {
        this.nullChecksAllowed = nullChecksAllowed;
    }
}
