/*
 * Result of parsing a where clause: a validity flag that stays false until setValid(true), and a
 * final list of range checks that callers fill through getRangeChecks.
 */
package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.List;

/** A where clause expression as parsed: its range checks, or invalid with the parse message. */
public class EvaluatedWhereClause {
    private boolean valid;
    private final List<EvaluatedRangeCheck> rangeChecks = new ArrayList<>();

    public EvaluatedWhereClause setValid(boolean valid) {
        this.valid = valid;
        return this;
    }

    public List<EvaluatedRangeCheck> getRangeChecks() {
        return rangeChecks;
    }

    public boolean getIsValid() {
        return this.valid;
    }
}
