package net.sollatro.drawsome.concurrent;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import javax.annotation.Nonnull;

/**
 * Like {@link Lazy}, but allows the wrapped value to be reset and reinitialized.
 *
 * @param <T> the type of reference which will be instantiated on-demand
 */
public interface MutableReference<T> {
  T get();

  /**
   * Returns the value held before clearing, or null if get had not run since the last reset.
   */
  T reset();

  boolean isPresent();

  void ifPresent(@Nonnull Consumer<T> fn);

  /**
   * The operator receives the previous value, which is null before the first get.
   */
  @Nonnull
  static <T> MutableReference<T> newInstance(@Nonnull UnaryOperator<T> supplier) {
    Objects.requireNonNull(supplier);
    return new ThreadSafeMutableReference<>(supplier);
  }
}
