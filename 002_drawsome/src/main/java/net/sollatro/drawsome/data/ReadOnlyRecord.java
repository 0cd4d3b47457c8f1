/*
 * Defines a read-only record whose values can be read either by an integer ordinal or by a string
 * key, with every typed accessor built as a default method on a few abstract lookups. An
 * implementation supplies getOrdinal, getObject(int), getPropertyKey, getValues and the two copy
 * methods. By default a key-based read first maps the key to an ordinal through getOrdinal and
 * then reads by ordinal. Every typed getter fetches the raw value through getObject and hands it
 * to ValueConverter, so all conversion rules live there. Most types also get a try variant that
 * turns a null result into an empty optional, and an OrElse variant whose fallback is passed to
 * ValueConverter; JSON reads use an ObjectMapper supplied by the caller.
 */
package net.sollatro.drawsome.data;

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
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.OptionalLong;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.OptionalBoolean;

public interface ReadOnlyRecord extends ReadonlyBag {
    @Nonnull
    ReadOnlyRecord copyPrototype();

    @Nonnull
    ReadOnlyRecord copy();

    /**
     * Declared nullable, so callers that walk the ordinals and ask for each key must cope with a
     * null key.
     */
    @Nullable
    String getPropertyKey(int i);

    /**
     * getObject(String) reads any negative result as an unknown key, so the key-based getters rely
     * on a negative number rather than an exception to report a missing key.
     */
    int getOrdinal(@Nonnull String key);

    /**
     * This is the only source of raw values for every ordinal-based getter below; whatever it
     * returns, including null, is what ValueConverter receives, and how an out-of-range ordinal is
     * treated is left to the implementation.
     */
    @Nullable
    Object getObject(int ordinal);

    @Nonnull
    default Optional<Object> tryGetObject(int ordinal) {
        // A missing value and a stored null both come back from getObject as null, so both give an
        // empty Optional and callers cannot tell them apart here.
        return Optional.ofNullable(this.getObject(ordinal));
    }

    @Override
    @Nullable
    default Object getObject(@Nonnull String key) {
        int ordinal = this.getOrdinal(key);
        // Example: if getOrdinal("title") returns -1 the method returns null without calling
        // getObject(int), while 0 passes through. Zero is a valid ordinal, which is why the test
        // is < 0 and not <= 0.
        return ordinal < 0 ? null : this.getObject(ordinal);
    }

    /**
     * Declared non-null; whether the array is a live view of the record or a separate copy is
     * decided by the implementation.
     */
    @Nonnull
    Object[] getValues();

    @Nullable
    default String getString(int ordinal) {
        Object value = this.getObject(ordinal);
        // How numbers, dates or other objects turn into text is decided entirely by
        // ValueConverter.toString, and the key overload below applies the same rule.
        return ValueConverter.toString(value);
    }

    @Nonnull
    default Optional<String> tryGetString(int ordinal) {
        return Optional.ofNullable(this.getString(ordinal));
    }

    @Override
    @Nullable
    default String getString(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.toString(value);
    }

    @Nullable
    default Integer getInteger(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getInteger(value);
    }

    @Nonnull
    default OptionalInt tryGetInteger(int ordinal) {
        Integer value = this.getInteger(ordinal);
        // OptionalInt cannot hold null, so the boxed result is tested first; OptionalInt.of(value)
        // unboxes only after that test, which keeps a null result from throwing
        // NullPointerException.
        return value == null ? OptionalInt.empty() : OptionalInt.of(value);
    }

    @Override
    @Nullable
    default Integer getInteger(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getInteger(value);
    }

    default int getIntegerOrElse(int ordinal, int orElse) {
        Object value = this.getObject(ordinal);
        // Unlike tryGetInteger, this does no null test of its own: the fallback goes to
        // ValueConverter, so ValueConverter alone decides when orElse is returned.
        return ValueConverter.getIntegerOrElse(value, orElse);
    }

