/*
 * Exposes only the three ReadonlyBag primitives by forwarding, so callers holding it get no
 * setters, while every read reflects the wrapped bag's current contents.
 */
package net.sollatro.drawsome.data;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class UnmodifiableBag implements ReadonlyBag {
    @Nonnull
    private final ReadonlyBag bag;

    public UnmodifiableBag(@Nonnull ReadonlyBag bag) {
        this.bag = bag;
    }

    @Override
    public int size() {
        return bag.size();
    }

    @Nonnull
    @Override
    public Set<String> getPropertyKeys() {
        return bag.getPropertyKeys();
    }

    @Nullable
    @Override
    public Object getObject(@Nonnull String key) {
        return bag.getObject(key);
    }
}
