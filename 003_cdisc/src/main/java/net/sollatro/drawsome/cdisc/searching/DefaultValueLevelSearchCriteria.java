package net.sollatro.drawsome.cdisc.searching;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.sources.SourceType;

/**
 * A {@link ValueLevelSearchCriteria} implementation using a {@link Builder}.
 *
 * @see net.sollatro.drawsome.cdisc.searching
 * @see net.sollatro.drawsome.cdisc.searching.ValueLevelSearchCriteria
 */
public final class DefaultValueLevelSearchCriteria implements ValueLevelSearchCriteria {

    @Nonnull
    private final Set<SourceType> sourceTypes;

    private final boolean defaultIncluded;

    private final boolean namedIncluded;

    private DefaultValueLevelSearchCriteria(@Nonnull final Builder builder) {
        // The builder always holds an EnumSet, so copyOf clones it even when empty; a plain empty
        // Set would make it throw IllegalArgumentException. The unmodifiable copy keeps later
        // builder additions out of this instance.
        this.sourceTypes = Collections.unmodifiableSet(EnumSet.copyOf(builder.sourceTypes));
        // Both include flags are false unless set on the builder.
        this.defaultIncluded = builder.defaultIncluded;
        this.namedIncluded = builder.namedIncluded;
    }

    @Override
    @Nonnull
    public Set<SourceType> getSourceTypes() {
        return this.sourceTypes;
    }

    @Override
    public boolean isDefaultIncluded() {
        return this.defaultIncluded;
    }

    @Override
    public boolean isNamedIncluded() {
        return this.namedIncluded;
    }

    /**
     * Creates a {@link ValueLevelSearchCriteria} {@link Builder}.
     *
     * @return a new builder
     *
     * @see net.sollatro.drawsome.cdisc.searching.DefaultValueLevelSearchCriteria.Builder
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * A {@link ValueLevelSearchCriteria} {@link Builder}.
     *
     * @see net.sollatro.drawsome.cdisc.searching.DefaultValueLevelSearchCriteria
     */
    public static final class Builder {

        @Nonnull
        private final Set<SourceType> sourceTypes = EnumSet.noneOf(SourceType.class);

        private boolean defaultIncluded;

        private boolean namedIncluded;

        private Builder() {
        }

        /**
         * Add a source type to include.
         *
         * @param value the source type
         *
         * @return this builder
         */
        @Nonnull
        public Builder addSourceType(@Nullable final SourceType value) {
            // A null value throws NullPointerException here. A type that is not a value-level
            // source throws IllegalArgumentException. Duplicates have no effect because the target
            // is a set.
            Objects.requireNonNull(value);

            if (!value.isValueLevelSource()) {
                throw new IllegalArgumentException("The given type cannot source value level.");
            }

            this.sourceTypes.add(value);

            return this;
        }

        /**
         * Add source types to include.
         *
         * @param values the source types
         *
         * @return this builder
         */
        @Nonnull
        public Builder addSourceTypes(@Nonnull final Collection<SourceType> values) {
            Objects.requireNonNull(values);

            // Types are added one by one. If a later element is null or rejected, the earlier ones
            // stay in the builder.
            for (final SourceType value : values) {
                this.addSourceType(value);
            }

            return this;
        }

        /**
         * Include default value-level metadata in the results.
         *
         * @param value {@code true} if default value-level metadata should be included
         *
         * @return this builder
         */
        @Nonnull
        public Builder setDefaultIncluded(final boolean value) {
            this.defaultIncluded = value;

            return this;
        }

        /**
         * Include named value-level metadata in the results.
         *
         * @param value {@code true} if named value-level metadata should be included
         *
         * @return this builder
         */
        @Nonnull
        public Builder setNamedIncluded(final boolean value) {
            this.namedIncluded = value;

            return this;
        }

        /**
         * Build the {@link ValueLevelSearchCriteria}.
         *
         * @return the search criteria
         */
        @Nonnull
        public ValueLevelSearchCriteria build() {
            return new DefaultValueLevelSearchCriteria(this);
        }
    }
}