    @Override
    default int getIntegerOrElse(@Nonnull String key, int orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getIntegerOrElse(value, orElse);
    }

    @Nullable
    default Double getDouble(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getDouble(value);
    }

    @Nonnull
    default OptionalDouble tryGetDouble(int ordinal) {
        Double value = this.getDouble(ordinal);
        // This uses the same null-before-unboxing order as tryGetInteger, because
        // OptionalDouble.of takes a primitive double.
        return value == null ? OptionalDouble.empty() : OptionalDouble.of(value);
    }

    @Override
    @Nullable
    default Double getDouble(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getDouble(value);
    }

    default double getDoubleOrElse(int ordinal, double orElse) {
        Object value = this.getObject(ordinal);
        // As with getIntegerOrElse, ValueConverter decides when the fallback wins, so its result
        // can differ from tryGetDouble(ordinal).orElse(orElse).
        return ValueConverter.getDoubleOrElse(value, orElse);
    }

    @Override
    default double getDoubleOrElse(@Nonnull String key, double orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getDoubleOrElse(value, orElse);
    }

    @Nullable
    default Boolean getBoolean(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getBoolean(value);
    }

    @Nonnull
    default OptionalBoolean tryGetBoolean(int ordinal) {
        // OptionalBoolean.ofNullable does the job that the JDK primitive optionals do for numbers,
        // because the JDK has no boolean optional type.
        return OptionalBoolean.ofNullable(this.getBoolean(ordinal));
    }

    @Override
    @Nullable
    default Boolean getBoolean(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getBoolean(value);
    }

    default boolean getBooleanOrElse(int ordinal, boolean orElse) {
        Object value = this.getObject(ordinal);
        // The fallback is a primitive boolean, so this never returns null, unlike getBoolean.
        return ValueConverter.getBooleanOrElse(value, orElse);
    }

    @Override
    default boolean getBooleanOrElse(@Nonnull String key, boolean orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getBooleanOrElse(value, orElse);
    }

    @Nullable
    default Long getLong(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getLong(value);
    }

    @Nonnull
    default OptionalLong tryGetLong(int ordinal) {
        Long value = this.getLong(ordinal);
        // The null check comes before OptionalLong.of for the same unboxing reason as
        // tryGetInteger.
        return value == null ? OptionalLong.empty() : OptionalLong.of(value);
    }

    @Override
    @Nullable
    default Long getLong(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getLong(value);
    }

