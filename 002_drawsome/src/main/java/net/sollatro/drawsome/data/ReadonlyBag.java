/*
 * Gives typed, null-tolerant read access to a keyed property store. Implementations supply only
 * size, getPropertyKeys and getObject. Every typed getter fetches the raw value through getObject
 * and hands it to ValueConverter, which decides how each value type is converted. Each type comes
 * as a set of three methods: get returns null when nothing converts, tryGet wraps that null as an
 * empty optional, and OrElse passes a fallback to the converter. The JSON methods need the
 * caller's ObjectMapper, and toMap builds an insertion-ordered snapshot that Jackson writes out as
 * the bag's fields.
 */
package net.sollatro.drawsome.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.OptionalBoolean;

/**
 * A read-only bag of properties, analogous to a Map&lt;String, Object&gt;.
 */
public interface ReadonlyBag {

    /**
     * Returns the size of the bag, i.e. number of distinct properties it holds.
     */
    @JsonIgnore
    int size();

    /**
     * Determines if the bag contains any properties.
     */
    @JsonIgnore
    default boolean isEmpty() {
        // Derived only from size(), so an implementation just has to keep size accurate for this
        // to agree with it.
        return size() == 0;
    }

    /**
     * Determines if the bag contains the specified property.
     */
    default boolean hasProperty(@Nonnull String key) {
        // Tests key membership, not value: if an implementation lists a key whose value is null,
        // this still returns true while getObject returns null.
        return getPropertyKeys().contains(key);
    }
    /**
     * Drives hasProperty and toMap, and its iteration order becomes the key order of toMap's
     * result.
     */
    @JsonIgnore
    @Nonnull
    Set<String> getPropertyKeys();
    /**
     * The single raw lookup that every typed getter goes through; a null result does not
     * distinguish an absent key from a stored null.
     */
    @Nullable
    Object getObject(@Nonnull String key);
    /**
     * A null from getObject becomes Optional.empty(), so a missing key and a null-valued key look
     * the same here.
     */
    @Nonnull
    default Optional<Object> tryGetObject(@Nonnull String key) {
        return Optional.ofNullable(getObject(key));
    }

    //region string properties
    @Nullable
    default String getString(@Nonnull String key) {
        // Only fetches the raw value; how non-string values become text is decided entirely by
        // ValueConverter.toString.
        Object value = getObject(key);
        return ValueConverter.toString(value);
    }
    @Nonnull
    default Optional<String> tryGetString(@Nonnull String key) {
        return Optional.ofNullable(getString(key));
    }
    //endregion

    //region integer properties
    @Nullable
    default Integer getInteger(@Nonnull String key) {
        Object value = getObject(key);
        return ValueConverter.getInteger(value);
    }
    @Nonnull
    default OptionalInt tryGetInteger(@Nonnull String key) {
        Integer value = getInteger(key);

        // The null check must come first, because unboxing a null Integer for OptionalInt.of would
        // throw NullPointerException.
        return value == null ? OptionalInt.empty() : OptionalInt.of(value);
    }
    /**
     * The OrElse variants hand the raw value straight to ValueConverter instead of calling
     * getInteger, so an implementation that overrides getInteger does not change what
     * getIntegerOrElse returns; the same holds for every other OrElse method in this interface.
     */
    default int getIntegerOrElse(@Nonnull String key, int defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getIntegerOrElse(value, defaultValue);
    }
    //endregion

    //region double properties
    @Nullable
    default Double getDouble(@Nonnull String key) {
        Object value = getObject(key);
        return ValueConverter.getDouble(value);
    }
    @Nonnull
    default OptionalDouble tryGetDouble(@Nonnull String key) {
        Double value = getDouble(key);

        return value == null ? OptionalDouble.empty() : OptionalDouble.of(value);
    }
    default double getDoubleOrElse(@Nonnull String key, double defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getDoubleOrElse(value, defaultValue);
    }
    //endregion

    //region boolean properties
    // boolean without string
    @Nullable
    default Boolean getBoolean(@Nonnull String key) {
        // Passes the raw object to the converter, unlike the string-matching overloads below,
        // which go through getString first.
        Object value = getObject(key);
        return ValueConverter.getBoolean(value);
    }
    @Nonnull
    default OptionalBoolean tryGetBoolean(@Nonnull String key) {
        Boolean value = getBoolean(key);
        return OptionalBoolean.ofNullable(value);
    }
    default boolean getBooleanOrElse(@Nonnull String key, boolean defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getBooleanOrElse(value, defaultValue);
    }

