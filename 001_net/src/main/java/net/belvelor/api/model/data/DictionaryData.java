/*
 * An immutable dictionary entry with a name, its version strings and a local path. Jackson or
 * other callers fill the Builder, which gathers versions into a set. The constructor then turns
 * that set into a list sorted newest first.
 */
package net.belvelor.api.model.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.belvelor.core.model.Version;

@JsonDeserialize(builder = DictionaryData.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DictionaryData {
    private final String name;
    private final List<String> versions;
    /**
     * Kept out of JSON, so the path is set only by code that calls setPath.
     */
    @JsonIgnore
    private final String path;

    private DictionaryData(Builder builder) {
        this.name = builder.name;
        // Newest first, compared as versions, so "1.10" lands before "1.9". Guava returns an
        // immutable list.
        this.versions = FluentIterable.from(builder.versions).toSortedList(
                Collections.reverseOrder(Comparator.comparing(Version::fromString)));
        this.path = builder.path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<String> getVersions() {
        return versions;
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder {
        private String name;
        /**
         * A set, so a version added twice is stored once. It starts empty, so calling build
         * without any versions yields an empty list.
         */
        private Set<String> versions = Sets.newHashSet();
        private String path;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Adds to the versions already gathered rather than replacing them, so it combines with
         * addVersion. Passing a null list throws NullPointerException.
         */
        public Builder setVersions(List<String> versions) {
            this.versions.addAll(versions);
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder addVersion(String version) {
            this.versions.add(version);
            return this;
        }

        public DictionaryData build() {
            return new DictionaryData(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
