package net.sollatro.drawsome.utils.function;

/**
 * Represents a predicate (boolean-valued function) of one char-valued
 * argument.
 *
 * <p>This is a functional interface whose functional method is
 * {@link #test(char)}.
 */
@FunctionalInterface
public interface CharPredicate {

    /**
     * Evaluates this predicate on the given argument.
     *
     * @param  value  the input argument
     * @return true if the input argument matches the predicate,
     *         otherwise false
     */
    boolean test(char value);

}