    // boolean case-insensitive
    @Nullable
    default Boolean getBoolean(@Nonnull String key, @Nullable String trueString, @Nullable String falseString) {
        // Defaults to case-insensitive matching, so getBoolean("flag", "yes", "no") is the same
        // call as getBoolean("flag", "yes", "no", false).
        return getBoolean(key, trueString, falseString, false);
    }
    @Nonnull
    default OptionalBoolean tryGetBoolean(@Nonnull String key, @Nullable String trueString, @Nullable String falseString) {
        return OptionalBoolean.ofNullable(getBoolean(key, trueString, falseString));
    }
    /**
     * Also fixes caseSensitive to false before delegating to the five-argument form.
     */
    default boolean getBooleanOrElse(@Nonnull String key, boolean defaultValue, @Nullable String trueString, @Nullable String falseString) {
        return getBooleanOrElse(key, defaultValue, trueString, falseString, false);
    }

    // boolean case-(in)sensitive
    @Nullable
    default Boolean getBoolean(@Nonnull String key, @Nullable String trueString, @Nullable String falseString, boolean caseSensitive) {
        // The property is first turned into text with getString, so a non-string value is matched
        // by its converted string form; a missing key reaches the converter as a null string.
        String value = getString(key);
        return ValueConverter.getBoolean(value, trueString, falseString, caseSensitive);
    }
    @Nonnull
    default OptionalBoolean tryGetBoolean(@Nonnull String key, @Nullable String trueString, @Nullable String falseString, boolean caseSensitive) {
        return OptionalBoolean.ofNullable(getBoolean(key, trueString, falseString, caseSensitive));
    }
    default boolean getBooleanOrElse(@Nonnull String key, boolean defaultValue, @Nullable String trueString, @Nullable String falseString, boolean caseSensitive) {
        String value = getString(key);
        return ValueConverter.getBooleanOrElse(value, defaultValue, trueString, falseString, caseSensitive);
    }
    //endregion

    //region long properties
    @Nullable
    default Long getLong(@Nonnull String key) {
        Object value = getObject(key);
        return ValueConverter.getLong(value);
    }
    @Nonnull
    default OptionalLong tryGetLong(@Nonnull String key){
        Long value = getLong(key);

        return value == null ? OptionalLong.empty() : OptionalLong.of(value);
    }
    default long getLongOrElse(@Nonnull String key, long defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getLongOrElse(value, defaultValue);
    }
    //endregion

    //region big* properties
    @Nullable
    default BigInteger getBigInteger(@Nonnull String key) {
        Object value = getObject(key);
        return ValueConverter.getBigInteger(value);
    }
    @Nonnull
    default Optional<BigInteger> tryGetBigInteger(@Nonnull String key){
        return Optional.ofNullable(getBigInteger(key));
    }
    /**
     * The fallback itself may be null, so a null result does not by itself show that the key was
     * absent.
     */
    @Nullable
    default BigInteger getBigIntegerOrElse(@Nonnull String key, @Nullable BigInteger defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getBigIntegerOrElse(value, defaultValue);
    }

    @Nullable
    default BigDecimal getBigDecimal(@Nonnull String key) {
        Object value = getObject(key);
        return ValueConverter.getBigDecimal(value);
    }
    @Nonnull
    default Optional<BigDecimal> tryGetBigDecimal(@Nonnull String key){
        return Optional.ofNullable(getBigDecimal(key));
    }
    @Nullable
    default BigDecimal getBigDecimalOrElse(@Nonnull String key, @Nullable BigDecimal defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getBigDecimalOrElse(value, defaultValue);
    }
    //endregion

    //region temporal properties
    @Nullable
    default Year getYear(@Nonnull String key) {
        // Each temporal type follows the same get, tryGet and OrElse pattern as the numeric types;
        // any parsing from other representations is left to ValueConverter.
        Object value = getObject(key);
        return ValueConverter.getYear(value);
    }
    @Nonnull
    default Optional<Year> tryGetYear(@Nonnull String key) {
        return Optional.ofNullable(getYear(key));
    }
    @Nullable
    default Year getYearOrElse(@Nonnull String key, @Nullable Year defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getYearOrElse(value, defaultValue);
    }

    @Nullable
    default YearMonth getYearMonth(@Nonnull String key) {
        Object value = getObject(key);
        return ValueConverter.getYearMonth(value);
    }
    @Nonnull
    default Optional<YearMonth> tryGetYearMonth(@Nonnull String key) {
        return Optional.ofNullable(getYearMonth(key));
    }
    @Nullable
    default YearMonth getYearMonthOrElse(@Nonnull String key, @Nullable YearMonth defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getYearMonthOrElse(value, defaultValue);
    }

