package net.belvelor.core.events;

/**
 * Listener of the events a client reports. One of the core types that the AWS wrapper's own signatures
 * carry; it lives beside the wrapper's stand-in (stubs/aws) because the wrapper is built before the
 * application that holds the rest of net.belvelor.core.
 *
 * @param <T> event type
 */
@FunctionalInterface
public interface EventListener<T> {
    void onEvent(T event);
}
