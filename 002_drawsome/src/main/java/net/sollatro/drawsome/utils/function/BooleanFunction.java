package net.sollatro.drawsome.utils.function;

/**
 * Represents a function that accepts a {@code boolean}-valued argument and produces a result.
 *<p>
 * This is the {@code boolean}-consuming specialization of {@link java.util.function.Function}.
 * <p>
 * This is a functional interface whose functional method is {@link #apply(boolean)}.
 *
 * @param <R> the type of return value from the function
 * @see java.util.function.Function
 */
@FunctionalInterface
public interface BooleanFunction<R> {

  /**
   * Applies this function to the given argument.
   *
   * @param value the function argument
   * @return the function result
   */
  R apply(boolean value);
}
