package net.sollatro.drawsome.cdisc.temporal;

/**
 * The target of a lossy comparison.
 */
public enum LossyComparisonTarget {
    /**
     * There are only two targets, and a switch over this enum covers both.
     */
    MIN,

    MAX
}
