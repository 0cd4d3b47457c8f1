/*
 * Single-method contract: write carries out an implementation's whole output step.
 */
package net.belvelor.api.iq.report;

public interface Writer {
    void write();
}
