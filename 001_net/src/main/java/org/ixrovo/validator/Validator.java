/*
 * Declares only the report format enum that ReporterFactory accepts.
 */
package org.ixrovo.validator;

public interface Validator {
    /**
     * How a report lays out a message's variables: Hierarchical lists them under the message, one
     * "name: value" line each.
     */
    enum Format { Hierarchical }
}
