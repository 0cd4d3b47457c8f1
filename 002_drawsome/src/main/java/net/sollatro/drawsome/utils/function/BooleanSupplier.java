package net.sollatro.drawsome.utils.function;

/**
 * Represents a supplier of {@code boolean}-valued results.
 * <p>
 * This is the {@code boolean}-producing specialization of {@link java.util.function.Supplier}.
 * <p>
 * This is a functional interface whose functional method is {@link #getAsBoolean()}.
 * 
 * @see java.util.function.Supplier
 */
@FunctionalInterface
public interface BooleanSupplier {

  /**
   * Gets a result.
   *
   * @return a result
   */
  boolean getAsBoolean();
}
