/*
 * Provides lazily computed values and static factories that pick an implementation by how the
 * value depends on others: a plain supplier, one, two or three other Lazy values, or a collection
 * of them. The supplier-only form uses ThreadSafeLazy, and passing false as the flag selects
 * SingleThreadedLazy. The three-dependency form reuses the collection-based implementation by
 * packing the dependencies into a list and adapting the collected values back into three
 * arguments.
 */
package net.sollatro.drawsome.concurrent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.utils.function.TriFunction;

public interface Lazy<T> {

  T get();

  boolean isPresent();

  void ifPresent(@Nonnull
  Consumer<T> consumer);

  @Nonnull
  static <T> Lazy<T> newInstance(
      @Nonnull
      final Supplier<T> supplier
  ) {
    Objects.requireNonNull(supplier);
    return new ThreadSafeLazy<>(supplier);
  }

  @Nonnull
  static <T> Lazy<T> newInstance(
      @Nonnull
      final Supplier<T> supplier,
      final boolean isThreadSafe
  ) {
    Objects.requireNonNull(supplier);
    return isThreadSafe ? new ThreadSafeLazy<>(supplier) : new SingleThreadedLazy<>(supplier);
  }

  @Nonnull
  static <U, T> Lazy<T> newInstance(
      @Nonnull
      final Lazy<U> dependency,
      @Nonnull
      final Function<U, T> supplier
  ) {
    Objects.requireNonNull(dependency);
    Objects.requireNonNull(supplier);
    return new ThreadSafeWithDependencyLazy<>(dependency, supplier);
  }

  @Nonnull
  static <U, V, T> Lazy<T> newInstance(
      @Nonnull
      final Lazy<U> dependency1,
      @Nonnull
      final Lazy<V> dependency2,
      @Nonnull
      final BiFunction<U, V, T> supplier
  ) {
    Objects.requireNonNull(dependency1);
    Objects.requireNonNull(dependency2);
    Objects.requireNonNull(supplier);
    return new ThreadSafeWithTwoDependenciesLazy<>(dependency1, dependency2, supplier);
  }

  @Nonnull
  static <X, Y, Z, R> Lazy<R> newInstance(
      @Nonnull
      final Lazy<X> d1,
      @Nonnull
      final Lazy<Y> d2,
      @Nonnull
      final Lazy<Z> d3,
      @Nonnull
      final TriFunction<X, Y, Z, R> supplier
  ) {
    Objects.requireNonNull(d1);
    Objects.requireNonNull(d2);
    Objects.requireNonNull(d3);
    Objects.requireNonNull(supplier);
    // Java forbids creating an array of a generic type, so a raw Lazy array is built and viewed as
    // a fixed-size list whose order d1, d2, d3 fixes the argument order.
    @SuppressWarnings("unchecked")
    final List<Lazy<Object>> dependencies = Arrays.asList(new Lazy[]{
        d1,
        d2,
        d3
    });
    // the dependency values arrive in order, so they are read one after another from a single iterator
    final Function<Collection<Object>, R> adapter = data -> {
      final Iterator<?> iterator = data.iterator();
      // These assertions, active only when assertions are enabled, check that exactly three values
      // arrive.
      assert iterator.hasNext();
      final Object x = iterator.next();
      assert iterator.hasNext();
      final Object y = iterator.next();
      assert iterator.hasNext();
      final Object z = iterator.next();
      assert !iterator.hasNext();
      @SuppressWarnings({"unchecked", "rawtypes"})
      final R result = (R) ((TriFunction) supplier).apply(x, y, z);
      return result;
    };
    return new ThreadSafeWithDependenciesLazy<>(dependencies, adapter);
  }

  @Nonnull
  static <U, T> Lazy<T> newInstance(
      @Nonnull
      final Collection<Lazy<U>> dependencies,
      @Nonnull
      final Function<Collection<U>, T> supplier
  ) {
    Objects.requireNonNull(supplier);
    // With no dependencies the supplier is called with an empty list as a plain lazy value;
    // dependencies itself must not be null, since isEmpty() is called on it.
    if (dependencies.isEmpty()) {
      return new ThreadSafeLazy<>(() -> supplier.apply(Collections.emptyList()));
    } else {
      return new ThreadSafeWithDependenciesLazy<>(dependencies, supplier);
    }
  }

}
