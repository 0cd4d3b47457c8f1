/*
 * Immutable lookup key for a dataset, identified by a name and an optional variant, both nullable.
 * Two keys are equal, and hash alike, only when name and variant both match. A null variant and an
 * empty one still count as different. The one-argument of passes a null variant.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public final class DatasetKey implements ModelKey {

    @Nullable
    private final String name;
    @Nullable
    private final String variant;

    private DatasetKey(@Nullable final String name,
                       @Nullable final String variant) {
        this.name = name;
        this.variant = variant;
    }

    @Nonnull
    public static DatasetKey of(@Nullable final String name) {
        return new DatasetKey(name, null);
    }

    @Nonnull
    public static DatasetKey of(@Nullable final String name,
                                @Nullable final String variant) {
        return new DatasetKey(name, variant);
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
        final DatasetKey that = (DatasetKey) o;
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
        // Prints "Dataset: " and the name, with the variant in parentheses unless blank. Name "AE"
        // with variant "b" gives "Dataset: AE (b)", and a null name prints as "null".
        final StringBuilder builder = new StringBuilder("Dataset: ");

        builder.append(this.name);

        if (!StringUtils.isBlank(this.variant)) {
            builder.append(" (");
            builder.append(this.variant);
            builder.append(")");
        }

        return builder.toString();
    }
}
