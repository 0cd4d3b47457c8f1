/*
 * ExcelReporter writes the Reference's name, getName and getLocation as one Details row.
 */
package org.ixrovo.validator.model;

/**
 * What a report's messages are about: a dataset or a metadata file, by name and location.
 */
public interface EntityDetails {
    enum Reference { Data, Metadata }

    Reference getReference();

    String getName();

    String getLocation();
}
