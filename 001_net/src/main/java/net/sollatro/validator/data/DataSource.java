/*
 * The contract for reading one dataset: variables and their properties first, then records batch
 * by batch while hasRecords is true, and close when done.
 */
package net.sollatro.validator.data;

import java.util.List;
import java.util.Set;

import net.sollatro.validator.api.model.SourceDetails;

/**
 * A dataset read in batches of records, after its variables.
 */
public interface DataSource extends AutoCloseable {

    enum VariableProperty {
        Label,
        Type,
        Length,
        Format
    }

    String getName();

    /**
     * The variable names in their order in the source.
     */
    Set<String> getVariables() throws InvalidDataException;

    /**
     * Details such as name and location, as collected while reading.
     */
    SourceDetails getDetails();

    /**
     * Label, Type ("Char" or "Num") and Format are Strings, Length a Double; null when unknown.
     */
    Object getVariableProperty(String variable, VariableProperty property) throws InvalidDataException;

    boolean hasRecords() throws InvalidDataException;

    /**
     * The next batch of records, empty at the end.
     */
    List<DataRecord> getRecords() throws InvalidDataException;

    String getLocation();

    int getRecordCount();

    /**
     * A new source over the same file, reading from its start.
     */
    DataSource replicate() throws InvalidDataException;

    /**
     * Whether the source can be read at all.
     */
    boolean test();

    /**
     * Redeclared without a checked exception, so try-with-resources callers need not catch one.
     */
    @Override
    void close();
}
