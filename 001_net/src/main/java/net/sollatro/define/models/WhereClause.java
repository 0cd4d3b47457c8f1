/*
 * Holds an ordered list of range checks, all of which must hold, plus an optional comment OID.
 * Checks are appended by add and addressed by their position.
 */
package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.List;

/** A def:WhereClauseDef: range checks that all hold. */
public class WhereClause {
    private String oid;
    private String commentOid;
    private final List<RangeCheck> rangeChecks = new ArrayList<>();

    public String getOid() {
        return oid;
    }

    public WhereClause setOid(String oid) {
        this.oid = oid;
        return this;
    }

    public String getCommentOid() {
        return commentOid;
    }

    public WhereClause setCommentOid(String commentOid) {
        this.commentOid = commentOid;
        return this;
    }

    public List<RangeCheck> getRangeChecks() {
        return rangeChecks;
    }

    public WhereClause add(RangeCheck rangeCheck) {
        this.rangeChecks.add(rangeCheck);
        return this;
    }

    public RangeCheck getRangeCheck(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
        return this.rangeChecks.get(index);
    }

    public int indexOf(RangeCheck rangeCheck) {
        // RangeCheck does not override equals, so this finds the same instance only; it returns -1
        // when absent.
        return this.rangeChecks.indexOf(rangeCheck);
    }
}
