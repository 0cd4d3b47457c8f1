/*
 * Gives a read-only view of a record by forwarding each ReadOnlyRecord read to the wrapped
 * instance, so the view always shows the wrapped record's current data. The view declares no
 * setters of its own, but the results of the copy methods and getValues are passed through exactly
 * as the wrapped record returns them.
 */
package net.sollatro.drawsome.data;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class UnmodifiableRecord implements ReadOnlyRecord {
    @Nonnull
    private final ReadOnlyRecord record;

    public UnmodifiableRecord(@Nonnull ReadOnlyRecord record) {
        this.record = record;
    }

    @Nonnull
    @Override
    public ReadOnlyRecord copyPrototype() {
        // The copy is returned as the wrapped record produced it, not wrapped in another
        // UnmodifiableRecord; copy() below behaves the same way.
        return record.copyPrototype();
    }

    @Nonnull
    @Override
    public ReadOnlyRecord copy() {
        return record.copy();
    }

    @Nullable
    @Override
    public String getPropertyKey(int ordinal) {
        return record.getPropertyKey(ordinal);
    }

    @Override
    public int getOrdinal(@Nonnull String key) {
        return record.getOrdinal(key);
    }

    @Nullable
    @Override
    public Object getObject(int ordinal) {
        return record.getObject(ordinal);
    }

    @Nonnull
    @Override
    public Object[] getValues() {
        // No copy is made here, so the array a caller receives is whatever the wrapped record's
        // getValues returns.
        return record.getValues();
    }

    @Override
    public int size() {
        return record.size();
    }

    @Nonnull
    @Override
    public Set<String> getPropertyKeys() {
        return record.getPropertyKeys();
    }
}
