/*
 * Holds one standard's name, version, type, dataset prefix and properties as an immutable value
 * built through the nested Builder. A static factory gives the comparator used to pick a primary
 * standard, and it optionally takes a define version's list of standard names into account.
 * getDatasetClasses maps the type to its permitted dataset class literals: a fixed tabulation set
 * for SEND and SDTM, a set filtered by the parsed version for ADAM, and empty for any other type.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.AnalysisClass;
import net.sollatro.drawsome.cdisc.models.enums.TabulationClass;
import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.models.Version;
import net.sollatro.drawsome.utils.StringSupport;

/** Default implementation of {@link StandardMetadata}. */
public final class DefaultStandardMetadata implements StandardMetadata {
    /** Dataset classes permitted in tabulation datasets. */
    private final static @Nonnull Set<String> TABULATION_DATASET_CLASSES = Collections.unmodifiableSet(
        Arrays.stream(TabulationClass.values())
            .map(TabulationClass::getLiteral)
            .collect(Collectors.toSet())
    );

    /**
     * All fields are set once from the builder, and none of them can change after construction.
     */
    private final @Nullable String name;
    private final @Nullable String version;
    private final @Nonnull StandardType type;
    private final @Nullable String prefix;
    private final @Nonnull ReadonlyBag properties;

    /** Initializes a new instance of {@link DefaultStandardMetadata}. */
    private DefaultStandardMetadata(final @Nonnull Builder builder) {
        name = builder.name;
        version = builder.version;
        // An unset type becomes UNKNOWN, so getType never returns null and the switch in
        // getDatasetClasses always has a value to branch on.
        type = builder.type == null? StandardType.UNKNOWN : builder.type;
        prefix = builder.prefix;
        properties = Bags.unmodifiableBag(new DefaultBag(builder.properties));
    }

    /** Returns a {@link StandardMetadata} comparator that applies the specified define version logic. */
    public static @Nonnull Comparator<StandardMetadata> getComparator(final @Nullable DefineVersion version) {
        // The comparator ranks non-sponsor standards above sponsor ones because the Boolean order
        // is reversed, so max picks a non-sponsor standard when one exists. Ties are then broken
        // by StandardType's priority order.
        Comparator<StandardMetadata> comparator = Comparator.comparing(StandardMetadata::isSponsor, Comparator.reverseOrder())
            .thenComparing(StandardMetadata::getType, StandardType.getPriorityComparator());
        if (version != null) {
            DefineStandards defineStandards = version.standards();
            Collection<String> standardNames = defineStandards.getStandardNames();
            // When a define version is given, a standard whose name is among that version's
            // standard names compares greater (true after false), so it wins over an unlisted name
            // of the same sponsor flag and type.
            comparator = comparator.thenComparing(s -> standardNames.contains(s.getName()));
        }
        // Names are reversed with null first, so under max "ADaMIG" beats "SDTMIG" and a null name
        // ranks lowest. Remaining ties go to the greater parsed version, and a version that parses
        // to null ranks below any real version.
        return comparator.thenComparing(StandardMetadata::getName, Comparator.nullsFirst(Comparator.reverseOrder()))
            .thenComparing(s -> Version.parse(s.getVersion()), Comparator.nullsFirst(Comparator.naturalOrder()));
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable String getName() {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable String getVersion() {
        return version;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull StandardType getType() {
        return type;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable String getPrefix() {
        return prefix;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull Set<String> getDatasetClasses() {
        switch (getType()) {
            case SEND:
            case SDTM:
                // SEND and SDTM share one unmodifiable set built once from all TabulationClass
                // literals.
                return TABULATION_DATASET_CLASSES;
            case ADAM:
                return getAdamDatasetClasses();
            default:
                // UNKNOWN and every other type get an empty set, so callers can iterate without a
                // null check.
                return Collections.emptySet();
        }
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull ReadonlyBag getProperties() {
        return properties;
    }

    /** Returns the ADaM dataset classes for this ADaM version. */
    private @Nonnull Set<String> getAdamDatasetClasses() {
        // If parsing yields null, no analysis class can be checked for applicability, so the
        // result is empty.
        Version parsedVersion = Version.parse(getVersion());
        if (parsedVersion == null)
            return Collections.emptySet();
        // A new set is built on each call, holding the literals of the AnalysisClass values whose
        // isApplicable accepts this parsed version.
        return Arrays.stream(AnalysisClass.values())
            .filter(c -> c.isApplicable(parsedVersion))
            .map(AnalysisClass::getLiteral)
            .collect(Collectors.toSet());
    }

    /** Returns a new instance of {@link Builder}. */
    public static @Nonnull Builder builder() {
        return new Builder();
    }

    /** Builds instances of {@link DefaultStandardMetadata}. */
    public final static class Builder {
        private final @Nonnull DefaultBag properties = new DefaultBag();

        private @Nullable String name;
        private @Nullable String version;
        private @Nullable StandardType type;
        private @Nullable String prefix;

        private Builder() { }

        /** Sets the {@link StandardMetadata#getName() name}. */
        public @Nonnull Builder setName(final @Nullable String name) {
            this.name = name;
            return this;
        }

        /** Sets the {@link StandardMetadata#getVersion() version}. */
        public @Nonnull Builder setVersion(final @Nullable String version) {
            this.version = version;
            return this;
        }

        /** Sets the {@link StandardMetadata#getType() type}. */
        public @Nonnull Builder setType(final @Nullable StandardType type) {
            this.type = type;
            return this;
        }

        /** Sets the {@link StandardMetadata#getPrefix() dataset prefix}. */
        public @Nonnull Builder setPrefix(final @Nullable String prefix) {
            // The prefix is normalised through StringSupport.stripToNull when it is set, so
            // getPrefix returns the normalised value rather than the raw argument.
            this.prefix = StringSupport.stripToNull(prefix);
            return this;
        }

        /** Sets a property on the metadata. */
        public @Nonnull Builder setProperty(final @Nonnull Consumer<Bag> setter) {
            setter.accept(properties);
            return this;
        }

        /** Builds a new instance of {@link DefaultStandardMetadata}. */
        public @Nonnull DefaultStandardMetadata build() {
            // Each call creates an independent instance from the builder's current fields and
            // property bag, so the same builder can be changed and built again.
            return new DefaultStandardMetadata(this);
        }
    }
}
