/*
 * Multimap index that groups elements of one type under a string key computed by a function the
 * caller supplies, keeping keys, and the elements under each key, in insertion order. A running
 * size counts elements across all keys, and every mutator keeps it in step with the buckets.
 * getElements() returns a live Collection view whose add and remove calls go through the same
 * methods, so the count stays right whichever way the index is edited. Keys are recomputed from
 * the element on every contains and remove, so an element's key must not change while it is
 * stored.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class ElementLookup<T> {
    
    @Nonnull
    private final Class<T> elementClass;
    
    @Nonnull
    private final Function<T, String> keyAccessor;
    
    /**
     * Maps each key to its bucket; remove(T) never leaves an empty bucket behind, so an empty map
     * means no elements.
     */
    @Nonnull
    private final Map<String, Set<T>> lookup = new LinkedHashMap<>();
    
    /**
     * Total number of elements across all buckets, e.g. k1:[a,b] and k2:[c] give 3; it is tracked
     * separately because the map's own size counts keys.
     */
    private int size;
    
    private ElementLookup(@Nonnull Class<T> elementClass, @Nonnull Function<T, String> keyAccessor) {
        this.elementClass = elementClass;
        this.keyAccessor = keyAccessor;
    }
    
    public static <T> ElementLookup<T> newInstance(@Nonnull Class<T> elementClass,
            @Nonnull Function<T, String> keyAccessor) {
        Objects.requireNonNull(elementClass);
        Objects.requireNonNull(keyAccessor);
        
        return new ElementLookup<>(elementClass, keyAccessor);
    }
    
    public boolean isEmpty() {
        return this.lookup.isEmpty();
    }
    
    public int size() {
        return this.size;
    }
    
    public boolean containsKey(@Nullable String key) {
        return this.lookup.containsKey(key);
    }
    
    public boolean contains(@Nonnull T element) {
        String key = this.keyAccessor.apply(element);
        Set<T> elements = this.lookup.get(key);
        
        return elements != null && elements.contains(element);
    }
    
    @Nonnull
    public String getKey(@Nonnull T element) {
        return this.keyAccessor.apply(element);
    }
    
    @Nonnull
    public Set<String> getKeys() {
        return this.lookup.keySet();
    }
    
    @Nullable
    public T getElement(@Nullable String key) {
        // Returns the first element added under the key, e.g. k1:[a,b] gives a, or null when the
        // key is absent.
        Set<T> elements = this.lookup.get(key);
        
        return (elements == null) ? null : elements.iterator().next();
    }
    
    @Nonnull
    public Collection<T> getElements(@Nullable String key) {
        Set<T> elements = this.lookup.get(key);
        
        // An absent key gives an empty set rather than null; a present key gives a read-only view
        // that follows later changes to that bucket.
        return (elements == null) ? Collections.emptySet() : Collections.unmodifiableSet(elements);
    }
    
    @Nonnull
    public Collection<T> getElements() {
        return new LookupCollection<>(this);
    }
    
    public boolean add(@Nonnull T element) {
        Objects.requireNonNull(element);
        
        String key = this.keyAccessor.apply(element);
        // Creates the bucket the first time a key is used.
        Set<T> elements = this.lookup.computeIfAbsent(key, k -> new LinkedHashSet<>());
        
        // An element equal to one already under the same key is rejected, which leaves size
        // unchanged and returns false.
        if (elements.add(element)) {
            this.size++;
            return true;
        }
        
        return false;
    }
    
    public void addAll(@Nonnull Collection<T> elements) {
        for (T element : elements) {
            this.add(element);
        }
    }
    
    @Nonnull
    public Collection<T> remove(@Nonnull String key) {
        // Drops the whole bucket: removing k1 from k1:[a,b], k2:[c] lowers size from 3 to 1 and
        // returns [a,b].
        Set<T> elements = this.lookup.remove(key);
        
        if (elements == null) {
            return Collections.emptySet();
        }
        
        this.size -= elements.size();
        return elements;
    }
    
    public boolean remove(@Nonnull T element) {
        String key = this.keyAccessor.apply(element);
        Set<T> elements = this.lookup.get(key);
        
        if (elements == null) {
            return false;
        }
        
        if (elements.remove(element)) {
            this.size--;
            
            // Removing the last element also drops its key, which keeps isEmpty and containsKey
            // correct; e.g. removing b from k1:[b] leaves k1 absent.
            if (elements.isEmpty()) {
                this.lookup.remove(key);
            }
            
            return true;
        }
        
        return false;
    }
    
    public boolean removeAll(@Nonnull Collection<T> elements) {
        boolean removed = false;
        
        for (T element : elements) {
            // The |= operator does not short-circuit, so every element is tried even after one has
            // been removed.
            removed |= this.remove(element);
        }
        
        return removed;
    }
    
    public void clear() {
        this.lookup.clear();
        this.size = 0;
    }
    
    /**
     * Live view over its ElementLookup with no state of its own beyond that reference.
     */
    private static final class LookupCollection<T> implements Collection<T> {
        
        @Nonnull
        private final ElementLookup<T> lookup;
        
        public LookupCollection(@Nonnull ElementLookup<T> lookup) {
            this.lookup = lookup;
        }
        
        @Override
        public int size() {
            return this.lookup.size();
        }
        
        @Override
        public boolean isEmpty() {
            return this.lookup.isEmpty();
        }
        
        @Override
        public boolean contains(@Nonnull Object o) {
            Class<T> elementClass = this.lookup.elementClass;
            
            // The class check keeps objects of other types from reaching the key function, which
            // accepts only T; such objects report false.
            return (elementClass.isInstance(o) && this.lookup.contains(elementClass.cast(o)));
        }
        
        @Nonnull
        @Override
        public Iterator<T> iterator() {
            // Walks the buckets in the order their keys were first used, then the elements within
            // each bucket in insertion order.
            return this.lookup.lookup.values().stream()
                    .flatMap(Collection::stream)
                    .iterator();
        }
        
        @Nonnull
        @Override
        public Object[] toArray() {
            return this.lookup.lookup.values().stream()
                    .flatMap(Collection::stream)
                    .toArray(Object[]::new);
        }
        
        @Nonnull
        @Override
        public <U> U[] toArray(@Nonnull U[] a) {
            List<T> elements = this.lookup.lookup.values().stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            
            // List.toArray fills a when it is large enough and otherwise allocates a new array of
            // the same component type.
            return elements.toArray(a);
        }
        
        @Override
        public boolean add(@Nonnull T element) {
            return this.lookup.add(element);
        }
        
        @Override
        public boolean remove(@Nonnull Object o) {
            Class<T> elementClass = this.lookup.elementClass;
            
            return (elementClass.isInstance(o) && this.lookup.remove(elementClass.cast(o)));
        }
        
        @Override
        public boolean containsAll(@Nonnull Collection<?> c) {
            Class<T> elementClass = this.lookup.elementClass;
            
            return c.stream()
                    .allMatch(x -> elementClass.isInstance(x) && this.lookup.contains(elementClass.cast(x)));
        }
        
        @Override
        public boolean addAll(@Nonnull Collection<? extends T> c) {
            boolean added = false;
            
            for (T element : c) {
                // The add call sits on the left of || so it runs for every element even after
                // added becomes true.
                added = this.lookup.add(element) || added;
            }
            
            return added;
        }
        
        @Override
        public boolean removeAll(@Nonnull Collection<?> c) {
            Class<T> elementClass = this.lookup.elementClass;
            
            // Objects of other types are dropped before removal, since they cannot be stored here.
            Collection<T> elements = c.stream()
                    .filter(elementClass::isInstance)
                    .map(elementClass::cast)
                    .collect(Collectors.toList());
            
            boolean removed = false;
            
            for (T element : elements) {
                removed = this.lookup.remove(element) || removed;
            }
            
            return removed;
        }
        
        @Override
        public boolean retainAll(@Nonnull Collection<?> c) {
            Class<T> elementClass = this.lookup.elementClass;
            
            Set<T> kept = c.stream()
                    .filter(elementClass::isInstance)
                    .map(elementClass::cast)
                    .collect(Collectors.toSet());
            
            // The elements to drop are first gathered into a list, because removing them while
            // streaming over the buckets would modify the maps being iterated.
            List<T> missing = this.lookup.lookup.values().stream()
                    .flatMap(Collection::stream)
                    .filter(k -> !kept.contains(k))
                    .collect(Collectors.toList());
            
            boolean removed = false;
            
            for (T element : missing) {
                removed = this.lookup.remove(element) || removed;
            }
            
            return removed;
        }
        
        @Override
        public void clear() {
            this.lookup.clear();
        }
    }
}
