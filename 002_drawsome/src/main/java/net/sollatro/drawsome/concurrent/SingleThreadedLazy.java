/*
 * Unsynchronized lazy holder: the first get runs the supplier and caches its result, even null,
 * and ifPresent runs fn only after that.
 */
package net.sollatro.drawsome.concurrent;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class SingleThreadedLazy<T> implements Lazy<T> {
  @Nonnull private final Supplier<T> supplier;

  @Nullable private T instance;
  /**
   * A separate flag rather than a null check, so a supplier that returns null is still called only
   * once.
   */
  private boolean isInitialized;

  public SingleThreadedLazy(@Nonnull Supplier<T> supplier) {
    this.supplier = supplier;
  }

  @Override
  public T get() {
    if (!isInitialized) {
      instance = supplier.get();
      isInitialized = true;
    }

    return instance;
  }

  @Override
  public boolean isPresent() {
    return isInitialized;
  }

  @Override
  public void ifPresent(@Nonnull Consumer<T> fn) {
    if (isInitialized) {
      fn.accept(instance);
    }
  }
}
