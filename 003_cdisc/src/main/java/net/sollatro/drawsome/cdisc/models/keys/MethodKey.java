/*
 * Immutable lookup key for a method, holding an oid and an optional variant, either of which may
 * be null. equals and hashCode compare both fields, so keys with the same oid and different
 * variants, including null versus empty, are distinct. The one-argument of is the same as passing
 * a null variant.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public final class MethodKey implements ModelKey {

    @Nullable
    private final String oid;
    @Nullable
    private final String variant;

    private MethodKey(@Nullable final String oid,
                      @Nullable final String variant) {
        this.oid = oid;
        this.variant = variant;
    }

    @Nonnull
    public static MethodKey of(@Nullable final String oid) {
        return new MethodKey(oid, null);
    }

    @Nonnull
    public static MethodKey of(@Nullable final String oid,
                               @Nullable final String variant) {
        return new MethodKey(oid, variant);
    }

    @Nullable
    public String getOid() {
        return this.oid;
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
        final MethodKey methodKey = (MethodKey) o;
        return Objects.equals(this.oid, methodKey.oid) &&
                Objects.equals(this.variant, methodKey.variant);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.oid, this.variant);
    }

    @Override
    @Nonnull
    public String toString() {
        // Prints "Method: " and the oid, adding the variant in parentheses only when it is not
        // blank. Oid "M1" with variant "e" gives "Method: M1 (e)", and a null oid prints as
        // "null".
        final StringBuilder builder = new StringBuilder("Method: ");

        builder.append(this.oid);

        if (!StringUtils.isBlank(this.variant)) {
            builder.append(" (");
            builder.append(this.variant);
            builder.append(")");
        }

        return builder.toString();
    }
}
