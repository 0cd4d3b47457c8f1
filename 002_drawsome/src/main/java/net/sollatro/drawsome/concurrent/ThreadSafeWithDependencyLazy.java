/*
 * Lazy value derived from one other lazy: the first get resolves the dependency, then uses the
 * same double-checked locking to apply the function once and cache the result in the volatile
 * field.
 */
package net.sollatro.drawsome.concurrent;

import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * Double-checked locking, with a sentinel marking the not-yet-supplied state.
 */
final class ThreadSafeWithDependencyLazy<U, T> implements Lazy<T> {
  @Nonnull private static final Object UNINITIALIZED = new Object();

  @Nonnull private final Lazy<U> dependencyLazy;
  @Nonnull private final Function<U, T> supplier;

  @Nullable private volatile T instance = (T) UNINITIALIZED;

  public ThreadSafeWithDependencyLazy(
      @Nonnull Lazy<U> depLazy,
      @Nonnull Function<U, T> supplierFn) {
    this.dependencyLazy = depLazy;
    this.supplier = supplierFn;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    T result = instance;

    if (result == UNINITIALIZED) {
      // Resolved outside the lock so the dependency's own initialization never runs while this
      // lock is held; a racing thread may also resolve it, but the re-check below lets only one
      // thread apply the function.
      U dependency = dependencyLazy.get();

      synchronized(this) {
        result = instance;

        if (result == UNINITIALIZED) {
          instance = result = supplier.apply(dependency);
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
