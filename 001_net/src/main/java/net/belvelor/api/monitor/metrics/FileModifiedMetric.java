/*
 * Column keys of the file-modified metrics CSV; the constants' declaration order sets the column
 * order through MetricsObject.Type.
 */
package net.belvelor.api.monitor.metrics;

public enum FileModifiedMetric implements Metric {
    VALIDATION_ID("validation_id"),
    FILE("file");

    private final String name;

    FileModifiedMetric(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
