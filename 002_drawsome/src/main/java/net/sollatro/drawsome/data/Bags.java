/*
 * Static factories for read-only bags: one shared empty bag with size 0, no keys and null for
 * every lookup, and a read-only wrapper over an existing bag.
 */
package net.sollatro.drawsome.data;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Bags {
    private static final ReadonlyBag EMPTY = new ReadonlyBag() {
        @Override
        public int size() {
            return 0;
        }

        @Nonnull
        @Override
        public Set<String> getPropertyKeys() {
            return Collections.emptySet();
        }

        @Nullable
        @Override
        public Object getObject(@Nonnull String key) {
            return null;
        }
    };

    private Bags() {
    }

    @Nonnull
    public static ReadonlyBag emptyBag() {
        return EMPTY;
    }

    @Nonnull
    public static ReadonlyBag unmodifiableBag(@Nonnull ReadonlyBag bag) {
        // Fails at the call with a NullPointerException rather than later inside the wrapper.
        Objects.requireNonNull(bag);

        return new UnmodifiableBag(bag);
    }
}
