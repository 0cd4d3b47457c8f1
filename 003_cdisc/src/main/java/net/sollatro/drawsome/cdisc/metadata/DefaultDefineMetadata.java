/*
 * Holds define metadata: an optional name and description, a read-only property bag, a required
 * version, and lists of standards and terminologies. Values are gathered in the nested mutable
 * Builder and fixed when build runs. The primary standard and primary terminology are each picked
 * as the maximum under a comparator. For standards, that comparator is derived from the define
 * version.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;

final class DefaultDefineMetadata
        implements DefineMetadata {
    /**
     * Orders defines by their primary standard; nullsFirst puts a define with no standards ahead
     * of all others. The standard comparator here is obtained with a null argument.
     */
    @Nonnull
    private static final Comparator<DefineMetadata> COMPARATOR =
            Comparator.comparing(DefineMetadata::getPrimaryStandard,
                    Comparator.nullsFirst(DefaultStandardMetadata.getComparator(null)));

    @Nullable
    private final String name;

    @Nullable
    private final String description;

    @Nonnull
    private final ReadonlyBag properties;

    @Nonnull
    private final DefineVersion version;

    @Nonnull
    private final List<StandardMetadata> standards;

    @Nonnull
    private final List<TerminologyMetadata> terminologies;

    @Nonnull
    private final Comparator<StandardMetadata> standardComparator;

    private DefaultDefineMetadata(@Nonnull Builder builder) {
        // Version is the only required field, and the standard comparator below is derived from
        // it, so build fails here rather than producing metadata without one.
        if (builder.version == null) {
            throw new IllegalStateException("The define version is required.");
        }
        this.name = builder.name;
        this.description = builder.description;
        this.properties = Bags.unmodifiableBag(new DefaultBag(builder.properties));
        this.version = builder.version;
        // The lists are copied into new ArrayLists before being wrapped, so later addStandard or
        // clearStandards calls on the builder do not change this instance.
        this.standards = Collections.unmodifiableList(new ArrayList<>(builder.standards));
        this.terminologies = Collections.unmodifiableList(new ArrayList<>(builder.terminologies));
        // Computed once from the version and reused by both getPrimaryStandard overloads, so how
        // standards rank can differ between define versions.
        this.standardComparator = StandardMetadata.getComparator(builder.version);
    }

    @Nonnull
    public static Comparator<DefineMetadata> getComparator() {
        return COMPARATOR;
    }

    @Nullable
    @Override
    public String getName() {
        return this.name;
    }

    @Nullable
    @Override
    public String getDescription() {
        return this.description;
    }

    @Nonnull
    @Override
    public ReadonlyBag getProperties() {
        return this.properties;
    }

    @Nonnull
    @Override
    public DefineVersion getVersion() {
        return this.version;
    }

    @Nullable
    @Override
    public StandardMetadata getPrimaryStandard() {
        // Returns the highest-ranked standard under the version-specific comparator; an empty list
        // yields null.
        return this.standards.stream().max(this.standardComparator).orElse(null);
    }

    @Nullable
    @Override
    public StandardMetadata getPrimaryStandard(@Nonnull StandardType type) {
        // Same ranking limited to standards of the given type; returns null when no standard has
        // that type.
        return this.standards.stream()
                .filter(s -> s.getType() == type)
                .max(this.standardComparator)
                .orElse(null);
    }

    @Nullable
    @Override
    public TerminologyMetadata getPrimaryTerminology() {
        // Terminologies use one shared comparator that does not depend on the define version,
        // unlike standards.
        return this.terminologies.stream()
                .max(TerminologyMetadata.getComparator())
                .orElse(null);
    }

    @Nullable
    @Override
    public TerminologyMetadata getPrimaryTerminology(@Nonnull TerminologyType type) {
        return this.terminologies.stream()
                .filter(t -> t.getType() == type)
                .max(TerminologyMetadata.getComparator())
                .orElse(null);
    }

    @Nonnull
    @Override
    public Collection<StandardMetadata> getStandards() {
        return this.standards;
    }

    @Nonnull
    @Override
    public Collection<TerminologyMetadata> getTerminologies() {
        return this.terminologies;
    }

    @Nonnull
    @Override
    public Comparator<StandardMetadata> getStandardComparator() {
        return this.standardComparator;
    }

    @Nonnull
    @Override
    public Comparator<TerminologyMetadata> getTerminologyComparator() {
        return TerminologyMetadata.getComparator();
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Accumulates values for one define; every setter returns the builder for chaining, and
     * setVersion must receive a non-null value before build.
     */
    public static final class Builder {
        @Nonnull
        private final List<StandardMetadata> standards;
        @Nonnull
        private final List<TerminologyMetadata> terminologies;
        @Nonnull
        private final DefaultBag properties;
        @Nullable
        private String name;
        @Nullable
        private String description;
        @Nullable
        private DefineVersion version;

        private Builder() {
            this.standards = new ArrayList<>();
            this.terminologies = new ArrayList<>();
            this.properties = new DefaultBag();
        }

        @Nonnull
        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        @Nonnull
        public Builder setDescription(@Nullable String description) {
            this.description = description;
            return this;
        }

        @Nonnull
        public Builder setVersion(@Nullable DefineVersion version) {
            this.version = version;
            return this;
        }

        @Nonnull
        public Builder addStandard(@Nonnull StandardMetadata standard) {
            // Null entries are rejected when added, so the built list never holds null for the
            // comparators to meet.
            Objects.requireNonNull(standard);
            this.standards.add(standard);
            return this;
        }

        /**
         * Delegates to addStandard so each element gets the same null check; a null element throws
         * partway, leaving the earlier ones added.
         */
        @Nonnull
        public Builder addStandards(Collection<StandardMetadata> standards) {
            for (StandardMetadata standard : standards) {
                this.addStandard(standard);
            }
            return this;
        }

        @Nonnull
        public Builder clearStandards() {
            this.standards.clear();
            return this;
        }

        @Nonnull
        public Builder addTerminology(@Nonnull TerminologyMetadata terminology) {
            Objects.requireNonNull(terminology);
            this.terminologies.add(terminology);
            return this;
        }

        @Nonnull
        public Builder addTerminologies(@Nonnull Collection<TerminologyMetadata> terminologies) {
            for (TerminologyMetadata terminology : terminologies) {
                this.addTerminology(terminology);
            }
            return this;
        }

        @Nonnull
        public Builder clearTerminologies() {
            this.terminologies.clear();
            return this;
        }

        /**
         * Hands the builder's own bag to the caller, so any number of properties can be set in one
         * call.
         */
        @Nonnull
        public Builder setProperty(@Nonnull Consumer<Bag> setter) {
            setter.accept(this.properties);
            return this;
        }

        /**
         * Throws IllegalStateException if no version was set; otherwise each call returns a new
         * instance built from the builder's current state.
         */
        @Nonnull
        public DefineMetadata build() {
            return new DefaultDefineMetadata(this);
        }
    }
}
