/*
 * Lazy value built from two other lazies: the first get resolves the first and then the second,
 * and applies the two-argument function once under double-checked locking, caching the result in
 * the volatile field.
 */
package net.sollatro.drawsome.concurrent;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * Double-checked locking, with a sentinel marking the not-yet-supplied state.
 */
final class ThreadSafeWithTwoDependenciesLazy<U, V, T> implements Lazy<T> {
  @Nonnull private static final Object UNINITIALIZED = new Object();

  @Nonnull private final Lazy<U> dependency1Lazy;
  @Nonnull private final Lazy<V> dependency2Lazy;
  @Nonnull private final BiFunction<U, V, T> supplier;

  @Nullable private volatile T instance = (T) UNINITIALIZED;

  public ThreadSafeWithTwoDependenciesLazy(
      @Nonnull Lazy<U> dep1Lazy,
      @Nonnull Lazy<V> dep2Lazy,
      @Nonnull BiFunction<U, V, T> supplierFn) {
    this.dependency1Lazy = dep1Lazy;
    this.dependency2Lazy = dep2Lazy;
    this.supplier = supplierFn;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    T result = instance;

    if (result == UNINITIALIZED) {
      // Both are resolved before locking, so a failure in either leaves this value unset and the
      // next get retries; neither dependency's initialization runs while this lock is held.
      U dependency1 = dependency1Lazy.get();
      V dependency2 = dependency2Lazy.get();

      synchronized(this) {
        result = instance;

        if (result == UNINITIALIZED) {
          // Only the first thread to reach this point under the lock stores a result.
          instance = result = supplier.apply(dependency1, dependency2);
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
