/*
 * An immutable engine entry holding a version, a name, a filter and two lists of config names. The
 * Builder is used by Jackson and by CommunityConfigData's merge. It gathers configs and
 * customConfigs into hash sets so that duplicates drop out. The constructor turns each set into a
 * list sorted without regard to case.
 */
package net.belvelor.api.model.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

@JsonDeserialize(builder = EngineData.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineData {
    private final String version;
    private final String name;
    private final String filter;
    private final List<String> configs;
    private final List<String> customConfigs;

    private EngineData(Builder builder) {
        this.version = builder.version;
        this.name = builder.name;
        this.filter = builder.filter;
        // Case-insensitive order sorts ["a","B","c"] as a, B, c, where natural order would give B,
        // a, c. Names that differ only in case are both kept, because the set compares them
        // exactly.
        this.configs = FluentIterable.from(builder.configs).toSortedList(String.CASE_INSENSITIVE_ORDER);
        this.customConfigs = FluentIterable.from(builder.customConfigs).toSortedList(String.CASE_INSENSITIVE_ORDER);
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getFilter() {
        return filter;
    }

    public List<String> getConfigs() {
        return configs;
    }

    public List<String> getCustomConfigs() {
        return customConfigs;
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder {
        private String version;
        private String name;
        private String filter;
        /**
         * Both sets start empty, so an engine built without configs has empty lists rather than
         * null.
         */
        private Set<String> configs = Sets.newHashSet();
        private Set<String> customConfigs = Sets.newHashSet();

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }


        public Builder setFilter(String filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Adds to what is already gathered, so repeated calls and addConfig accumulate. The same
         * holds for setCustomConfigs and addCustomConfig.
         */
        public Builder setConfigs(List<String> configs) {
            this.configs.addAll(configs);
            return this;
        }

        public Builder setCustomConfigs(List<String> customConfigs) {
            this.customConfigs.addAll(customConfigs);
            return this;
        }

        public Builder addConfig(String config) {
            this.configs.add(config);
            return this;
        }

        public Builder addCustomConfig(String config) {
            this.customConfigs.add(config);
            return this;
        }

        public EngineData build() {
            return new EngineData(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
