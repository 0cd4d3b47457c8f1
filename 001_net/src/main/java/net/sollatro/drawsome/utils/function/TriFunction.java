/*
 * Function of three typed arguments that returns one result of type R.
 */
package net.sollatro.drawsome.utils.function;

@FunctionalInterface
public interface TriFunction<X, Y, Z, R> {

    R apply(X x, Y y, Z z);
}