    default long getLongOrElse(int ordinal, long orElse) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getLongOrElse(value, orElse);
    }

    @Override
    default long getLongOrElse(@Nonnull String key, long orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getLongOrElse(value, orElse);
    }

    @Nullable
    default BigInteger getBigInteger(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getBigInteger(value);
    }

    @Nonnull
    default Optional<BigInteger> tryGetBigInteger(int ordinal) {
        return Optional.ofNullable(this.getBigInteger(ordinal));
    }

    @Override
    @Nullable
    default BigInteger getBigInteger(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getBigInteger(value);
    }

    @Nullable
    default BigInteger getBigIntegerOrElse(int ordinal, @Nullable BigInteger orElse) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getBigIntegerOrElse(value, orElse);
    }

    @Override
    @Nullable
    default BigInteger getBigIntegerOrElse(@Nonnull String key, @Nullable BigInteger orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getBigIntegerOrElse(value, orElse);
    }

    @Nullable
    default BigDecimal getBigDecimal(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getBigDecimal(value);
    }

    @Nonnull
    default Optional<BigDecimal> tryGetBigDecimal(int ordinal) {
        return Optional.ofNullable(this.getBigDecimal(ordinal));
    }

    @Override
    @Nullable
    default BigDecimal getBigDecimal(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getBigDecimal(value);
    }

    /**
     * This follows the same fallback contract as getBigIntegerOrElse: a null orElse is allowed and
     * may be returned.
     */
    @Nullable
    default BigDecimal getBigDecimalOrElse(int ordinal, @Nullable BigDecimal orElse) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getBigDecimalOrElse(value, orElse);
    }

    @Override
    @Nullable
    default BigDecimal getBigDecimalOrElse(@Nonnull String key, @Nullable BigDecimal orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getBigDecimalOrElse(value, orElse);
    }

    /**
     * Every date and time getter from here on reads the raw value the same way; only the
     * ValueConverter method chosen changes, so each target type has its own conversion rule.
     */
    @Nullable
    default Year getYear(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getYear(value);
    }

    @Nonnull
    default Optional<Year> tryGetYear(int ordinal) {
        return Optional.ofNullable(this.getYear(ordinal));
    }

    @Override
    @Nullable
    default Year getYear(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getYear(value);
    }

    @Nullable
    default Year getYearOrElse(int ordinal, @Nullable Year orElse) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getYearOrElse(value, orElse);
    }

    @Override
    @Nullable
    default Year getYearOrElse(@Nonnull String key, @Nullable Year orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getYearOrElse(value, orElse);
    }

    @Nullable
    default YearMonth getYearMonth(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getYearMonth(value);
    }

    @Nonnull
    default Optional<YearMonth> tryGetYearMonth(int ordinal) {
        return Optional.ofNullable(this.getYearMonth(ordinal));
    }

    @Override
    @Nullable
    default YearMonth getYearMonth(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getYearMonth(value);
    }

    @Nullable
    default YearMonth getYearMonthOrElse(int ordinal, @Nullable YearMonth orElse) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getYearMonthOrElse(value, orElse);
    }

    @Override
    @Nullable
    default YearMonth getYearMonthOrElse(@Nonnull String key, @Nullable YearMonth orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getYearMonthOrElse(value, orElse);
    }

    @Nullable
    default LocalDate getLocalDate(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getLocalDate(value);
    }

    @Nonnull
    default Optional<LocalDate> tryGetLocalDate(int ordinal) {
        return Optional.ofNullable(this.getLocalDate(ordinal));
    }

    @Override
    @Nullable
    default LocalDate getLocalDate(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getLocalDate(value);
    }

    @Nullable
    default LocalDate getLocalDateOrElse(int ordinal, @Nullable LocalDate orElse) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getLocalDateOrElse(value, orElse);
    }

    @Override
    @Nullable
    default LocalDate getLocalDateOrElse(@Nonnull String key, @Nullable LocalDate orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getLocalDateOrElse(value, orElse);
    }

    /**
     * The offset and local time variants call separate converters, so whether a stored value can
     * be read as both kinds depends on ValueConverter, not on this interface.
     */
    @Nullable
    default OffsetTime getOffsetTime(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getOffsetTime(value);
    }

    @Nonnull
    default Optional<OffsetTime> tryGetOffsetTime(int ordinal) {
        return Optional.ofNullable(this.getOffsetTime(ordinal));
    }

    @Override
    @Nullable
    default OffsetTime getOffsetTime(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getOffsetTime(value);
    }

    @Nullable
    default OffsetTime getOffsetTimeOrElse(int ordinal, @Nullable OffsetTime orElse) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getOffsetTimeOrElse(value, orElse);
    }

    @Override
    @Nullable
    default OffsetTime getOffsetTimeOrElse(@Nonnull String key, @Nullable OffsetTime orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getOffsetTimeOrElse(value, orElse);
    }

    @Nullable
    default LocalTime getLocalTime(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getLocalTime(value);
    }

    @Nonnull
    default Optional<LocalTime> tryGetLocalTime(int ordinal) {
        return Optional.ofNullable(this.getLocalTime(ordinal));
    }

    @Override
    @Nullable
    default LocalTime getLocalTime(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getLocalTime(value);
    }

    @Nullable
    default LocalTime getLocalTimeOrElse(int ordinal, @Nullable LocalTime orElse) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getLocalTimeOrElse(value, orElse);
    }

    @Override
    @Nullable
    default LocalTime getLocalTimeOrElse(@Nonnull String key, @Nullable LocalTime orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getLocalTimeOrElse(value, orElse);
    }

    /**
     * The OffsetDateTime and LocalDateTime getters follow the same split: the converter named
     * after the target type alone decides whether a stored value fits.
     */
    @Nullable
    default OffsetDateTime getOffsetDateTime(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getOffsetDateTime(value);
    }

    @Nonnull
    default Optional<OffsetDateTime> tryGetOffsetDateTime(int ordinal) {
        return Optional.ofNullable(this.getOffsetDateTime(ordinal));
    }

    @Override
    @Nullable
    default OffsetDateTime getOffsetDateTime(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getOffsetDateTime(value);
    }

    @Nullable
    default OffsetDateTime getOffsetDateTimeOrElse(int ordinal, @Nullable OffsetDateTime orElse) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getOffsetDateTimeOrElse(value, orElse);
    }

    @Override
    @Nullable
    default OffsetDateTime getOffsetDateTimeOrElse(@Nonnull String key, @Nullable OffsetDateTime orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getOffsetDateTimeOrElse(value, orElse);
    }

    @Nullable
    default LocalDateTime getLocalDateTime(int ordinal) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getLocalDateTime(value);
    }

    @Nonnull
    default Optional<LocalDateTime> tryGetLocalDateTime(int ordinal) {
        return Optional.ofNullable(this.getLocalDateTime(ordinal));
    }

    @Override
    @Nullable
    default LocalDateTime getLocalDateTime(@Nonnull String key) {
        Object value = this.getObject(key);
        return ValueConverter.getLocalDateTime(value);
    }

    @Nullable
    default LocalDateTime getLocalDateTimeOrElse(int ordinal, @Nullable LocalDateTime orElse) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getLocalDateTimeOrElse(value, orElse);
    }

    @Override
    @Nullable
    default LocalDateTime getLocalDateTimeOrElse(@Nonnull String key, @Nullable LocalDateTime orElse) {
        Object value = this.getObject(key);
        return ValueConverter.getLocalDateTimeOrElse(value, orElse);
    }

    /**
     * The mapper is passed in on each call rather than held by the record, so one record can be
     * read with differently configured mappers; ValueConverter turns the raw value into a tree
     * with it.
     */
    @Nullable
    default JsonNode getJsonNode(int ordinal, @Nonnull ObjectMapper mapper) {
        Object value = this.getObject(ordinal);
        return ValueConverter.getJsonNode(value, mapper);
    }

    @Override
    @Nullable
    default JsonNode getJsonNode(@Nonnull String key, @Nonnull ObjectMapper mapper) {
        Object value = this.getObject(key);
        return ValueConverter.getJsonNode(value, mapper);
    }

    /**
     * Builds the result in two steps: getJsonNode turns the raw value into a JsonNode, then
     * mapper.treeToValue binds that node to clz.
     */
    @Nullable
    default <T> T getFromJson(@Nonnull Class<T> clz, int ordinal, @Nonnull ObjectMapper mapper) {
        JsonNode node;
        try {
            node = this.getJsonNode(ordinal, mapper);
            // A null node short-circuits to null, so treeToValue never sees a missing value.
            return node == null ? null : mapper.treeToValue(node, clz);
        } catch (JsonProcessingException exception) {
            // A JsonProcessingException from binding is swallowed here, so a value that cannot be
            // bound to clz looks exactly like a missing one; runtime exceptions from the converter
            // or the mapper are not caught and still propagate.
            return null;
        }
    }

    @Nonnull
    default <T> Optional<T> tryGetFromJson(@Nonnull Class<T> clz, int ordinal, @Nonnull ObjectMapper mapper) {
        // getFromJson maps absence, a node that binds to null and a binding error all to null, so
        // an empty Optional here stands for any of those cases.
        return Optional.ofNullable(this.getFromJson(clz, ordinal, mapper));
    }
}
