/*
 * Builds ordered, read-only maps from a builder. build copies the builder's entries, so a builder
 * can go on filling and build again without changing maps already made.
 */
package net.sollatro.validator.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An immutable map keyed by name that keeps the order in which the names were put.
 */
public final class StringMap<V> extends AbstractMap<String, V> {
    private final Map<String, V> map;

    private StringMap(Map<String, V> map) {
        this.map = Collections.unmodifiableMap(map);
    }

    public static <V> Builder<V> builder() {
        return new Builder<>();
    }

    @Override
    public Set<Entry<String, V>> entrySet() {
        return map.entrySet();
    }

    /**
     * AbstractMap's own get and containsKey scan entrySet; these use the backing map's hash lookup
     * instead.
     */
    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public static final class Builder<V> {
        private final Map<String, V> map = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder<V> put(String key, V value) {
            // Putting a key again replaces its value but keeps the key's first position.
            map.put(key, value);
            return this;
        }

        public StringMap<V> build() {
            return new StringMap<>(new LinkedHashMap<>(map));
        }
    }
}
