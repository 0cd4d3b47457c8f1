package net.sollatro.drawsome.utils.function;

/**
 * Represents an operation that accepts a single {@code boolean}-valued argument and returns no
 * result.
 * <p>
 * This is the primitive type specialization of {@link java.util.function.Consumer} for
 * {@code boolean}.
 */
@FunctionalInterface
public interface BooleanConsumer {

	/**
	 * Performs this operation on the given argument.
	 *
	 * @param value the input argument
	 */
	void accept(boolean value);
}
