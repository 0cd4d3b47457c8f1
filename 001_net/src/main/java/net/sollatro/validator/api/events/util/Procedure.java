/*
 * Functional interface for a no-argument action with no result, usable as a lambda.
 */
package net.sollatro.validator.api.events.util;

@FunctionalInterface
public interface Procedure {
    void execute();
}
