/*
 * Builds a where-clause OID by dot-joining the parts of every range check, in list order.
 */
package net.sollatro.define.util;

import java.util.List;
import java.util.stream.Collectors;

import net.sollatro.define.models.RangeCheck;

/**
 * Builds the OIDs generated for define.xml elements.
 */
public final class Templates {

    private Templates() {
    }

    /**
     * Each range check's dataset, variable, comparator and values, dot-joined, e.g.
     * "VS.VSTESTCD.EQ.SYSBP"; the define writer adds the "WC." prefix. Null checks give a null OID.
     */
    public static String generateWhereClauseOid(List<RangeCheck> rangeChecks) {
        if (rangeChecks == null) {
            return null;
        }
        // Several checks are joined with dots as well, so VS.VSTESTCD.EQ.SYSBP and
        // VS.VSPOS.IN.SITTING.STANDING give one OID of nine parts. An empty list gives an empty
        // string.
        return rangeChecks.stream()
            .map(rc -> rc.getItemGroupOid() + "." + rc.getItemOid() + "." + rc.getComparator() + "."
                + String.join(".", rc.getValues()))
            .collect(Collectors.joining("."));
    }
}
