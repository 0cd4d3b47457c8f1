package net.sollatro.drawsome.cdisc.searching;

import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardType;

/**
 * A {@link StandardSearchCriteria} implementation using a {@link Builder}.
 *
 * @see net.sollatro.drawsome.cdisc.searching
 * @see net.sollatro.drawsome.cdisc.searching.StandardSearchCriteria
 */
public final class DefautStandardSearchCriteria implements StandardSearchCriteria {

    @Nullable
    private final StandardType type;

    @Nullable
    private final String name;

    @Nullable
    private final String version;

    private final boolean defaultIncluded;

    private final boolean namedIncluded;

    @Nonnull
    private final Predicate<StandardMetadata> metadataPredicate;

    /**
     * Type, name, version and the flags are copied. The flags do not take part in matches(), and
     * both are false unless set.
     */
    private DefautStandardSearchCriteria(@Nonnull final Builder builder) {
        this.type = builder.type;
        this.name = builder.name;
        this.version = builder.version;
        this.defaultIncluded = builder.defaultIncluded;
        this.namedIncluded = builder.namedIncluded;
        this.metadataPredicate = createPredicate(builder);
    }

    @Nonnull
    private static Predicate<StandardMetadata> createPredicate(@Nonnull final Builder builder) {
        Predicate<StandardMetadata> predicate = null;

        if (builder.metadataPredicate != null) {
            if (builder.allowNullMetadata) {
                predicate = builder.metadataPredicate;
            } else {
                // Without passNull, null is rejected first, so the custom predicate never receives
                // null.
                final Predicate<StandardMetadata> notNullPredicate = Objects::nonNull;
                predicate = notNullPredicate.and(builder.metadataPredicate);
            }
        }

        if (builder.type != null) {
            // Type is compared by identity with ==. This check and the name and version checks
            // reject null even when passNull was set.
            final StandardType type = builder.type;
            final Predicate<StandardMetadata> typePredicate = m -> m != null
                    && m.getType() == type;
            predicate = predicate == null ? typePredicate : predicate.and(typePredicate);
        }

        if (builder.name != null) {
            final String name = builder.name;
            final Predicate<StandardMetadata> namePredicate = m -> m != null
                    && Objects.equals(m.getName(), name);
            predicate = predicate == null ? namePredicate : predicate.and(namePredicate);
        }

        if (builder.version != null) {
            final String version = builder.version;
            final Predicate<StandardMetadata> versionPredicate = m -> m != null
                    && Objects.equals(m.getVersion(), version);
            predicate = predicate == null ? versionPredicate : predicate.and(versionPredicate);
        }

        // With no filter set, every input matches, null included.
        return predicate == null ? m -> true : predicate;
    }

    @Override
    @Nullable
    public StandardType getType() {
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
    public boolean isDefaultIncluded() {
        return this.defaultIncluded;
    }

    @Override
    public boolean isNamedIncluded() {
        return this.namedIncluded;
    }

    @Override
    public boolean matches(@Nullable final StandardMetadata metadata) {
        return this.metadataPredicate.test(metadata);
    }

    /**
     * Creates a {@link StandardSearchCriteria} {@link Builder}.
     *
     * @return a new builder
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * A {@link StandardSearchCriteria} {@link Builder}.
     *
     * @see net.sollatro.drawsome.cdisc.searching.DefautStandardSearchCriteria
     */
    public static final class Builder {

        @Nullable
        private StandardType type;

        @Nullable
        private String name;

        @Nullable
        private String version;

        private boolean defaultIncluded;

        private boolean namedIncluded;

        @Nullable
        private Predicate<StandardMetadata> metadataPredicate;

        private boolean allowNullMetadata;

        private Builder() {
        }

        /**
         * Set the standard type to filter by.
         *
         * @param value the standard type
         *
         * @return this builder
         */
        @Nonnull
        public Builder setType(@Nullable final StandardType value) {
            this.type = value;

            return this;
        }

        /**
         * Set the standard name to filter by.
         *
         * @param value the standard name
         *
         * @return this builder
         */
        @Nonnull
        public Builder setName(@Nullable final String value) {
            this.name = value;

            return this;
        }

        /**
         * Set the standard version to filter by.
         *
         * @param value the standard version
         *
         * @return this builder
         */
        @Nonnull
        public Builder setVersion(@Nullable final String value) {
            this.version = value;

            return this;
        }

        /**
         * Include default standards in the results.
         *
         * @param value {@code true} if default standards should be included
         *
         * @return this builder
         */
        @Nonnull
        public Builder setDefaultIncluded(final boolean value) {
            this.defaultIncluded = value;

            return this;
        }

        /**
         * Include named standards in the results.
         *
         * @param value {@code true} if named standards should be included
         *
         * @return this builder
         */
        @Nonnull
        public Builder setNamedIncluded(final boolean value) {
            this.namedIncluded = value;

            return this;
        }

        /**
         * Set a metadata predicate to filter by. Null standards never match.
         *
         * @param value the predicate
         *
         * @return this builder
         */
        @Nonnull
        public Builder setMetadataPredicate(@Nullable final Predicate<StandardMetadata> value) {
            // Also resets passNull to false, undoing an earlier two-argument call.
            return this.setMetadataPredicate(value, false);
        }

        /**
         * Set a metadata predicate to filter by.
         *
         * @param value the predicate
         * @param passNull pass null standards to the predicate
         *
         * @return this builder
         */
        @Nonnull
        public Builder setMetadataPredicate(@Nullable final Predicate<StandardMetadata> value, final boolean passNull) {
            // Replaces any earlier predicate and flag. Passing null removes the custom filter.
            this.metadataPredicate = value;
            this.allowNullMetadata = passNull;

            return this;
        }

        /**
         * Build the {@link StandardSearchCriteria}.
         *
         * @return the search criteria
         */
        @Nonnull
        public StandardSearchCriteria build() {
            // Each call returns a new instance, so one builder can produce several criteria.
            return new DefautStandardSearchCriteria(this);
        }
    }
}
