/*
 * An immutable set of rule configuration paths and named properties for one validation, made with
 * a builder. build copies the builder's state, so later builder calls do not change options
 * already built. Both configs and properties keep the order in which they were added.
 */
package net.sollatro.validator.api.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableList;

/**
 * The rule configurations of one validation (paths of config XML files, the first one leading)
 * and the properties they are resolved with, such as the terminology versions.
 */
public final class ConfigOptions {
    /**
     * Held as a Guava ImmutableList, whose builder rejects a null path as soon as withConfig adds
     * it.
     */
    private final List<String> configs;
    private final Map<String, String> properties;

    private ConfigOptions(Builder builder) {
        this.configs = builder.configs.build();
        // Copied into a new ordered map and wrapped read-only, so the instance is detached from
        // the builder.
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getConfigs() {
        return configs;
    }

    /**
     * The property names, in the order they were added.
     */
    public Set<String> getProperties() {
        // The key set is a read-only view of the property map.
        return properties.keySet();
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public static final class Builder {
        private final ImmutableList.Builder<String> configs = ImmutableList.builder();
        private final Map<String, String> properties = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder withConfig(String config) {
            configs.add(config);
            return this;
        }

        public Builder withProperty(String name, String value) {
            // A name set twice keeps its first position and takes the last value.
            properties.put(name, value);
            return this;
        }

        public ConfigOptions build() {
            return new ConfigOptions(this);
        }
    }
}
