package net.sollatro.drawsome.utils.function;

/**
 * Represents a function that accepts a {@code boolean}-valued argument and produces a long-valued
 * result.
 * <p>
 * This is the {@code boolean}-to-{@code long} primitive specialisation for {@link java.util.function.Function}.
 * <p>
 * This is a functional interface whose functional method is {@link #applyAsLong(boolean)}.
 *
 * @see java.util.function.Function
 */
@FunctionalInterface
public interface BooleanToLongFunction {

  /**
   * Applies this function to the given argument.
   *
   * @param value the function argument
   * @return the function result
   */
  long applyAsLong(boolean value);
}
