/*
 * An immutable value cell of a record, compared by the value it holds, so two missing entries are
 * equal.
 */
package net.sollatro.validator.data;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * One value of a record: a number (Double), a text (String), or missing.
 */
public final class DataEntry {
    private final Object value;

    /**
     * Package-private: entries are made through DataEntryFactory, which turns empty text and NaN
     * into a missing entry.
     */
    DataEntry(Object value) {
        this.value = value;
    }

    public boolean hasValue() {
        return value != null;
    }

    public boolean isNumeric() {
        return value instanceof Double;
    }

    /**
     * The Double or String held, null when missing.
     */
    public Object getValue() {
        return value;
    }

    /**
     * "" for a missing value; numbers in plain notation without a trailing ".0" (30.0 gives "30").
     */
    @Override
    public String toString() {
        if (value == null) {
            return "";
        }
        if (value instanceof Double) {
            double number = (Double) value;
            if (Double.isInfinite(number)) {
                // BigDecimal cannot take infinities, so they print as "Infinity" or "-Infinity".
                return value.toString();
            }
            // Going through Double.toString keeps the shortest decimal form: 1.5E10 prints as
            // 15000000000 and 0.1 as 0.1, not its binary expansion.
            return new BigDecimal(Double.toString(number)).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataEntry && Objects.equals(value, ((DataEntry) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
