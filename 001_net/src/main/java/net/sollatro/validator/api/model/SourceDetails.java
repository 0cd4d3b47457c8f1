/*
 * A read-only view of the facts gathered about a source, looked up by a fixed set of property
 * names through string or integer accessors.
 */
package net.sollatro.validator.api.model;

/**
 * Named properties of one source (a dataset file or a define.xml), as its data source found them.
 */
public interface SourceDetails {

    /**
     * The keys a source can report; which of them are set depends on the data source that filled
     * them.
     */
    enum Property {
        Name,
        Subname,
        Label,
        DatasetLabel,
        Location,
        FileSize,
        Records
    }

    /**
     * What a source or a rule refers to: the data itself or its metadata (define.xml).
     */
    enum Reference {
        Data,
        Metadata
    }

    boolean hasProperty(Property property);

    String getString(Property property);

    Integer getInteger(Property property);
}
