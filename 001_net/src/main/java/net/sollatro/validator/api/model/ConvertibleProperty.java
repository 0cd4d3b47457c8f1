package net.sollatro.validator.api.model;

/**
 * Implemented by properties that report whether they can be converted.
 */
public interface ConvertibleProperty {
    /** @return Whether or not this property can be converted. */
    boolean isConvertible();
}
