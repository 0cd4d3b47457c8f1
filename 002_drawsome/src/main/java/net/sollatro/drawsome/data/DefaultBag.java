/*
 * Stores the bag's properties in one map that every method reads or changes directly; because null
 * is never stored, a removed key and a key that was never set both read back as null.
 */
package net.sollatro.drawsome.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A bag over a LinkedHashMap: properties keep the order in which they were first set. Setting a
 * null value removes the property.
 */
public class DefaultBag implements Bag {
    @Nonnull
    private final Map<String, Object> properties;

    public DefaultBag() {
        this.properties = new LinkedHashMap<>();
    }

    public DefaultBag(int initialCapacity) {
        this.properties = new LinkedHashMap<>(initialCapacity);
    }

    public DefaultBag(@Nonnull ReadonlyBag bag) {
        // Sizes the map from the source's property count, then copies its entries through
        // setValues, which this class inherits rather than defines.
        this(bag.size());
        setValues(bag);
    }

    @Override
    public int size() {
        return properties.size();
    }

    @Nonnull
    @Override
    public Set<String> getPropertyKeys() {
        // Read-only view: callers see later changes, but they cannot remove keys through it and so
        // go around setObject.
        return Collections.unmodifiableSet(properties.keySet());
    }

    @Nullable
    @Override
    public Object getObject(@Nonnull String key) {
        return properties.get(key);
    }

    @Override
    public void setObject(@Nonnull String key, @Nullable Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            // Putting a key that is already present keeps its original position in the order; only
            // a remove followed by a new set moves the key to the end.
            properties.put(key, value);
        }
    }

    @Override
    public boolean remove(@Nonnull String key) {
        // True only if the key was present, since stored values are never null.
        return properties.remove(key) != null;
    }

    @Override
    public void clear() {
        properties.clear();
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
