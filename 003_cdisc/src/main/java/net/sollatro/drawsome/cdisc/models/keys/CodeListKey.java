/*
 * Immutable lookup key for a code list, identified by an oid, an optional NCI code and an optional
 * variant, all nullable, with equality and hash code over all three. It also builds TermKey
 * instances for a term in this list. Each passes the list key itself along with the term's coded
 * value, its NCI code or both, and null for whichever is left out.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.TermModel;

import org.apache.commons.lang3.StringUtils;

public final class CodeListKey implements ModelKey {

    @Nullable
    private final String oid;
    @Nullable
    private final String nciCode;
    @Nullable
    private final String variant;

    private CodeListKey(@Nullable final String oid,
                        @Nullable final String nciCode,
                        @Nullable final String variant) {
        this.oid = oid;
        this.nciCode = nciCode;
        this.variant = variant;
    }

    /**
     * Unlike the key factories in the neighbouring key classes, these three carry no non-null
     * annotation, though each returns a new key.
     */
    public static CodeListKey of(@Nullable final String oid) {
        return new CodeListKey(oid, null, null);
    }

    public static CodeListKey of(@Nullable final String oid,
                                 @Nullable final String nciCode) {
        return new CodeListKey(oid, nciCode, null);
    }

    public static CodeListKey of(@Nullable final String oid,
                                 @Nullable final String nciCode,
                                 @Nullable final String variant) {
        return new CodeListKey(oid, nciCode, variant);
    }

    @Nullable
    public String getOid() {
        return this.oid;
    }

    @Nullable
    public String getNciCode() {
        return this.nciCode;
    }

    @Nullable
    public String getVariant() {
        return this.variant;
    }

    /**
     * The term's NCI code is not passed, so only its coded value reaches the TermKey, with this
     * list key as the first argument.
     */
    @Nonnull
    public TermKey newCodedValueOnlyTermKey(@Nonnull final TermModel term) {
        return TermKey.of(this, term.getCodedValue(), null);
    }

    @Nonnull
    public TermKey newNciCodeOnlyTermKey(@Nonnull final TermModel term) {
        // Mirror of the coded-value builder: a null goes in the coded value position and the
        // term's NCI code in the last.
        return TermKey.of(this, null, term.getNciCode());
    }

    @Nonnull
    public TermKey newCodedValueAndNciCodeTermKey(@Nonnull final TermModel term) {
        return TermKey.of(this, term.getCodedValue(), term.getNciCode());
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final CodeListKey that = (CodeListKey) o;
        return Objects.equals(this.oid, that.oid) &&
                Objects.equals(this.nciCode, that.nciCode) &&
                Objects.equals(this.variant, that.variant);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.oid, this.nciCode, this.variant);
    }

    @Override
    @Nonnull
    public String toString() {
        // Parts are joined with single spaces, and a blank NCI code or variant is left out. Oid
        // "CL1", NCI code "C1" and variant "v" give "Code List: CL1 (C1) (v)", and a null oid
        // prints as "null".
        final List<String> parts = new ArrayList<>();

        parts.add(this.oid);
        if (!StringUtils.isBlank(this.nciCode)) {
            parts.add("(" + this.nciCode + ")");
        }
        if (!StringUtils.isBlank(this.variant)) {
            parts.add("(" + this.variant + ")");
        }

        return "Code List: " + String.join(" ", parts);
    }
}
