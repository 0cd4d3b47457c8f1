package net.sollatro.drawsome.cdisc.searching;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.metadata.TerminologyType;
import net.sollatro.drawsome.cdisc.sources.SourceType;

/**
 * A {@link TerminologySearchCriteria} implementation using a {@link Builder}.
 *
 * @see net.sollatro.drawsome.cdisc.searching
 * @see net.sollatro.drawsome.cdisc.searching.TerminologySearchCriteria
 */
public final class DefaultTerminologySearchCriteria implements TerminologySearchCriteria {

    @Nullable
    private final TerminologyType type;

    @Nullable
    private final String name;

    @Nullable
    private final String version;

    @Nonnull
    private final Set<SourceType> sourceTypes;

    private final boolean defaultIncluded;

    private final boolean namedIncluded;

    @Nonnull
    private final Predicate<TerminologyMetadata> metadataPredicate;

    private DefaultTerminologySearchCriteria(@Nonnull final Builder builder) {
        this.type = builder.type;
        this.name = builder.name;
        this.version = builder.version;
        // The builder always holds an EnumSet, so copyOf clones it even when empty. Given a plain
        // empty Set, copyOf would throw IllegalArgumentException. The copy and the unmodifiable
        // wrapper keep later builder additions out of this instance. An empty set is accepted.
        this.sourceTypes = Collections.unmodifiableSet(EnumSet.copyOf(builder.sourceTypes));
        // The two include flags are not part of matches(). Both are false unless set on the
        // builder.
        this.defaultIncluded = builder.defaultIncluded;
        this.namedIncluded = builder.namedIncluded;
        this.metadataPredicate = createPredicate(builder);
    }

    @Nonnull
    private static Predicate<TerminologyMetadata> createPredicate(@Nonnull final Builder builder) {
        Predicate<TerminologyMetadata> predicate = null;

        if (builder.metadataPredicate != null) {
            if (builder.allowNullMetadata) {
                predicate = builder.metadataPredicate;
            } else {
                // Without passNull, null is rejected first, so the custom predicate never receives
                // null.
                final Predicate<TerminologyMetadata> nullPredicate = Objects::nonNull;
                predicate = nullPredicate.and(builder.metadataPredicate);
            }
        }

        if (builder.type != null) {
            // Type is compared by identity with ==. Null metadata fails here regardless of
            // passNull.
            final TerminologyType type = builder.type;
            final Predicate<TerminologyMetadata> typePredicate = m -> m != null
                    && m.getType() == type;
            predicate = predicate == null ? typePredicate : predicate.and(typePredicate);
        }

        if (builder.name != null) {
            final String name = builder.name;
            final Predicate<TerminologyMetadata> namePredicate = m -> m != null
                    && Objects.equals(m.getName(), name);
            predicate = predicate == null ? namePredicate : predicate.and(namePredicate);
        }

        if (builder.version != null) {
            final String version = builder.version;
            final Predicate<TerminologyMetadata> versionPredicate = m -> m != null
                    && Objects.equals(m.getVersion(), version);
            predicate = predicate == null ? versionPredicate : predicate.and(versionPredicate);
        }

        // With no filter set, every input matches, null included.
        return predicate == null ? m -> true : predicate;
    }

    @Override
    @Nullable
    public TerminologyType getType() {
        return this.type;
    }

    @Override
    @Nullable
    public String getName() {
        return this.name;
    }

    @Override
    @Nullable
    public String getVersion() {
        return this.version;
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

    @Override
    public boolean matches(@Nullable final TerminologyMetadata metadata) {
        return this.metadataPredicate.test(metadata);
    }

    /**
     * Creates a {@link TerminologySearchCriteria} {@link Builder}.
     *
     * @return a new builder
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * A {@link TerminologySearchCriteria} {@link Builder}.
     *
     * @see net.sollatro.drawsome.cdisc.searching.DefaultTerminologySearchCriteria
     */
    public static final class Builder {

        @Nonnull
        private final Set<SourceType> sourceTypes = EnumSet.noneOf(SourceType.class);

        @Nullable
        private TerminologyType type;

        @Nullable
        private String name;

        @Nullable
        private String version;

        private boolean defaultIncluded;

        private boolean namedIncluded;

        @Nullable
        private Predicate<TerminologyMetadata> metadataPredicate;

        private boolean allowNullMetadata;

        private Builder() {
        }

        /**
         * Set the terminology type to filter by.
         *
         * @param value the terminology type
         *
         * @return this builder
         */
        @Nonnull
        public Builder setType(@Nullable final TerminologyType value) {
            this.type = value;

            return this;
        }

        /**
         * Set the terminology name to filter by.
         *
         * @param value the terminology name
         *
         * @return this builder
         */
        @Nonnull
        public Builder setName(@Nullable final String value) {
            this.name = value;

            return this;
        }

        /**
         * Set the terminology version to filter by.
         *
         * @param value the terminology version
         *
         * @return this builder
         */
        @Nonnull
        public Builder setVersion(@Nonnull final String value) {
            this.version = value;

            return this;
        }

        /**
         * Add a source type to include.
         *
         * @param value the source type
         *
         * @return this builder
         */
        @Nonnull
        public Builder addSourceType(@Nonnull final SourceType value) {
            // A null value throws NullPointerException. A type that is not a terminology source
            // throws IllegalArgumentException. Adding the same type again has no effect because
            // the target is a set.
            Objects.requireNonNull(value);

            if (!value.isTerminologySource()) {
                throw new IllegalArgumentException("The given type cannot source terminologies.");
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
            // A null collection throws NullPointerException when iteration starts. Types are added
            // one by one, so if a later element is rejected, the earlier ones stay in the builder.
            for (final SourceType value : values) {
                this.addSourceType(value);
            }

            return this;
        }

        /**
         * Include default terminologies in the results.
         *
         * @param value {@code true} if default terminologies should be included
         *
         * @return this builder
         */
        @Nonnull
        public Builder setDefaultIncluded(final boolean value) {
            this.defaultIncluded = value;

            return this;
        }

        /**
         * Include named terminologies in the results.
         *
         * @param value {@code true} if named terminologies should be included
         *
         * @return this builder
         */
        @Nonnull
        public Builder setNamedIncluded(final boolean value) {
            this.namedIncluded = value;

            return this;
        }

        /**
         * Set a metadata predicate to filter by. Null terminologies never match.
         *
         * @param value the predicate
         *
         * @return this builder
         */
        @Nonnull
        public Builder setMetadataPredicate(@Nullable final Predicate<TerminologyMetadata> value) {
            // Also resets passNull to false, undoing an earlier two-argument call.
            return this.setMetadataPredicate(value, false);
        }

        /**
         * Set a metadata predicate to filter by.
         *
         * @param value the predicate
         * @param passNull pass null terminologies to the predicate
         *
         * @return this builder
         */
        @Nonnull
        public Builder setMetadataPredicate(@Nullable final Predicate<TerminologyMetadata> value, final boolean passNull) {
            // Replaces any earlier predicate and flag. Passing null removes the custom filter.
            this.metadataPredicate = value;
            this.allowNullMetadata = passNull;

            return this;
        }

        /**
         * Build the {@link TerminologySearchCriteria}.
         *
         * @return the search criteria
         */
        @Nonnull
        public TerminologySearchCriteria build() {
            return new DefaultTerminologySearchCriteria(this);
        }
    }
}
