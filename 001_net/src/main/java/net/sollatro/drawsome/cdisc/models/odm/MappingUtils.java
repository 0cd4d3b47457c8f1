/*
 * Static stream helpers that turn collections of ODM model objects into unmodifiable lists and
 * grouped maps for the model classes in this package. Each method streams the input once and
 * applies the given mapper, filter or key function. It then wraps each result list, and each
 * grouped map, in a Collections unmodifiable view so callers cannot change them. The grouping
 * overloads without an ordered flag delegate with false, which gives HashMap key order.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

final class MappingUtils {

    private MappingUtils() {
        // Do not instantiate
    }

    @Nonnull
    public static <T, U> List<U> map(@Nonnull Collection<T> items, @Nonnull Function<T, U> mapper) {
        return items
                .stream()
                .map(mapper)
                .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
    }

    /**
     * Maps first, so the predicate sees the mapped values. filterAndMap below tests the original
     * items instead, so its mapper never runs on rejected items.
     */
    @Nonnull
    public static <T, U> List<U> mapAndFilter(@Nonnull Collection<T> items, @Nonnull Function<T, U> mapper, @Nonnull Predicate<U> filter) {
        return items
                .stream()
                .map(mapper)
                .filter(filter)
                .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
    }

    @Nonnull
    public static <T, U> List<U> filterAndMap(@Nonnull Collection<T> items, @Nonnull Predicate<T> filter, @Nonnull Function<T, U> mapper) {
        return items
                .stream()
                .filter(filter)
                .map(mapper)
                .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
    }

    @Nonnull
    public static <K, V> Map<K, List<V>> groupBy(@Nonnull Collection<V> items, @Nonnull Function<V, K> keyGetter, @Nonnull Predicate<K> keyFilter) {
        return groupBy(items, keyGetter, keyFilter, false);
    }

    /**
     * keyGetter runs twice per item, once in the filter and once as the classifier, so it must
     * return the same key both times. keyFilter must reject null keys, because groupingBy throws
     * NullPointerException on a null key. With ordered true, items a1, b1, a2 with keys a, b, a
     * give {a=[a1, a2], b=[b1]} with keys in first-seen order. HashMap gives no key order. Each
     * list keeps input order.
     */
    @Nonnull
    public static <K, V> Map<K, List<V>> groupBy(@Nonnull Collection<V> items, @Nonnull Function<V, K> keyGetter, @Nonnull Predicate<K> keyFilter, boolean ordered) {
        return items
                .stream()
                .filter(i -> keyFilter.test(keyGetter.apply(i)))
                .collect(Collectors.collectingAndThen(
                        Collectors.groupingBy(
                                keyGetter,
                                ordered ? LinkedHashMap::new : HashMap::new,
                                Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList)
                        ),
                        Collections::unmodifiableMap
                ));
    }

    @Nonnull
    public static <T, K, V> Map<K, List<V>> mapAndGroupBy(@Nonnull Collection<T> items, @Nonnull Function<T, K> keyGetter, @Nonnull Function<T, V> valueGetter, @Nonnull Predicate<K> keyFilter) {
        return mapAndGroupBy(items, keyGetter, valueGetter, keyFilter, false);
    }

    /**
     * Works like groupBy but stores valueGetter's result instead of the item. For example, two
     * items both keyed a, with values 1 and 2, give {a=[1, 2]}.
     */
    @Nonnull
    public static <T, K, V> Map<K, List<V>> mapAndGroupBy(@Nonnull Collection<T> items, @Nonnull Function<T, K> keyGetter, @Nonnull Function<T, V> valueGetter, @Nonnull Predicate<K> keyFilter, boolean ordered) {
        return items
                .stream()
                .filter(i -> keyFilter.test(keyGetter.apply(i)))
                .collect(Collectors.collectingAndThen(
                        Collectors.groupingBy(
                                keyGetter,
                                ordered ? LinkedHashMap::new : HashMap::new,
                                Collectors.mapping(valueGetter, Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList))
                        ),
                        Collections::unmodifiableMap
                ));
    }

}
