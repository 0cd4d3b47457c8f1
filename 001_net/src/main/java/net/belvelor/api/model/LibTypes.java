/*
 * Catalog of library kinds, each pairing a location name with a property name through LibCatalog.
 * DEFINE_VALIDATOR and DEFINE share the property name "define.generator", so a property name does
 * not identify a single constant.
 */
package net.belvelor.api.model;

import net.belvelor.core.model.LibCatalog;

public enum LibTypes implements LibCatalog {
    CONVERTER("converter", "data.converter"),
    DEFINE_VALIDATOR("define-validator", "define.generator"),
    DEFINE("define", "define.generator"),
    MINER("miner", "miner"),
    VALIDATOR("validator", "validator"),
    DATA_PARSING("data_parsing", "data.parsing"),
    CONFIG("config", "config"),
    ENGINE("engine", "engine"),
    BUILD_TIME("build_time", "build.time"),
    ANY("any", "any");

    private final String location;
    private final String propertyName;

    LibTypes(String location, String propertyName) {
        this.location = location;
        this.propertyName = propertyName;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }
}
