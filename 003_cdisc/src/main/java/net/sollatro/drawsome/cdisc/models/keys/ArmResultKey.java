/*
 * Immutable lookup key for an arm result, made of an ArmDisplayKey, an oid and an optional
 * variant. The factory methods either build the display key from a display name, which may be
 * null, or take a prebuilt one and throw NullPointerException if it is null. The two-argument
 * forms pass a null variant. Equality and hash code cover all three parts, with the display key
 * compared by its own equals.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public final class ArmResultKey implements ModelKey {

    /**
     * Never null: every factory either creates it or checks it, which lets equals call its equals
     * directly.
     */
    @Nonnull
    private final ArmDisplayKey displayKey;
    @Nullable
    private final String oid;
    @Nullable
    private final String variant;

    private ArmResultKey(@Nonnull final ArmDisplayKey displayKey,
                         @Nullable final String oid,
                         @Nullable final String variant) {
        this.displayKey = displayKey;
        this.oid = oid;
        this.variant = variant;
    }

    @Nonnull
    public static ArmResultKey of(@Nullable final String displayName,
                                  @Nullable final String oid) {
        final ArmDisplayKey displayKey = ArmDisplayKey.of(displayName);
        return new ArmResultKey(displayKey, oid, null);
    }

    /**
     * Only this key receives the variant. The display key built from displayName has a null
     * variant, so it differs from ArmDisplayKey.of(displayName, variant).
     */
    @Nonnull
    public static ArmResultKey of(@Nullable final String displayName,
                                  @Nullable final String oid,
                                  @Nullable final String variant) {
        final ArmDisplayKey displayKey = ArmDisplayKey.of(displayName);
        return new ArmResultKey(displayKey, oid, variant);
    }

    @Nonnull
    public static ArmResultKey of(@Nonnull final ArmDisplayKey displayKey,
                                  @Nullable final String oid) {
        // Rejects a null display key here rather than later in equals, hashCode or toString, which
        // all dereference it.
        Objects.requireNonNull(displayKey);

        return new ArmResultKey(displayKey, oid, null);
    }

    @Nonnull
    public static ArmResultKey of(@Nonnull final ArmDisplayKey displayKey,
                                  @Nullable final String oid,
                                  @Nullable final String variant) {
        Objects.requireNonNull(displayKey);

        return new ArmResultKey(displayKey, oid, variant);
    }

    @Nonnull
    public ArmDisplayKey getDisplayKey() {
        return this.displayKey;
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
        final ArmResultKey that = (ArmResultKey) o;
        return this.displayKey.equals(that.displayKey) &&
                Objects.equals(this.oid, that.oid) &&
                Objects.equals(this.variant, that.variant);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.displayKey, this.oid, this.variant);
    }

    @Override
    @Nonnull
    public String toString() {
        // Shows the display key's name but not its variant: name "Placebo", oid "R1" and variant
        // "x" give "ARM Result: Placebo.R1 (x)". Two keys whose display keys differ only by
        // variant therefore print alike.
        final StringBuilder builder = new StringBuilder("ARM Result: ");

        builder.append(this.displayKey.getName());
        builder.append(".");
        builder.append(this.oid);

        if (!StringUtils.isBlank(this.variant)) {
            builder.append(" (");
            builder.append(this.variant);
            builder.append(")");
        }

        return builder.toString();
    }
}
