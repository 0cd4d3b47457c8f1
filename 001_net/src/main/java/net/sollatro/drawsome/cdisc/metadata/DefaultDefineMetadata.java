/*
 * Holds one define document's metadata as an immutable value built through the nested Builder,
 * which collects a name, description, properties, a required version and lists of standard and
 * terminology metadata. The constructor copies the builder's lists into new unmodifiable lists, so
 * the builder can keep changing or be reused without affecting earlier instances. The primary
 * standard is picked as the maximum under a comparator fixed from the define version at
 * construction. The primary terminology is picked with the shared TerminologyMetadata comparator,
 * which does not depend on the version.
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

/** Default implementation of {@link DefineMetadata}. */
final class DefaultDefineMetadata implements DefineMetadata {
    /** The comparator for this class. */
    private final static @Nonnull Comparator<DefineMetadata> COMPARATOR = Comparator.comparing(
        DefineMetadata::getPrimaryStandard,
        Comparator.nullsFirst(DefaultStandardMetadata.getComparator(null))
    );

    /** The name. */
    private final @Nullable String name;

    /** The description. */
    private final @Nullable String description;

    /** The properties. */
    private final @Nonnull ReadonlyBag properties;

    /** The define version. */
    private final @Nonnull DefineVersion version;

    /** The standards. */
    private final @Nonnull List<StandardMetadata> standards;

    /** The terminologies. */
    private final @Nonnull List<TerminologyMetadata> terminologies;

    /** The standard comparator. */
    private final @Nonnull Comparator<StandardMetadata> standardComparator;

    /** Initializes a new instance of {@link DefaultDefineMetadata}. */
    private DefaultDefineMetadata(final @Nonnull Builder builder) {
        // The version is checked before anything else because the standard comparator is derived
        // from it, so calling build() without setVersion fails here with IllegalStateException.
        if (builder.version == null)
            throw new IllegalStateException("The define version is required.");
        name = builder.name;
        description = builder.description;
        properties = Bags.unmodifiableBag(new DefaultBag(builder.properties));
        version = builder.version;
        // Because the list is copied into a new ArrayList, later addStandard or clearStandards
        // calls on the same builder leave this instance unchanged, and the wrapper makes
        // getStandards hand out a read-only view.
        standards = Collections.unmodifiableList(new ArrayList<>(builder.standards));
        terminologies = Collections.unmodifiableList(new ArrayList<>(builder.terminologies));
        // Fixing the comparator once means getPrimaryStandard, the type-filtered overload and
        // getStandardComparator all rank standards the same way for this instance.
        standardComparator = StandardMetadata.getComparator(builder.version);
    }

