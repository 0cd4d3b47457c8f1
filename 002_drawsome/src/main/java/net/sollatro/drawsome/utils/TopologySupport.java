package net.sollatro.drawsome.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * Provides functionalities related to topology.
 */
@SuppressWarnings("WeakerAccess")
public final class TopologySupport {
    private TopologySupport() {
    }

    /**
     * Processes the items topologically.
     *
     * @param items               the collection of the items
     * @param keyGetter           the key getter
     * @param prerequisitesGetter the prerequisites getter.
     *                            The returned result will be used to retrieve the values from values lookup,
     *                            which is passed to the reducer when the item is processed
     * @param reducer             the reducer, which takes the current item and a values lookup, then returns value.
     *                            The values lookup has values of the items which {@code prerequisitesGetter}
     *                            returned within its value
     * @param <I>                 the item type
     * @param <K>                 the key type
     * @param <R>                 the value type
     * @return the value lookup
     * @throws TopologyException if there is a cyclic dependency among the items
     */
    @Nonnull
    public static <I, K, R> Map<K, R> processTopologically(
            @Nonnull Collection<I> items,
            @Nonnull Function<I, K> keyGetter,
            @Nonnull Function<I, Collection<K>> prerequisitesGetter,
            @Nonnull BiFunction<I, Map<K, R>, R> reducer) throws TopologyException {
        // The single key is wrapped as a one-element alias list so both entry points share one
        // implementation.
        return processTopologicallyWithAliases(items, v -> Collections.singletonList(keyGetter.apply(v)),
                prerequisitesGetter, reducer);
    }

    /**
     * Processes the items topologically.
     *
     * @param items               the collection of the items
     * @param keyGetter           the key getter.
     *                            Each item might have multiple alias-keys to reference itself, which will be used to
     *                            hold the returned value.
     * @param prerequisitesGetter the prerequisites getter.
     *                            The returned result will be used to retrieve the values from values lookup,
     *                            which is passed to the reducer when the item is processed
     * @param reducer             the reducer, which takes the current item and a values lookup, then returns value.
     *                            The values lookup has values of the items which {@code prerequisitesGetter}
     *                            returned within its value
     * @param <I>                 the item type
     * @param <K>                 the key type
     * @param <R>                 the value type
     * @return the value lookup
     * @throws TopologyException if there is a cyclic dependency among the items
     */
    @Nonnull
    public static <I, K, R> Map<K, R> processTopologicallyWithAliases(
            @Nonnull Collection<I> items,
            @Nonnull Function<I, Collection<K>> keyGetter,
            @Nonnull Function<I, Collection<K>> prerequisitesGetter,
            @Nonnull BiFunction<I, Map<K, R>, R> reducer) throws TopologyException {
        Objects.requireNonNull(keyGetter);
        Objects.requireNonNull(prerequisitesGetter);
        Objects.requireNonNull(reducer);

        // The map is presized to the item count; items with several aliases add more entries than
        // that.
        Worker<I, K, R> worker = new Worker<>(keyGetter, prerequisitesGetter, reducer, items.size());
        worker.process(items);
        return worker.getResultLookup();
    }

    /**
     * Represents the worker who handles tasks defined in the outer {@link TopologySupport} class.
     *
     * @param <I> the item type
     * @param <K> the key type
     * @param <R> the value type
     */
    private final static class Worker<I, K, R> {
        /** The key getter. */
        @Nonnull
        private final Function<I, Collection<K>> keyGetter;
        /** The prerequisites getter. */
        @Nonnull
        private final Function<I, Collection<K>> prerequisitesGetter;
        /** The reducer. */
        @Nonnull
        private final BiFunction<I, Map<K, R>, R> reducer;
        /** The to-be-built result lookup. */
        @Nonnull
        private final Map<K, R> processed;

