/*
 * Groups values by a derived key into a read-only map of read-only lists, keeping the input order
 * within each list.
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;

final class CacheSupport {
    private CacheSupport() {
    }

    @Nonnull
    public static <K, V> Map<K, List<V>> groupByKey(@Nonnull Collection<V> values, @Nonnull Function<V, K> keyGetter) {
        var groups = new HashMap<K, List<V>>();
        for (V value : values) {
            var key = keyGetter.apply(value);
            // Values with a null key are dropped: inputs A with key x, B with null and C with x
            // give {x=[A, C]}.
            if (key != null) {
                var group = groups.computeIfAbsent(key, k -> new ArrayList<>());
                group.add(value);
            }
        }

        // A second pass wraps each group list read-only before the map itself is wrapped.
        var copy = new HashMap<K, List<V>>(groups.size());
        for (Map.Entry<K, List<V>> entry : groups.entrySet()) {
            copy.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
        }

        return Collections.unmodifiableMap(copy);
    }
}
