/*
 * Holds, without change after construction, the property a lookup read and the value found there;
 * the property name is required even when the value is null.
 */
package net.sollatro.drawsome.cdisc.conditions.evaluation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The value found by a {@link ValueLookup}, with the property it was read from. The value itself
 * may be null.
 */
public final class ValueLookupResult {
    @Nonnull
    private final String property;
    @Nullable
    private final Object value;

    public ValueLookupResult(@Nonnull String property, @Nullable Object value) {
        this.property = property;
        this.value = value;
    }

    @Nonnull
    public String getProperty() {
        return property;
    }

    @Nullable
    public Object getValue() {
        return value;
    }
}
