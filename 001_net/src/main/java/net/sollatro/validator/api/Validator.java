/*
 * Base validator contract: reports whether a given feature key is supported.
 */
package net.sollatro.validator.api;

public interface Validator {
    boolean supportsFeature(String key);
}
