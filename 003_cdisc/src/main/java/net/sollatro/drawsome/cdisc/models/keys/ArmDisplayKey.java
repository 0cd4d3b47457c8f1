/*
 * Immutable lookup key for an arm display, identified by a name and an optional variant, either of
 * which may be null. Equality and hash code use both fields, so keys with the same name but
 * different variants stay distinct. The one-argument of is the same as passing a null variant.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public final class ArmDisplayKey implements ModelKey {

    @Nullable
    private final String name;
    @Nullable
    private final String variant;

    private ArmDisplayKey(@Nullable final String name,
                          @Nullable final String variant) {
        this.name = name;
        this.variant = variant;
    }

    @Nonnull
    public static ArmDisplayKey of(@Nullable final String name) {
        return new ArmDisplayKey(name, null);
    }

    @Nonnull
    public static ArmDisplayKey of(@Nullable final String name,
                                   @Nullable final String variant) {
        return new ArmDisplayKey(name, variant);
    }

    @Nullable
    public String getName() {
        return this.name;
    }

    @Nullable
    public String getVariant() {
        return this.variant;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ArmDisplayKey that = (ArmDisplayKey) o;
        return Objects.equals(this.name, that.name) &&
                Objects.equals(this.variant, that.variant);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.variant);
    }

    @Override
    @Nonnull
    public String toString() {
        // Output is "ARM Display: " plus the name, then the variant in parentheses; name "Placebo"
        // with variant "v2" gives "ARM Display: Placebo (v2)", and a null name prints as "null".
        final StringBuilder builder = new StringBuilder("ARM Display: ");

        builder.append(this.name);

        // Blank variants are left out of the text, so a null and an empty variant print alike even
        // though equals treats them as different keys.
        if (!StringUtils.isBlank(this.variant)) {
            builder.append(" (");
            builder.append(this.variant);
            builder.append(")");
        }

        return builder.toString();
    }
}
