/*
 * Gives a metric constant the string used as its CSV column key.
 */
package net.belvelor.api.monitor.metrics;

public interface Metric {
    String getName();
}
