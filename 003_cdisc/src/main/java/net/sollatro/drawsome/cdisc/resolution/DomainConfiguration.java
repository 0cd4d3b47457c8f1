/*
 * Holds a list of domain descriptions plus a legacy flag, and can be read from JSON through its
 * Builder. Jackson binds "legacy" through setLegacy, following the "set" prefix, and "domains"
 * through the annotated builder field. build freezes a copy of the list. ConfiguredDomainResolver
 * reads both values for each configuration.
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

@JsonDeserialize(builder = DomainConfiguration.Builder.class)
public final class DomainConfiguration {

    @Nonnull private final List<DomainDescription> domains;
    private final boolean legacy;

    private DomainConfiguration(@Nonnull final Builder builder) {
        // Copied and made unmodifiable, so a built configuration does not change when the builder
        // is reused.
        this.domains = Collections.unmodifiableList(new ArrayList<>(builder.domains));
        this.legacy = builder.legacy;
    }

    /**
     * NON_NULL never drops this list, because it is never null; an empty list is still written.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nonnull
    public Collection<DomainDescription> getDomains() {
        return domains;
    }

    /**
     * NON_DEFAULT leaves the flag out of the output whenever it is false.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean isLegacy() {
        return legacy;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static final class Builder {

        @JsonProperty
        @Nonnull private final List<DomainDescription> domains;

        private boolean legacy;

        private Builder() {
            this.domains = new ArrayList<>();
        }

        @Nonnull
        public Builder addDomain(@Nonnull final DomainDescription domain) {
            // Null descriptions are rejected. Duplicates and blank-named descriptions are kept
            // here; ConfiguredDomainResolver later skips the blank-named ones.
            Objects.requireNonNull(domain);
            domains.add(domain);

            return this;
        }

        @Nonnull
        public Builder addDomains(@Nonnull final Collection<DomainDescription> domains) {
            for (final var domain : domains) {
                addDomain(domain);
            }

            return this;
        }

        @Nonnull
        public Builder setLegacy(final boolean legacy) {
            this.legacy = legacy;
            return this;
        }

        @Nonnull
        public DomainConfiguration build() {
            return new DomainConfiguration(this);
        }
    }
}
