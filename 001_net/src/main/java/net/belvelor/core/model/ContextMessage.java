/*
 * Pairs an analytics event name with its string properties.
 */
package net.belvelor.core.model;

import java.util.Collections;
import java.util.Map;

/**
 * An analytics event: its name and properties.
 */
public class ContextMessage {
    private final String name;
    private final Map<String, String> properties;

    public ContextMessage(String name, Map<String, String> properties) {
        this.name = name;
        // Null becomes an empty map so getProperties never returns null; a given map is stored as
        // is, not copied.
        this.properties = properties == null ? Collections.emptyMap() : properties;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
