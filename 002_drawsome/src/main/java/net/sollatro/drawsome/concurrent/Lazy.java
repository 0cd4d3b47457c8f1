package net.sollatro.drawsome.concurrent;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * Instantiates an object on-demand, but only once.  Thus, object creation is "lazy,"
 * and it happens only once.
 * <p>
 * {@link #isPresent()} may be invoked at any time to determine whether the underlying
 * object has been instantiated or not.
 * <p>
 * Thread-safety is supported: if so configured, only one thread will ever be allowed
 * to supply the underlying instance, but all threads are allowed to inspect the lazy
 * object and determine if there is a present instance or not.
 *
 * @param <T> the type of object which will be instantiated on-demand
 */
public interface Lazy<T> {
  T get();

  boolean isPresent();

  void ifPresent(@Nonnull Consumer<T> fn);

  /**
   * Defaults to the thread-safe implementation.
   */
  @Nonnull
  static <T> Lazy<T> newInstance(@Nonnull Supplier<T> supplier) {
    Objects.requireNonNull(supplier);
    return new ThreadSafeLazy<>(supplier);
  }

  @Nonnull
  static <T> Lazy<T> newInstance(@Nonnull Supplier<T> supplier, boolean isThreadSafe) {
    Objects.requireNonNull(supplier);

    if (isThreadSafe) {
      return new ThreadSafeLazy<>(supplier);
    } else {
      // Has no synchronization, so it must stay confined to one thread.
      return new SingleThreadedLazy<>(supplier);
    }
  }

  /**
   * The dependency is resolved through its own get, and that value is passed to the function when
   * this value is first requested.
   */
  @Nonnull
  static <U, T> Lazy<T> newInstance(@Nonnull Lazy<U> depLazy, @Nonnull Function<U, T> supplierFn) {
    Objects.requireNonNull(depLazy);
    Objects.requireNonNull(supplierFn);

    return new ThreadSafeWithDependencyLazy<>(depLazy, supplierFn);
  }

  @Nonnull
  static <U, V, T>
  Lazy<T> newInstance(
      @Nonnull Lazy<U> dep1Lazy,
      @Nonnull Lazy<V> dep2Lazy,
      @Nonnull BiFunction<U, V, T> fn) {
    Objects.requireNonNull(dep1Lazy);
    Objects.requireNonNull(dep2Lazy);
    Objects.requireNonNull(fn);

    return new ThreadSafeWithTwoDependenciesLazy<>(dep1Lazy, dep2Lazy, fn);
  }

  /**
   * depLazies must be non-null, and the collection is read in iteration order.
   */
  @Nonnull
  static <U, T> Lazy<T> newInstance(
      @Nonnull Collection<Lazy<U>> depLazies,
      @Nonnull Function<Collection<U>, T> supplierFn) {
    Objects.requireNonNull(supplierFn);

    // With no dependencies, the function still runs once, with an empty list.
    if (depLazies.isEmpty()) {
      return new ThreadSafeLazy<>(() -> supplierFn.apply(Collections.emptyList()));
    }

    return new ThreadSafeWithDependenciesLazy<>(depLazies, supplierFn);
  }
}
