package net.sollatro.drawsome.utils.function;

/**
 * Represents an operation that accepts an object-valued and a {@code boolean}-valued argument,
 * and returns no result.
 * <p>
 * This is the {@code (reference, boolean)} specialization of {@link java.util.function.BiConsumer}.
 * <p>
 * Unlike most other functional interfaces, {@code ObjBooleanConsumer} is expected to operate via
 * side effects.
 * <p>
 * This is a functional interface whose functional method is
 * {@link #accept(Object, boolean)}.
 * 
 * @see java.util.function.Consumer
 * @see java.util.function.BiConsumer
 *
 * @param <T> the type of the object argument to the operation
 */
@FunctionalInterface
public interface ObjBooleanConsumer<T> {

	/**
	 * Performs this operation on the given arguments.
	 * 
	 * @param t the object input argument
	 * @param value the {@code boolean} input argument
	 */
	void accept(T t, boolean value);
}
