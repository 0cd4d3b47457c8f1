package org.ixrovo.define.models.validator;

import net.sollatro.define.models.Study;

/**
 * The standard a define.xml follows: its name, version and, when the standards folder holds it, its
 * datasets, variables and codelists.
 */
public class Standard {
    private final String name;
    private final String version;
    private final Study study;

    public Standard(String name, String version, Study study) {
        this.name = name;
        this.version = version;
        this.study = study;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The standard's metadata, or null when it was not found.
     */
    public Study getStudy() {
        return study;
    }
}
