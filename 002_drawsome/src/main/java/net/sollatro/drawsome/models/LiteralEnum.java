/*
 * Links enum constants to string literals: each constant reports its own literal, and the static
 * parse methods scan every constant of the given enum class in declaration order and return the
 * first whose literal equals the input, exactly or ignoring case, or null when none does.
 */
package net.sollatro.drawsome.models;

import java.util.EnumSet;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public interface LiteralEnum
{
    @Nullable
    static String getLiteral(@Nullable final LiteralEnum value)
    {
        return value == null ? null : value.getLiteral();
    }

    @Nullable
    static <T extends Enum<T> & LiteralEnum> T parse(@Nonnull final Class<T> clz, @Nullable final String value)
    {
        // A null input matches a constant whose own literal is null.
        return EnumSet.allOf(clz).stream()
            .filter(e -> Objects.equals(value, LiteralEnum.getLiteral(e)))
            .findFirst()
            .orElse(null);
    }

    @Nullable
    static <T extends Enum<T> & LiteralEnum> T parseIgnoreCase(@Nonnull final Class<T> clz,
                                                               @Nullable final String value)
    {
        return EnumSet.allOf(clz)
            .stream()
            .filter(e -> StringUtils.equalsIgnoreCase(value, LiteralEnum.getLiteral(e)))
            .findFirst()
            .orElse(null);
    }

    @Nullable
    String getLiteral();
}
