/*
 * Adds writes, addressed by ordinal, to a record that can also be read by ordinal. Each keyed
 * setter resolves its key with getOrdinal and forwards to the abstract setObject(int, Object).
 * Each typed setter, boxed or primitive, ends in one of the two setObject methods and stores its
 * value as given, with primitives autoboxed. Implementers supply the ordinal write, size and the
 * two copy methods on top of what the parent interfaces require. Removal writes null into the slot
 * instead of deleting it.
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface Record
        extends Bag, ReadOnlyRecord {

    /**
     * Narrows the return type to Record so that callers of a copy keep the setters without
     * casting; copy does the same below.
     */
    @Override
    @Nonnull
    Record copyPrototype();
    @Override
    @Nonnull
    Record copy();

    @Override
    int size();

    /**
     * The one write point that every ordinal setter, and through the keyed setObject every keyed
     * setter, eventually reaches.
     */
    void setObject(int ordinal, @Nullable Object value);

    @Override
    default void setObject(@Nonnull String key, @Nullable Object value) {
        int ordinal = getOrdinal(key);

        // A negative ordinal means the key is unknown, and the write is dropped silently with no
        // exception, whereas remove(String) reports the same case as false.
        if (ordinal >= 0) {
            setObject(ordinal, value);
        }
    }
    default void setString(int ordinal, @Nullable String value) {
        setObject(ordinal, value);
    }
    @Override
    default void setString(@Nonnull String key, @Nullable String value) {
        setObject(key, value);
    }

    default void setInteger(int ordinal, @Nullable Integer value) {
        setObject(ordinal, value);
    }
    @Override
    default void setInteger(@Nonnull String key, @Nullable Integer value) {
        setObject(key, value);
    }
    /**
     * Autoboxes the primitive; the separate boxed overload is what lets a null Integer reach
     * setObject and clear the slot.
     */
    default void setInteger(int ordinal, int value) {
        setObject(ordinal, value);
    }
    @Override
    default void setInteger(@Nonnull String key, int value) {
        setObject(key, value);
    }

    default void setDouble(int ordinal, @Nullable Double value) {
        setObject(ordinal, value);
    }
    @Override
    default void setDouble(@Nonnull String key, @Nullable Double value) {
        setObject(key, value);
    }
    default void setDouble(int ordinal, double value) {
        setObject(ordinal, value);
    }
    @Override
    default void setDouble(@Nonnull String key, double value) {
        setObject(key, value);
    }

    default void setBoolean(int ordinal, @Nullable Boolean value) {
        setObject(ordinal, value);
    }
    @Override
    default void setBoolean(@Nonnull String key, @Nullable Boolean value) {
        setObject(key, value);
    }
    /**
     * Passes null as nullString, so a null Boolean clears the property instead of storing a marker
     * string.
     */
    default void setBooleanString(int ordinal, @Nullable Boolean value, @Nullable String trueString, @Nullable String falseString) {
        setBooleanString(ordinal, value, trueString, falseString, null);
    }
    @Override
    default void setBooleanString(@Nonnull String key, @Nullable Boolean value, @Nullable String trueString, @Nullable String falseString) {
        setBooleanString(key, value, trueString, falseString, null);
    }
    default void setBooleanString(int ordinal, @Nullable Boolean value, @Nullable String trueString, @Nullable String falseString, @Nullable String nullString) {
        // Stores one of three strings rather than a Boolean: value false with trueString "Y" and
        // falseString "N" stores "N", and a null value stores nullString.
        if (value == null) {
            setObject(ordinal, nullString);
        } else if (value) {
            setObject(ordinal, trueString);
        } else {
            setObject(ordinal, falseString);
        }
    }
    @Override
    default void setBooleanString(@Nonnull String key, @Nullable Boolean value, @Nullable String trueString, @Nullable String falseString, @Nullable String nullString) {
        // Same three-way choice as the ordinal form, but each write goes through setObject(key),
        // so an unknown key is ignored.
        if (value == null) {
            setObject(key, nullString);
        } else if (value) {
            setObject(key, trueString);
        } else {
            setObject(key, falseString);
        }
    }
    default void setBoolean(int ordinal, boolean value) {
        setObject(ordinal, value);
    }
    @Override
    default void setBoolean(@Nonnull String key, boolean value) {
        setObject(key, value);
    }
    @Override
    default void setBooleanString(@Nonnull String key, boolean value, @Nullable String trueString, @Nullable String falseString) {
        // A primitive boolean cannot be null, so only the true or false string can be chosen here.
        setObject(key, value ? trueString : falseString);
    }

    default void setLong(int ordinal, @Nullable Long value) {
        setObject(ordinal, value);
    }
    @Override
    default void setLong(@Nonnull String key, @Nullable Long value) {
        setObject(key, value);
    }
    default void setLong(int ordinal, long value) {
        setObject(ordinal, value);
    }
    @Override
    default void setLong(@Nonnull String key, long value) {
        setObject(key, value);
    }

    default void setBigInteger(int ordinal, @Nullable BigInteger value) {
        setObject(ordinal, value);
    }
    @Override
    default void setBigInteger(@Nonnull String key, @Nullable BigInteger value) {
        setObject(key, value);
    }

    default void setBigDecimal(int ordinal, @Nullable BigDecimal value) {
        setObject(ordinal, value);
    }
    @Override
    default void setBigDecimal(@Nonnull String key, @Nullable BigDecimal value) {
        setObject(key, value);
    }

    default void setYear(int ordinal, @Nullable Year value) {
        setObject(ordinal, value);
    }
    @Override
    default void setYear(@Nonnull String key, @Nullable Year value) {
        setObject(key, value);
    }

    default void setYearMonth(int ordinal, @Nullable YearMonth value) {
        setObject(ordinal, value);
    }
    @Override
    default void setYearMonth(@Nonnull String key, @Nullable YearMonth value) {
        setObject(key, value);
    }

    default void setLocalDate(int ordinal, @Nullable LocalDate value) {
        setObject(ordinal, value);
    }
    @Override
    default void setLocalDate(@Nonnull String key, @Nullable LocalDate value) {
        setObject(key, value);
    }

    default void setOffsetTime(int ordinal, @Nullable OffsetTime value) {
        setObject(ordinal, value);
    }
    @Override
    default void setOffsetTime(@Nonnull String key, @Nullable OffsetTime value) {
        setObject(key, value);
    }

    default void setLocalTime(int ordinal, @Nullable LocalTime value) {
        setObject(ordinal, value);
    }
    @Override
    default void setLocalTime(@Nonnull String key, @Nullable LocalTime value) {
        setObject(key, value);
    }

    default void setOffsetDateTime(int ordinal, @Nullable OffsetDateTime value) {
        setObject(ordinal, value);
    }
    @Override
    default void setOffsetDateTime(@Nonnull String key, @Nullable OffsetDateTime value) {
        setObject(key, value);
    }

    default void setLocalDateTime(int ordinal, @Nullable LocalDateTime value) {
        setObject(ordinal, value);
    }
    @Override
    default void setLocalDateTime(@Nonnull String key, @Nullable LocalDateTime value) {
        setObject(key, value);
    }

    @Override
    default void setJsonNode(@Nonnull String key, @Nullable JsonNode node, @Nonnull ObjectMapper objectMapper) {
        // The node itself becomes the property value; it is not rendered to text.
        setObject(key, node);
    }
    default void setJsonNode(int ordinal, @Nullable JsonNode node, @Nonnull ObjectMapper objectMapper) {
        setObject(ordinal, node);
    }
    @Nullable
    default JsonNode setAsJson(int ordinal, @Nullable Object value, @Nonnull ObjectMapper objectMapper) {
        // Converts an arbitrary value to a tree with the caller's mapper, stores it at the ordinal
        // and returns that same node, which may be null, so the caller need not read it back.
        JsonNode node = ValueConverter.getJsonNode(value, objectMapper);
        setJsonNode(ordinal, node, objectMapper);

        return node;
    }

    /**
     * Removes the property at the given ordinal by clearing its value.
     */
    default void remove(int ordinal) {
        // No return value, because the ordinal is not checked here; any range handling belongs to
        // setObject(int, Object).
        setObject(ordinal, null);
    }
    @Override
    default boolean remove(@Nonnull String key) {
        int ordinal = getOrdinal(key);

        if (ordinal < 0) {
            // False only for an unknown key.
            return false;
        }

        // Returns true whenever the key resolves, even if the value was already null, so true does
        // not mean anything was actually cleared.
        setObject(ordinal, null);
        return true;
    }
}
