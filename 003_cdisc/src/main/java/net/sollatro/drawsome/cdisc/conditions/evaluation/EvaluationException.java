/*
 * Unchecked exception the conjunction resolver throws when a conjunction has no comparisons or no
 * listed dataset holds a compared variable.
 */
package net.sollatro.drawsome.cdisc.conditions.evaluation;

import javax.annotation.Nullable;

public final class EvaluationException extends RuntimeException {

    public EvaluationException(@Nullable String message) {
        super(message);
    }

    public EvaluationException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

}