    /** Returns the comparator for this class. */
    public static @Nonnull Comparator<DefineMetadata> getComparator() {
        // Define metadata without a primary standard sorts first; the rest compare by primary
        // standard under DefaultStandardMetadata.getComparator(null), which leaves out the
        // define-version name step.
        return COMPARATOR;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable String getName() {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable String getDescription() {
        return description;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull ReadonlyBag getProperties() {
        return properties;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull DefineVersion getVersion() {
        return version;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable StandardMetadata getPrimaryStandard() {
        // Returns the greatest standard under the version-based comparator, or null when no
        // standard was added.
        return standards.stream()
            .max(standardComparator)
            .orElse(null);
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable StandardMetadata getPrimaryStandard(final @Nonnull StandardType type) {
        // Type matching uses enum identity; if no standard has the requested type, the result is
        // null rather than falling back to the unfiltered primary standard.
        return standards.stream()
            .filter(s -> s.getType() == type)
            .max(standardComparator)
            .orElse(null);
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable TerminologyMetadata getPrimaryTerminology() {
        // Returns null when no terminology was added.
        return terminologies.stream()
            .max(TerminologyMetadata.getComparator())
            .orElse(null);
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable TerminologyMetadata getPrimaryTerminology(final @Nonnull TerminologyType type) {
        return terminologies.stream()
            .filter(t -> t.getType() == type)
            .max(TerminologyMetadata.getComparator())
            .orElse(null);
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull Collection<StandardMetadata> getStandards() {
        return standards;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull Collection<TerminologyMetadata> getTerminologies() {
        return terminologies;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull Comparator<StandardMetadata> getStandardComparator() {
        return standardComparator;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull Comparator<TerminologyMetadata> getTerminologyComparator() {
        // This always returns the same comparator used by getPrimaryTerminology, regardless of the
        // define version.
        return TerminologyMetadata.getComparator();
    }

    /** Returns a new instance of {@link Builder}. */
    public static @Nonnull Builder builder() {
        return new Builder();
    }

    /** Builds instances of {@link DefaultDefineMetadata}. */
    public final static class Builder {
        private final @Nonnull List<StandardMetadata> standards = new ArrayList<>();
        private final @Nonnull List<TerminologyMetadata> terminologies = new ArrayList<>();
        /**
         * The bag is changed only through setProperty consumers, and the constructor wraps a new
         * DefaultBag built from it.
         */
        private final @Nonnull DefaultBag properties = new DefaultBag();

        private @Nullable String name;
        private @Nullable String description;
        private @Nullable DefineVersion version;

        private Builder() { }

        /** Sets the {@link DefineMetadata#getName() name}. */
        public @Nonnull Builder setName(final @Nullable String name) {
            this.name = name;
            return this;
        }

        /** Sets the description. */
        public @Nonnull Builder setDescription(final @Nullable String description) {
            this.description = description;
            return this;
        }

        /** Sets the define version. */
        public @Nonnull Builder setVersion(final @Nullable DefineVersion version) {
            this.version = version;
            return this;
        }

        /** Adds a standard to the builder. */
        public @Nonnull Builder addStandard(final @Nonnull StandardMetadata standard) {
            // Because requireNonNull throws NullPointerException for a null argument, the list
            // never holds null, which the comparators and the type filter rely on.
            standards.add(Objects.requireNonNull(standard));
            return this;
        }

        /** Adds multiple standards to the builder. */
        public @Nonnull Builder addStandards(final Collection<StandardMetadata> standards) {
            // Each element goes through addStandard, so a null element throws after the earlier
            // elements have already been added.
            for (StandardMetadata standard : standards)
                addStandard(standard);
            return this;
        }

        /** Removes all standards from the builder. */
        public @Nonnull Builder clearStandards() {
            standards.clear();
            return this;
        }

        /** Adds a terminology to the builder. */
        public @Nonnull Builder addTerminology(final @Nonnull TerminologyMetadata terminology) {
            terminologies.add(Objects.requireNonNull(terminology));
            return this;
        }

        /** Adds multiple terminologies to the builder. */
        public @Nonnull Builder addTerminologies(final @Nonnull Collection<TerminologyMetadata> terminologies) {
            // As with addStandards, a null element stops the loop partway with
            // NullPointerException, and the terminologies before it stay in the builder.
            for (TerminologyMetadata terminology : terminologies)
                addTerminology(terminology);
            return this;
        }

        /** Removes all terminologies from the builder. */
        public @Nonnull Builder clearTerminologies() {
            terminologies.clear();
            return this;
        }

        /** Sets a property on the metadata. */
        public @Nonnull Builder setProperty(final @Nonnull Consumer<Bag> setter) {
            // The consumer gets the builder's own mutable bag, so whatever it sets is what build()
            // picks up.
            setter.accept(properties);
            return this;
        }

        /** Builds a new instance of {@link DefineMetadata}. */
        public @Nonnull DefineMetadata build() {
            // Each call makes a fresh instance from the builder's current state, so one builder
            // can produce several instances, and the clear methods allow it to be reused.
            return new DefaultDefineMetadata(this);
        }
    }
}