        /**
         * Initializes a new instance of the {@code Worker<I, K, R>} class.
         *
         * @param keyGetter           the key getter
         * @param prerequisitesGetter the prerequisites getter
         * @param reducer             the reducer
         * @param capacity            the capacity
         */
        public Worker(
                @Nonnull Function<I, Collection<K>> keyGetter,
                @Nonnull Function<I, Collection<K>> prerequisitesGetter,
                @Nonnull BiFunction<I, Map<K, R>, R> reducer,
                int capacity) {
            this.keyGetter = keyGetter;
            this.prerequisitesGetter = prerequisitesGetter;
            this.reducer = reducer;
            // Holds the result under every alias key; reducers see only copies of the entries they
            // need.
            this.processed = new HashMap<>(capacity);
        }

        /**
         * Gets the result lookup.
         *
         * @return the lookup of the processing results
         */
        @Nonnull
        public Map<K, R> getResultLookup() {
            // Returns the live map, not a copy.
            return processed;
        }

        /**
         * Processes the items topologically.
         *
         * @param items the collection of the items
         */
        public void process(@Nonnull Collection<I> items) {
            // Each full pass over the queue is one generation; items whose prerequisites are not
            // all ready move on to the next generation.
            Queue<I> queue = new ArrayDeque<>(items);
            // Ends because each generation either reduces at least one item or throws, so n items
            // take at most n generations; empty input gives an empty map.
            while (!queue.isEmpty())
                queue = processNextGeneration(queue);
        }

        /**
         * Processes one generation.
         *
         * @param queue the queue where to retrieve items
         * @return the queue for incomplete items
         */
        @Nonnull
        private Queue<I> processNextGeneration(@Nonnull Queue<I> queue) {
            Queue<I> nextQueue = new ArrayDeque<>();
            // Items reduced earlier in the same pass count, so a chain that is already in
            // dependency order resolves in a single generation.
            boolean madeProgress = false;
            while (!queue.isEmpty()) {
                I item = queue.poll();
                Collection<K> prerequisites = prerequisitesGetter.apply(item);
                // Only prerequisites already processed are returned, so equal sizes mean all of
                // them are ready. Keys must be distinct: duplicates collapse in the lookup, the
                // sizes never match and the item is reported as cyclic.
                Map<K, R> results = getPrerequisiteResults(prerequisites);
                if (prerequisites.size() == results.size()) {
                    R result = reducer.apply(item, results);
                    // Every alias key maps to the same result; a key already produced by another
                    // item is overwritten.
                    Collection<K> keys = keyGetter.apply(item);
                    for (K key : keys)
                        processed.put(key, result);
                    madeProgress = true;
                    continue;
                }
                nextQueue.add(item);
            }
            // A whole generation passed without a reduction, so the remaining items wait on each
            // other or on keys that no item provides; both cases are reported as cyclic, in queue
            // order.
            if (!madeProgress) {
                List<I> unprocessed = new ArrayList<>(nextQueue);
                throw new TopologyException("There is a cyclic dependency among the items.", unprocessed);
            }
            return nextQueue;
        }

        /**
         * Gets the prerequisite values lookup.
         *
         * @param prerequisites the prerequisites
         * @return the prerequisite values lookup of the prerequisites
         */
        @Nonnull
        private Map<K, R> getPrerequisiteResults(@Nonnull Collection<K> prerequisites) {
            // Items with no prerequisites get a shared empty map and always resolve in the first
            // generation.
            if (prerequisites.isEmpty())
                return Collections.emptyMap();
            Map<K, R> lookup = new HashMap<>(prerequisites.size());
            for (K key : prerequisites) {
                // Uses containsKey rather than a null check on get, because a reducer may return
                // null and that still counts as processed.
                if (processed.containsKey(key)) {
                    R result = processed.get(key);
                    lookup.put(key, result);
                }
            }
            // Unmodifiable so the reducer cannot change it; it holds only this item's own
            // prerequisites, not every result.
            return Collections.unmodifiableMap(lookup);
        }
    }
}
