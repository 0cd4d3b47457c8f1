/*
 * Outcome each IQ check reports: passed, failed, or left undetermined.
 */
package net.belvelor.api.iq.data;

public enum IQStatus {
    PASSED,
    FAILED,
    UNDETERMINED
}
