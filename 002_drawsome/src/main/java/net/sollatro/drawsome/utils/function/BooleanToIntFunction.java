package net.sollatro.drawsome.utils.function;

/**
 * Represents a function that accepts a {@code boolean}-valued argument and produces an int-valued
 * result.
 * <p>
 * This is the {@code boolean}-to-{@code int} primitive specialisation for {@link java.util.function.Function}.
 * <p>
 * This is a functional interface whose functional method is {@link #applyAsInt(boolean)}.
 *
 * @see java.util.function.Function
 */
@FunctionalInterface
public interface BooleanToIntFunction {

  /**
   * Applies this function to the given argument.
   *
   * @param value the function argument
   * @return the function result
   */
  int applyAsInt(boolean value);
}
