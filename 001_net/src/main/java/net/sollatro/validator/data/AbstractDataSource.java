/*
 * The base class for reading a dataset. It runs the subclass's variable parsing on the first call
 * that needs it, then hands out records in batches of at most 1000 until the subclass marks the
 * source complete. Subclasses fill the shared metadata in parseVariables; in parseRecords they
 * call newRecord to number each record and next to count it, so counts and ids stay in step. The
 * entity details take name and location from the options and get the record total once reading
 * ends.
 */
package net.sollatro.validator.data;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.util.StringMap;

/**
 * The common part of the data sources: the variables are parsed once, on first use, then the
 * records in batches until the subclass marks the source complete.
 */
public abstract class AbstractDataSource implements DataSource {
    /**
     * The upper bound passed to parseRecords on each getRecords call.
     */
    private static final int BATCH_SIZE = 1000;

    protected final SourceOptions options;
    protected final DataEntryFactory factory;
    protected final Charset charset;
    protected final InternalEntityDetails entity;
    protected final Metadata metadata = new Metadata();

    private boolean parsed;
    private boolean complete;
    /**
     * Records counted so far by next; it also supplies the next record id.
     */
    private int recordCount;

    protected AbstractDataSource(SourceOptions options, DataEntryFactory factory, Charset charset) {
        this.options = options;
        this.factory = factory;
        this.charset = charset;
        this.entity = new InternalEntityDetails(options.getName(), options.getSource());
    }

    protected abstract void parseVariables() throws InvalidDataException;

    /**
     * At most recordCount records; calls next() for each and markComplete() at the end.
     */
    protected abstract List<DataRecord> parseRecords(int recordCount) throws InvalidDataException;

    protected void markComplete() {
        complete = true;
        // The total is written to the details only at completion, never while records are still
        // being read.
        entity.setProperty(SourceDetails.Property.Records, recordCount);
    }

    protected void next() {
        recordCount++;
    }

    /**
     * The record read after the ones counted by next(), numbered from 1.
     */
    protected DataRecord newRecord(StringMap<DataEntry> values) {
        // With 3 records counted the new record gets id 4; calling next before newRecord would
        // give 5, so newRecord must come first for each record.
        return new DataRecord(recordCount + 1, values);
    }

    private void ensureVariables() throws InvalidDataException {
        if (!parsed) {
            // The flag is raised before the call, so an exception from parseVariables is not
            // retried, and later calls go on with whatever metadata was filled.
            parsed = true;
            parseVariables();
        }
    }

    @Override
    public String getName() {
        return entity.getString(SourceDetails.Property.Name);
    }

    @Override
    public Set<String> getVariables() throws InvalidDataException {
        ensureVariables();
        // A read-only view in the order the variables were added to the metadata.
        return Collections.unmodifiableSet(metadata.variables.keySet());
    }

    @Override
    public SourceDetails getDetails() {
        return entity;
    }

    @Override
    public Object getVariableProperty(String variable, VariableProperty property) throws InvalidDataException {
        ensureVariables();
        // An unknown variable yields null for every property.
        Variable metadata = this.metadata.variables.get(variable);
        if (metadata == null) {
            return null;
        }
        switch (property) {
            case Label:
                return metadata.label;
            case Type:
                return metadata.type;
            case Length:
                // Stored as an Integer and returned as a Double, as the DataSource contract
                // states: 8 becomes 8.0.
                return metadata.length == null ? null : metadata.length.doubleValue();
            case Format:
                return metadata.format;
            default:
                return null;
        }
    }

    @Override
    public boolean hasRecords() throws InvalidDataException {
        ensureVariables();
        // Stays true until a parseRecords call marks the end, so the last non-empty batch can be
        // followed by an empty one.
        return !complete;
    }

    @Override
    public List<DataRecord> getRecords() throws InvalidDataException {
        ensureVariables();
        // After completion an empty list is returned without calling the subclass again.
        return complete ? Collections.emptyList() : parseRecords(BATCH_SIZE);
    }

    @Override
    public String getLocation() {
        return options.getSource();
    }

    @Override
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * The variables of a source in their order.
     */
    protected static final class Metadata {
        /**
         * Keyed by name; adding a name twice replaces its details and keeps its first position.
         */
        private final Map<String, Variable> variables = new LinkedHashMap<>();

        public void add(String name, String type, Integer length, String label, String format, String informat) {
            variables.put(name, new Variable(type, length, label, format));
        }
    }

    private static final class Variable {
        private final String type;
        private final Integer length;
        private final String label;
        private final String format;

        private Variable(String type, Integer length, String label, String format) {
            this.type = type;
            this.length = length;
            this.label = label;
            this.format = format;
        }
    }
}
