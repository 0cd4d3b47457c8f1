/*
 * Serializes a bag by running each overridden call under this wrapper's monitor before forwarding
 * it to the wrapped bag. Interface default methods cannot be synchronized, so inherited methods
 * such as toMap take the lock only within each primitive call they make, not across the whole
 * sequence.
 */
package net.sollatro.drawsome.data;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class SynchronizedBag implements Bag {
    @Nonnull
    private final Bag bag;

    public SynchronizedBag(@Nonnull Bag bag) {
        this.bag = bag;
    }

    @Override
    public synchronized void setObject(@Nonnull String key, @Nullable Object value) {
        bag.setObject(key, value);
    }

    @Override
    public synchronized boolean remove(@Nonnull String key) {
        return bag.remove(key);
    }

    @Override
    public synchronized int size() {
        return bag.size();
    }

    @Nonnull
    @Override
    public synchronized Set<String> getPropertyKeys() {
        // The wrapped bag's set is returned directly, so iterating it happens outside this lock.
        return bag.getPropertyKeys();
    }

    @Nullable
    @Override
    public synchronized Object getObject(@Nonnull String key) {
        return bag.getObject(key);
    }

    @Override
    public synchronized void setValues(@Nonnull ReadonlyBag properties) {
        bag.setValues(properties);
    }

    @Override
    public synchronized <T> void setValues(@Nonnull Map<String, T> properties) {
        bag.setValues(properties);
    }
}
