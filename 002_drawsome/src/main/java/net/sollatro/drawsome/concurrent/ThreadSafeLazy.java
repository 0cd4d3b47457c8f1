/*
 * Lazily computed value shared across threads. get reads the volatile field and, only while it
 * still holds the sentinel, locks and re-checks before running the supplier, so the supplier is
 * not run again after it returns and later reads take no lock.
 */
package net.sollatro.drawsome.concurrent;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * Double-checked locking, with a sentinel marking the not-yet-supplied state.
 */
final class ThreadSafeLazy<T> implements Lazy<T> {
  @Nonnull private static final Object UNINITIALIZED = new Object();

  @Nonnull private final Supplier<T> supplier;

  @Nullable private volatile T instance = (T) UNINITIALIZED;

  public ThreadSafeLazy(@Nonnull Supplier<T> supplier) {
    this.supplier = supplier;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    T result = instance;

    if (result == UNINITIALIZED) {
      synchronized(this) {
        result = instance;

        // If the supplier throws, the sentinel stays and the next get tries again.
        if (result == UNINITIALIZED) {
          instance = result = supplier.get();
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
