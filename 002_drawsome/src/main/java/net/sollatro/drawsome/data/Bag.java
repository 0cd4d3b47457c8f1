/*
 * Adds the write side to ReadonlyBag. Implementations supply setObject and remove, and every other
 * method is a default built on those two plus the read methods. The typed setters differ only in
 * parameter type and autobox primitives, so setInteger(key, 5) stores an Integer. Bulk copy and
 * clear loop over keys and call the same single-key methods, so any per-key behaviour of setObject
 * or remove applies to them too.
 */
package net.sollatro.drawsome.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Year;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A mutable bag of properties. Every typed setter ends up in setObject(String, Object).
 */
public interface Bag extends ReadonlyBag {

    void setObject(@Nonnull String key, @Nullable Object value);

    /**
     * Returns true when the property was there and is now gone.
     */
    boolean remove(@Nonnull String key);

    default void clear() {
        // Iterates over a copy of the keys, since remove changes the bag while the loop runs and
        // the live key set might change under its iterator.
        for (String key : new ArrayList<>(getPropertyKeys())) {
            remove(key);
        }
    }

    default void setValues(@Nonnull ReadonlyBag properties) {
        // Keys the source lacks are kept; keys present in both take the source value, a null one
        // included.
        for (String key : properties.getPropertyKeys()) {
            setObject(key, properties.getObject(key));
        }
    }

    default <T> void setValues(@Nonnull Map<String, T> properties) {
        // Same merge as the ReadonlyBag overload, with null map values passed to setObject as they
        // are.
        for (Map.Entry<String, T> entry : properties.entrySet()) {
            setObject(entry.getKey(), entry.getValue());
        }
    }

    default void setString(@Nonnull String key, @Nullable String value) {
        setObject(key, value);
    }

    default void setInteger(@Nonnull String key, @Nullable Integer value) {
        setObject(key, value);
    }

    default void setInteger(@Nonnull String key, int value) {
        // The int is boxed to Integer; the primitive setLong and setDouble box likewise to Long
        // and Double.
        setObject(key, value);
    }

    default void setDouble(@Nonnull String key, @Nullable Double value) {
        setObject(key, value);
    }

    default void setDouble(@Nonnull String key, double value) {
        setObject(key, value);
    }

    default void setBoolean(@Nonnull String key, @Nullable Boolean value) {
        setObject(key, value);
    }

    default void setBooleanString(@Nonnull String key, @Nullable Boolean value, @Nullable String trueString, @Nullable String falseString) {
        setBooleanString(key, value, trueString, falseString, null);
    }

    /**
     * The stored value is one of the three strings, never the Boolean itself; a null nullString
     * removes the property.
     */
    default void setBooleanString(@Nonnull String key, @Nullable Boolean value, @Nullable String trueString, @Nullable String falseString, @Nullable String nullString) {
        setObject(key, value == null ? nullString : value ? trueString : falseString);
    }

    default void setBoolean(@Nonnull String key, boolean value) {
        setObject(key, value);
    }

    /**
     * Unlike the Boolean overload there is no null case; a null trueString or falseString goes to
     * setObject unchanged.
     */
    default void setBooleanString(@Nonnull String key, boolean value, @Nullable String trueString, @Nullable String falseString) {
        setObject(key, value ? trueString : falseString);
    }

    default void setLong(@Nonnull String key, @Nullable Long value) {
        setObject(key, value);
    }

    default void setLong(@Nonnull String key, long value) {
        setObject(key, value);
    }

    default void setBigInteger(@Nonnull String key, @Nullable BigInteger value) {
        setObject(key, value);
    }

    default void setBigDecimal(@Nonnull String key, @Nullable BigDecimal value) {
        setObject(key, value);
    }

    default void setYear(@Nonnull String key, @Nullable Year value) {
        setObject(key, value);
    }

    default void setYearMonth(@Nonnull String key, @Nullable YearMonth value) {
        setObject(key, value);
    }

    default void setLocalDate(@Nonnull String key, @Nullable LocalDate value) {
        setObject(key, value);
    }

    default void setOffsetTime(@Nonnull String key, @Nullable OffsetTime value) {
        setObject(key, value);
    }

    default void setLocalTime(@Nonnull String key, @Nullable LocalTime value) {
        setObject(key, value);
    }

    default void setOffsetDateTime(@Nonnull String key, @Nullable OffsetDateTime value) {
        setObject(key, value);
    }

    default void setLocalDateTime(@Nonnull String key, @Nullable LocalDateTime value) {
        setObject(key, value);
    }

    default void setJsonNode(@Nonnull String key, @Nullable JsonNode node, @Nonnull ObjectMapper objectMapper) {
        // The node object itself becomes the stored value.
        setObject(key, node);
    }
}
