/*
 * Immutable description of a data standard: its name, version, location, filter, the standards it
 * converts from, and an optional display label. Instances come only from the Builder, or from
 * from(def), which copies an existing definition. Header and property names are derived from the
 * standard name.
 */
package net.belvelor.api.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.Set;

public class StandardDef {
    public static final String ALL_FILTERS = "all";
    public static final String EMPTY = "";
    private final String standard;
    private final String version;
    private final File path;
    private final String filter;
    private final Set<String> convertFrom;
    private final String label;

    private StandardDef(Builder builder) {
        this.standard = builder.standard;
        this.version = builder.version;
        this.path = builder.path;
        this.filter = builder.filter;
        this.convertFrom = builder.convertFrom;
        this.label = builder.label;
    }

    public String getStandard() {
        return standard;
    }

    public String getVersion() {
        return version;
    }

    public String getFilter() {
        return filter;
    }

    public Set<String> convertFrom() {
        return convertFrom;
    }

    /**
     * Uses the label when one is set; otherwise it appends " Version" to the standard name, so
     * "SDTM" gives "SDTM Version".
     */
    public String asHeader() {
        return label != null ? label : standard + " Version";
    }

    public String asProperty() {
        return asProperty(getStandard());
    }

    public File getPath() {
        return path;
    }

    /**
     * Appends ".Version", so "SDTM" becomes "SDTM.Version".
     */
    public static String asProperty(String name) {
        return name + ".Version";
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("standard", standard)
                .add("version", version)
                .add("path", path.getAbsolutePath())
                .add("filter", filter)
                .add("convertFrom", convertFrom)
                .toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies every field except the label, so the copy's asHeader falls back to the derived
     * "<standard> Version" form.
     */
    public static StandardDef from(StandardDef def) {
        return builder().withPath(def.getPath())
                        .withVersion(def.getVersion())
                        .withFilter(def.getFilter())
                        .withStandard(def.getStandard())
                        .withConvertFrom(def.convertFrom)
                        .build();
    }

    public static class Builder {
        private String standard;
        private String version;
        private File path;
        /**
         * The filter defaults to "all", the same text as ALL_FILTERS, and convertFrom defaults to
         * an empty immutable set rather than null. So a definition built without these calls still
         * reports a filter and a non-null set.
         */
        private String filter = "all";
        private Set<String> convertFrom = ImmutableSet.of();
        private String label;

        public Builder withStandard(String standard) {
            this.standard = standard;
            return this;
        }

        public Builder withVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder withPath(File path) {
            this.path = path;
            return this;
        }

        public Builder withFilter(String filter) {
            this.filter = filter;
            return this;
        }

        public Builder withConvertFrom(Set<String> convertFrom) {
            this.convertFrom = convertFrom;
            return this;
        }

        public Builder withLabel(String label) {
            this.label = label;
            return this;
        }

        public StandardDef build() {
            return new StandardDef(this);
        }
    }
}
