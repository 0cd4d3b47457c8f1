/*
 * An immutable pair of a record's number and its values, built only inside the data package.
 */
package net.sollatro.validator.data;

import net.sollatro.validator.util.StringMap;

/**
 * One record of a source: its 1-based number and its values by variable name.
 */
public final class DataRecord {
    /**
     * Taken from the source's count when the record is created, so ids run 1, 2, 3 in read order.
     */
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
}
