/*
 * Lazily computes a value from a list of other lazies. The first get resolves every dependency in
 * list order, then locks and re-checks the volatile field before applying the supplier to their
 * results, so later reads take no lock.
 */
package net.sollatro.drawsome.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * Double-checked locking, with a sentinel marking the not-yet-supplied state.
 */
final class ThreadSafeWithDependenciesLazy<U, T> implements Lazy<T> {
  @Nonnull private static final Object UNINITIALIZED = new Object();

  @Nonnull private final List<Lazy<U>> dependencyLazies;
  @Nonnull private final Function<Collection<U>, T> supplier;

  @Nullable private volatile T instance = (T) UNINITIALIZED;

  public ThreadSafeWithDependenciesLazy(
      @Nonnull Collection<Lazy<U>> depLazies,
      @Nonnull Function<Collection<U>, T> supplierFn) {
    // Copies the given lazies, so later changes to the caller's collection are not seen; a null
    // element throws NullPointerException here.
    List<Lazy<U>> dependencyLazyList = new ArrayList<>(depLazies.size());
    for (Lazy<U> depLazy : depLazies) {
      dependencyLazyList.add(Objects.requireNonNull(depLazy));
    }
    this.dependencyLazies = dependencyLazyList;
    this.supplier = supplierFn;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    T result = instance;

    if (result == UNINITIALIZED) {
      // Dependencies are resolved before taking the lock, so their own suppliers never run while
      // this lock is held; two racing threads may both resolve them, but only the first to lock
      // applies the supplier.
      List<U> dependencies = dependencyLazies.stream()
          .map(Lazy::get)
          .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));

      synchronized(this) {
        result = instance;

        if (result == UNINITIALIZED) {
          instance = result = supplier.apply(dependencies);
        }
      }
    }

    return result;
  }

  @Override
  public boolean isPresent() {
    return instance != UNINITIALIZED;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void ifPresent(@Nonnull Consumer<T> fn) {
    T result = instance;
    if (result != UNINITIALIZED) {
      fn.accept(result);
    }
  }
}
