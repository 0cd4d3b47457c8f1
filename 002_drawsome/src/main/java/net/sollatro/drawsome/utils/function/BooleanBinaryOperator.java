package net.sollatro.drawsome.utils.function;

/**
 * Represents an operation upon two {@code boolean}-valued operands and producing a
 * {@code boolean}-valued result.
 * <p>
 * This is the primitive type specialization of {@link java.util.function.BinaryOperator} for {@code boolean}.
 * <p>
 * This is a functional interface whose functional method is {@link #applyAsBoolean(boolean, boolean)}.
 * 
 * @see java.util.function.BinaryOperator
 */
@FunctionalInterface
public interface BooleanBinaryOperator {

	/**
	 * Applies this operator to the given operands.
	 *
	 * @param left the first operand
	 * @param right the second operand
	 * @return the operator result
	 */
	boolean applyAsBoolean(boolean left, boolean right);
}
