package net.sollatro.validator.data;

import net.sollatro.validator.util.StringMap;

/**
 * One record of a source: its 1-based number and its values by variable name.
 */
public final class DataRecord {
    private final int id;
    private final StringMap<DataEntry> values;

    DataRecord(int id, StringMap<DataEntry> values) {
        this.id = id;
        this.values = values;
    }

    public int getID() {
        return id;
    }

    public DataEntry getValue(String variable) {
        return values.get(variable);
    }

    /**
     * True when the record holds no value for the variable at all (it is not one of its source's).
     */
    public boolean isTransient(String variable) {
        return !values.containsKey(variable);
    }
}
