package net.sollatro.drawsome.models;

import java.util.EnumSet;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * Represents an enum that has a string literal representation.
 */
public interface LiteralEnum {
    
    /**
     * Gets the string representation for the specified enumerator.
     * <p/>
     * If the enumerator is null, this method returns null.
     *
     * @param value An enumerator.
     * @return The string representation for the specified enumerator. If the enumerator is null, this method returns
     * null.
     */
    @Nullable
    static String getLiteral(@Nullable LiteralEnum value) {
        return (value == null) ? null : value.getLiteral();
    }
    
    /**
     * Parses the specified literal as an enum type.
     *
     * @param clz   The enum type.
     * @param value The value to parse.
     * @param <T>   The enum type.
     * @return The resulting enum type. If the specified value does not match any enumerator of the specified enum
     * type, this method returns null.
     */
    @Nullable
    static <T extends Enum<T> & LiteralEnum> T parse(@Nonnull Class<T> clz, @Nullable String value) {
        // Enumerators are tried in declaration order and the first match wins, so a duplicate
        // literal always resolves to the earlier enumerator. A null value matches an enumerator
        // whose literal is null.
        return EnumSet.allOf(clz).stream()
                      .filter(e -> Objects.equals(value, getLiteral(e)))
                      .findFirst().orElse(null);
    }
    
    /**
     * Parses the specified literal as an enum type, ignoring its case.
     *
     * @param clz   The enum type.
     * @param value The value to parse.
     * @param <T>   The enum type.
     * @return The resulting enum type. If the specified value does not match any enumerator of the specified enum
     * type, this method returns null.
     */
    @Nullable
    static <T extends Enum<T> & LiteralEnum> T parseIgnoreCase(@Nonnull Class<T> clz, @Nullable String value) {
        // As in parse, declaration order decides the result when two literals differ only in case.
        return EnumSet.allOf(clz).stream()
                      .filter(e -> StringSupport.equalsIgnoreCase(value, getLiteral(e)))
                      .findFirst().orElse(null);
    }
    
    /**
     * Gets the string representation for this enumerator.
     *
     * @return The string representation for this enumerator.
     */
    @Nullable
    String getLiteral();
    
}
