/*
 * Immutable lookup key for a comment, holding an oid and an optional variant, either of which may
 * be null. equals and hashCode compare both fields, so a null variant and an empty one make
 * different keys. The one-argument of is the same as passing a null variant.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public final class CommentKey implements ModelKey {

    @Nullable
    private final String oid;
    @Nullable
    private final String variant;

    private CommentKey(@Nullable final String oid,
                       @Nullable final String variant) {
        this.oid = oid;
        this.variant = variant;
    }

    @Nonnull
    public static CommentKey of(@Nullable final String oid) {
        return new CommentKey(oid, null);
    }

    @Nonnull
    public static CommentKey of(@Nullable final String oid,
                                @Nullable final String variant) {
        return new CommentKey(oid, variant);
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
        final CommentKey commentKey = (CommentKey) o;
        return Objects.equals(this.oid, commentKey.oid) &&
                Objects.equals(this.variant, commentKey.variant);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.oid, this.variant);
    }

    @Override
    @Nonnull
    public String toString() {
        // Prints "Comment: " and the oid, adding the variant in parentheses only if it is not
        // blank. Oid "COM1" with variant "a" gives "Comment: COM1 (a)", and a null oid prints as
        // "null".
        final StringBuilder builder = new StringBuilder("Comment: ");

        builder.append(this.oid);

        if (!StringUtils.isBlank(this.variant)) {
            builder.append(" (");
            builder.append(this.variant);
            builder.append(")");
        }

        return builder.toString();
    }
}
