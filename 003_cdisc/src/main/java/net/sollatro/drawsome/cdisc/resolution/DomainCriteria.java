/*
 * Describes what makes a dataset fit a domain: a list of dataset names, inclusion and exclusion
 * criteria for variables, classes and subclasses, and a fallback flag. The Builder is used both
 * from code and by Jackson. build swaps any unset member criteria for an empty one, so the getters
 * never return null. For JSON output, datasets are left out when empty, and each member criteria
 * is left out when its InclusionFilter says so. toString prints only the parts that are set.
 */
package net.sollatro.drawsome.cdisc.resolution;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = DomainCriteria.Builder.class)
public final class DomainCriteria {

    @Nonnull private final List<String> datasets;
    @Nonnull private final DomainMemberCriteria variableCriteria;
    @Nonnull private final DomainMemberCriteria classCriteria;
    @Nonnull private final DomainMemberCriteria subclassCriteria;
    private final boolean isFallback;

    private DomainCriteria(@Nonnull final Builder builder) {
        // Copied and unmodifiable, so reusing the builder does not change a built instance.
        this.datasets = Collections.unmodifiableList(new ArrayList<>(builder.datasets));
        // A missing criteria becomes DomainMemberCriteria.builder().build(), so callers such as
        // toString can call getInclusions without null checks.
        this.variableCriteria = builder.variableCriteria == null ?
            DomainMemberCriteria.builder().build() :
            builder.variableCriteria;
        this.classCriteria = builder.classCriteria == null ?
            DomainMemberCriteria.builder().build() :
            builder.classCriteria;
        this.subclassCriteria = builder.subclassCriteria == null ?
            DomainMemberCriteria.builder().build() :
            builder.subclassCriteria;
        this.isFallback = builder.isFallback;
    }

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    public Collection<String> getDatasets() {
        return datasets;
    }

    /**
     * With CUSTOM, Jackson creates an InclusionFilter and leaves the property out whenever the
     * filter's equals returns true for the value.
     */
    @JsonInclude(
        value = JsonInclude.Include.CUSTOM,
        valueFilter = DomainMemberCriteria.InclusionFilter.class)
    @Nonnull
    public DomainMemberCriteria getVariables() {
        return variableCriteria;
    }

    @JsonInclude(
        value = JsonInclude.Include.CUSTOM,
        valueFilter = DomainMemberCriteria.InclusionFilter.class)
    @Nonnull
    public DomainMemberCriteria getClasses() {
        return classCriteria;
    }

    @JsonInclude(
        value = JsonInclude.Include.CUSTOM,
        valueFilter = DomainMemberCriteria.InclusionFilter.class)
    @Nonnull
    public DomainMemberCriteria getSubclasses() {
        return subclassCriteria;
    }

    public boolean isFallback() {
        return isFallback;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    @Nonnull
    @Override
    public String toString() {
        // Example: datasets [AE, CM], no inclusions or exclusions, and the fallback flag set give
        // "DomainPrototype: AE, CM (Fallback)".
        final var builder = new StringBuilder("DomainPrototype:");

        if (!datasets.isEmpty()) {
            builder.append(" ");
            builder.append(String.join(", ", datasets));
        }

        // A section is printed only when its criteria has at least one inclusion or exclusion. Its
        // contents come from DomainMemberCriteria.toString.
        if (!variableCriteria.getInclusions().isEmpty() || !variableCriteria.getExclusions().isEmpty()) {
            builder.append(" Variables: [");
            builder.append(variableCriteria);
            builder.append("]");
        }

        if (!classCriteria.getInclusions().isEmpty() || !classCriteria.getExclusions().isEmpty()) {
            builder.append(" Classes: [");
            builder.append(classCriteria);
            builder.append("]");
        }

        if (!subclassCriteria.getInclusions().isEmpty() || !subclassCriteria.getExclusions().isEmpty()) {
            builder.append(" Subclasses: [");
            builder.append(subclassCriteria);
            builder.append("]");
        }

        if (isFallback) {
            builder.append(" (Fallback)");
        }

        return builder.toString();
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static final class Builder {

        /**
         * Bound by Jackson through the field, since the builder has addDataset but no setDatasets.
         */
        @JsonProperty @Nonnull private final List<String> datasets;

        /**
         * The JSON names variables, classes and subclasses map onto these fields. The same names
         * also match setVariables, setClasses and setSubclasses under the "set" prefix.
         */
        @JsonProperty("variables") @Nullable private DomainMemberCriteria variableCriteria;

        @JsonProperty("classes") @Nullable private DomainMemberCriteria classCriteria;

        @JsonProperty("subclasses") @Nullable private DomainMemberCriteria subclassCriteria;

        @JsonProperty public boolean isFallback;

        private Builder() {
            datasets = new ArrayList<>();
        }

        @Nonnull
        public Builder addDataset(@Nonnull final String dataset) {
            // Null names are rejected. Other names are kept as given, duplicates included and
            // without trimming.
            Objects.requireNonNull(dataset);
            datasets.add(dataset);

            return this;
        }

        @Nonnull
        public Builder addDatasets(@Nonnull final Collection<String> datasets) {
            // A null element throws partway through, leaving the earlier names added.
            for (final var dataset : datasets) {
                addDataset(dataset);
            }

            return this;
        }

        @Nonnull
        public Builder setVariables(@Nullable final DomainMemberCriteria criteria) {
            // Null is allowed here and means no criteria; build replaces it with an empty one.
            this.variableCriteria = criteria;
            return this;
        }

        @Nonnull
        public Builder setClasses(@Nullable final DomainMemberCriteria criteria) {
            this.classCriteria = criteria;
            return this;
        }

        @Nonnull
        public Builder setSubclasses(@Nullable final DomainMemberCriteria criteria) {
            this.subclassCriteria = criteria;
            return this;
        }

        @Nonnull
        public Builder setFallback(final boolean isFallback) {
            this.isFallback = isFallback;
            return this;
        }

        @Nonnull
        public DomainCriteria build() {
            return new DomainCriteria(this);
        }
    }
}