    @Nullable
    default LocalDate getLocalDate(@Nonnull String key) {
        Object value = getObject(key);
        return ValueConverter.getLocalDate(value);
    }
    @Nonnull
    default Optional<LocalDate> tryGetLocalDate(@Nonnull String key) {
        return Optional.ofNullable(getLocalDate(key));
    }
    @Nullable
    default LocalDate getLocalDateOrElse(@Nonnull String key, @Nullable LocalDate defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getLocalDateOrElse(value, defaultValue);
    }

    @Nullable
    default OffsetTime getOffsetTime(@Nonnull String key) {
        Object value = getObject(key);
        return ValueConverter.getOffsetTime(value);
    }
    @Nonnull
    default Optional<OffsetTime> tryGetOffsetTime(@Nonnull String key) {
        return Optional.ofNullable(getOffsetTime(key));
    }
    @Nullable
    default OffsetTime getOffsetTimeOrElse(@Nonnull String key, @Nullable OffsetTime defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getOffsetTimeOrElse(value, defaultValue);
    }

    @Nullable
    default LocalTime getLocalTime(@Nonnull String key) {
        Object value = getObject(key);
        return ValueConverter.getLocalTime(value);
    }
    @Nonnull
    default Optional<LocalTime> tryGetLocalTime(@Nonnull String key) {
        return Optional.ofNullable(getLocalTime(key));
    }
    @Nullable
    default LocalTime getLocalTimeOrElse(@Nonnull String key, @Nullable LocalTime defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getLocalTimeOrElse(value, defaultValue);
    }

    @Nullable
    default OffsetDateTime getOffsetDateTime(@Nonnull String key) {
        Object value = getObject(key);
        return ValueConverter.getOffsetDateTime(value);
    }
    @Nonnull
    default Optional<OffsetDateTime> tryGetOffsetDateTime(@Nonnull String key) {
        return Optional.ofNullable(getOffsetDateTime(key));
    }
    @Nullable
    default OffsetDateTime getOffsetDateTimeOrElse(@Nonnull String key, @Nullable OffsetDateTime defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getOffsetDateTimeOrElse(value, defaultValue);
    }

    @Nullable
    default LocalDateTime getLocalDateTime(@Nonnull String key) {
        Object value = getObject(key);
        return ValueConverter.getLocalDateTime(value);
    }
    @Nonnull
    default Optional<LocalDateTime> tryGetLocalDateTime(@Nonnull String key) {
        return Optional.ofNullable(getLocalDateTime(key));
    }
    @Nullable
    default LocalDateTime getLocalDateTimeOrElse(@Nonnull String key, @Nullable LocalDateTime defaultValue) {
        Object value = getObject(key);
        return ValueConverter.getLocalDateTimeOrElse(value, defaultValue);
    }
    //endregion

    //region json operations

    /**
     * Gets the value of the specified property as a JSON node, if possible.
     *
     * @param key The key of the targeted property to retrieve.
     * @param objectMapper The object mapper to use.
     * @return The value as a JSON node, or {@code null}.
     */
    @Nullable
    default JsonNode getJsonNode(@Nonnull String key, @Nonnull ObjectMapper objectMapper) {
        // The bag holds no mapper of its own, so every JSON call must supply one, and conversion
        // is delegated with that mapper.
        Object value = getObject(key);

        return ValueConverter.getJsonNode(value, objectMapper);
    }
    @Nullable
    default <T> T getFromJson(@Nonnull Class<T> clz, @Nonnull String key, @Nonnull ObjectMapper objectMapper) {
        // A null node skips treeToValue and returns null, and a JsonProcessingException is caught
        // and also turned into null. A null result therefore covers a missing key, a null value
        // and content that cannot be bound to clz alike.
        try {
            JsonNode node = getJsonNode(key, objectMapper);

            return node == null ? null : objectMapper.treeToValue(node, clz);
        } catch (JsonProcessingException jpe) {
            return null;
        }
    }
    @Nonnull
    default <T> Optional<T> tryGetFromJson(@Nonnull Class<T> clz, @Nonnull String key, @Nonnull ObjectMapper objectMapper) {
        return Optional.ofNullable(getFromJson(clz, key, objectMapper));
    }
    //endregion

    @JsonAnyGetter
    @Nonnull
    default Map<String, Object> toMap() {
        // A LinkedHashMap sized to the key count keeps getPropertyKeys' order, and it keeps null
        // values as entries: keys [a, b] with b unset give {a=..., b=null}. @JsonAnyGetter makes
        // Jackson write these entries as top-level fields of the bag's JSON object. Each call
        // builds a new map, so edits to the result do not reach the bag.
        Set<String> keys = getPropertyKeys();
        Map<String, Object> result = new LinkedHashMap<>(keys.size());

        for (String key : keys) {
            Object value = getObject(key);
            result.put(key, value);
        }

        return result;
    }
}
