/*
 * An immutable EntityDetails holding the reference kind, name and location given at construction.
 * ExcelReporter writes these three as one Details row, for example "Data", "DM" and the dataset's
 * location.
 */
package org.ixrovo.validator.data;

import org.ixrovo.validator.model.EntityDetails;

public class InternalEntityDetails implements EntityDetails {
    private final Reference reference;
    private final String name;
    private final String location;

    public InternalEntityDetails(Reference reference, String name, String location) {
        this.reference = reference;
        this.name = name;
        this.location = location;
    }

    @Override
    public Reference getReference() {
        return reference;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLocation() {
        return location;
    }
}
