package net.sollatro.drawsome.utils;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

/**
 * Provides utility methods related to general algorithms.
 */
public final class Algorithms {
    private Algorithms() {
    }

    /**
     * Removes all of the elements that satisfy the given predicate from the list.
     *
     * @param list      the list
     * @param predicate the predicate
     * @param <T>       the element type
     */
    public static <T> void removeIf(
            @Nonnull List<T> list,
            @Nonnull Predicate<T> predicate) {
        // Survivors are shifted down to index current in their original order, so the list is
        // compacted in a single pass with no per-element removal shifting.
        int current = 0;
        int size = list.size();
        for (int index = current; index != size; ++index) {
            T element = list.get(index);
            if (!predicate.test(element)) {
                if (index != current) {
                    list.set(current, element);
                }
                ++current;
            }
        }
        // Trims from the tail so each removal moves no other elements; e.g. size 5 with 2 matches
        // removes index 4, then index 3.
        while (current != size) {
            list.remove(--size);
        }
    }
}
