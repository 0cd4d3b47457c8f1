/*
 * Column keys of the issue metrics CSV. MetricsObject.Type reads each constant's getName in
 * declaration order, which becomes the header and the column order.
 */
package net.belvelor.api.monitor.metrics;

public enum IssueMetric implements Metric {
    VALIDATION_ID("validation_id"),
    RULE_ID("rule_id"),
    DATASET("dataset"),
    LABEL("label"),
    CONTEXT("context"),
    INVOCATIONS("invocations"),
    DATAPOINTS("datapoints"),
    FAILURES("failures"),
    EXECUTION_TIME("execution_time");

    private final String name;

    IssueMetric(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
