package net.sollatro.drawsome.utils.function;

/**
 * Represents a function that produces a double-valued result for {@code boolean}-valued input.
 *<p>
 * This is a functional interface whose functional method is
 * {@link #applyAsDouble(boolean)}.
 *
 * @see java.util.function.ToDoubleFunction
 */
@FunctionalInterface
public interface BooleanToDoubleFunction {

  /**
   * Applies this function to the given argument.
   *
   * @param value the function argument
   * @return the function result
   */
  double applyAsDouble(boolean value);
}
