/*
 * Column keys of the trial summary CSV. Each constant's lowercase string is both a header and the
 * map key that MetricsObject looks up per row, in declaration order.
 */
package net.belvelor.api.monitor.metrics;

public enum TrialSummaryMetric implements Metric {
    VALIDATION_ID("validation_id"),
    TSSEQ("tsseq"),
    TSGRPID("tsgrpid"),
    TSPARMCD("tsparmcd"),
    TSPARM("tsparm"),
    TSVAL("tsval"),
    TSVALNF("tsvalnf"),
    TSVALCD("tsvalcd"),
    TSVCDREF("tsvcdref"),
    TSVCDVER("tsvcdver");

    private final String name;

    TrialSummaryMetric(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

}
