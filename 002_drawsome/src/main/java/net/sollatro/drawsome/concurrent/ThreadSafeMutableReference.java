/*
 * Every method locks on the instance. Each get feeds the stored value, starting from null, through
 * the mapping function and stores the result; reset returns the stored value and starts over from
 * null.
 */
package net.sollatro.drawsome.concurrent;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class ThreadSafeMutableReference<T> implements MutableReference<T> {
  @Nonnull private final UnaryOperator<T> mappingFunction;

  @Nullable private T instance;
  private boolean evaluated;

  public ThreadSafeMutableReference(@Nonnull UnaryOperator<T> mappingFunction) {
    this.mappingFunction = mappingFunction;
  }

  @Override
  @Nullable
  public synchronized T get() {
    T result = mappingFunction.apply(this.instance);

    this.instance = result;
    this.evaluated = true;

    return result;
  }

  @Override
  public synchronized T reset() {
    // Before any get, or after reset, this returns null rather than a leftover value.
    T originalInstance = this.evaluated ? this.instance : null;

    this.instance = null;
    this.evaluated = false;

    return originalInstance;
  }

  @Override
  public synchronized boolean isPresent() {
    return this.evaluated;
  }

  @Override
  public void ifPresent(@Nonnull Consumer<T> fn) {
    T currentInstance = null;
    boolean wasEvaluated;

    synchronized (this) {
      wasEvaluated = evaluated;

      if (wasEvaluated) {
        currentInstance = instance;
      }
    }

    // fn runs outside the lock, so a slow fn does not hold up other threads' get or reset.
    if (wasEvaluated) {
      fn.accept(currentInstance);
    }
  }
}
