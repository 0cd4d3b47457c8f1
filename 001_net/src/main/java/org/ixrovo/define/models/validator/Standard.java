/*
 * Wraps the Study model of a standard; a null study means the standard was not found, and
 * standard-based rules then skip their checks.
 */
package org.ixrovo.define.models.validator;

import net.sollatro.define.models.Study;

/**
 * The standard a define.xml follows: when the standards folder holds it, its datasets, variables
 * and codelists.
 */
public class Standard {
    private final Study study;

    public Standard(Study study) {
        this.study = study;
    }

    /**
     * The standard's metadata, or null when it was not found.
     */
    public Study getStudy() {
        return study;
    }
}
