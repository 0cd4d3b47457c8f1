/*
 * Keeps two element lookups in step. Iteration and size come only from the primary lookup, while
 * every add is sent to both lookups.
 */
package net.sollatro.drawsome.odm.models;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Collection view over two lookups that hold the same elements: it lists the first lookup, and an
 * element added through it goes into both. Nothing can be removed through it.
 */
final class AddOnlyPipingCollection<T> extends AbstractCollection<T> {

    @Nonnull
    private final ElementLookup<T> primary;

    @Nonnull
    private final ElementLookup<T> secondary;

    AddOnlyPipingCollection(@Nonnull ElementLookup<T> primary, @Nonnull ElementLookup<T> secondary) {
        this.primary = Objects.requireNonNull(primary);
        this.secondary = Objects.requireNonNull(secondary);
    }

    @Nonnull
    @Override
    public Iterator<T> iterator() {
        return primary.getElements().iterator();
    }

    @Override
    public int size() {
        return primary.size();
    }

    @Override
    public boolean add(@Nonnull T element) {
        boolean added = primary.add(element);
        // The secondary add is written first in the expression so that it always runs; with added
        // on the left, || would skip it whenever the primary add succeeded. The result is true if
        // either lookup changed.
        return secondary.add(element) || added;
    }
}
