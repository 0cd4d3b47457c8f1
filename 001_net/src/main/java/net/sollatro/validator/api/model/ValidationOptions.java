/*
 * Immutable, ordered string settings for one validation, made through a builder.
 */
package net.sollatro.validator.api.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Engine and parser settings of one validation, as key/value pairs (e.g. Engine.ThreadCount).
 */
public final class ValidationOptions {
    private final Map<String, String> properties;

    private ValidationOptions(Map<String, String> properties) {
        // Copied and wrapped read-only, so neither the builder nor callers of getProperties can
        // change a built instance.
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getProperty(String key) {
        // null for a key that was never set.
        return properties.get(key);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public static final class Builder {
        private final Map<String, String> properties = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder withProperty(String key, String value) {
            // Setting a key again replaces its value and keeps the key's first position.
            properties.put(key, value);
            return this;
        }

        public ValidationOptions build() {
            // The builder stays usable; each build takes its own snapshot.
            return new ValidationOptions(properties);
        }
    }
}
