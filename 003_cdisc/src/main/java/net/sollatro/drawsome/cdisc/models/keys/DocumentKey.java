/*
 * Immutable lookup key for a document, holding an oid and an optional variant, either of which may
 * be null. equals and hashCode compare both fields, so keys with the same oid and different
 * variants, including null versus empty, are distinct. The one-argument of is the same as passing
 * a null variant.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public final class DocumentKey implements ModelKey {

    @Nullable
    private final String oid;
    @Nullable
    private final String variant;

    private DocumentKey(@Nullable final String oid,
                        @Nullable final String variant) {
        this.oid = oid;
        this.variant = variant;
    }

    @Nonnull
    public static DocumentKey of(@Nullable final String oid) {
        return new DocumentKey(oid, null);
    }

    @Nonnull
    public static DocumentKey of(@Nullable final String oid,
                                 @Nullable final String variant) {
        return new DocumentKey(oid, variant);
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
        final DocumentKey documentKey = (DocumentKey) o;
        return Objects.equals(this.oid, documentKey.oid) &&
                Objects.equals(this.variant, documentKey.variant);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.oid, this.variant);
    }

    @Override
    @Nonnull
    public String toString() {
        // Prints "Document: " and the oid, adding the variant in parentheses only when it is not
        // blank. Oid "DOC1" with variant "d" gives "Document: DOC1 (d)", and a null oid prints as
        // "null".
        final StringBuilder builder = new StringBuilder("Document: ");

        builder.append(this.oid);

        if (!StringUtils.isBlank(this.variant)) {
            builder.append(" (");
            builder.append(this.variant);
            builder.append(")");
        }

        return builder.toString();
    }
}
