/*
 * Keeps the run's properties in insertion order, so Config is always listed before Define; setting
 * Define again replaces its value in place.
 */
package org.ixrovo.validator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The config a run uses and the properties it runs with (Config, Define), which the report lists.
 */
public class ConfigOptions {
    private final Map<String, String> properties = new LinkedHashMap<>();

    public ConfigOptions(String config) {
        properties.put("Config", config);
    }

    public String getConfig() {
        return properties.get("Config");
    }

    public ConfigOptions setDefine(String define) {
        properties.put("Define", define);
        return this;
    }

    /**
     * Returns the map itself, not a copy.
     */
    public Map<String, String> getProperties() {
        return properties;
    }
}
