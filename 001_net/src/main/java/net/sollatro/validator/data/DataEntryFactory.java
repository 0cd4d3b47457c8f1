/*
 * Normalises raw values into entries, with every missing value sharing one constant instance.
 */
package net.sollatro.validator.data;

import net.sollatro.validator.api.model.ValidationOptions;

/**
 * Makes the entries of records: numbers become Double entries, other values text entries, and
 * null or "" a missing entry.
 */
public class DataEntryFactory {
    /**
     * The shared missing entry; because DataEntry compares by value, it equals any other missing
     * entry.
     */
    private static final DataEntry MISSING = new DataEntry(null);

    private final ValidationOptions options;

    public DataEntryFactory(ValidationOptions options) {
        this.options = options;
    }

    /**
     * The settings of the validation, which the data sources read theirs from.
     */
    public ValidationOptions getOptions() {
        return options;
    }

    public DataEntry create(Object value) {
        if (value instanceof Number) {
            // Any Number, Integer or BigDecimal included, is widened to double: Integer 3 becomes
            // 3.0.
            return create(((Number) value).doubleValue());
        }
        // Other objects go through toString, so a value whose text is empty is also treated as
        // missing.
        return create(value == null ? null : value.toString());
    }

    public DataEntry create(String value) {
        // Only the empty string counts as missing; whitespace such as " " is kept as text.
        return value == null || value.isEmpty() ? MISSING : new DataEntry(value);
    }

    /**
     * null and NaN give a missing entry.
     */
    public DataEntry create(Double value) {
        return value == null || value.isNaN() ? MISSING : new DataEntry(value);
    }
}
