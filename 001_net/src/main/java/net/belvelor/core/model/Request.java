package net.belvelor.core.model;

/**
 * A request handed to the qualification filters that decide whether it may run; the filters read
 * nothing of it.
 */
public class Request {
}
