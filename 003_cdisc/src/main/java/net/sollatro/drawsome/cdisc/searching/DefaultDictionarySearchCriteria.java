package net.sollatro.drawsome.cdisc.searching;

import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DictionaryMetadata;

/**
 * A {@link DictionarySearchCriteria} implementation using a {@link Builder}.
 *
 * @see net.sollatro.drawsome.cdisc.searching
 * @see net.sollatro.drawsome.cdisc.searching.DictionarySearchCriteria
 */
public final class DefaultDictionarySearchCriteria implements DictionarySearchCriteria {

    @Nullable
    private final String name;

    @Nullable
    private final String version;

    @Nonnull
    private final Predicate<DictionaryMetadata> metadataPredicate;

    private DefaultDictionarySearchCriteria(@Nonnull final Builder builder) {
        this.name = builder.name;
        this.version = builder.version;
        this.metadataPredicate = createPredicate(builder);
    }

    @Nonnull
    private static Predicate<DictionaryMetadata> createPredicate(@Nonnull final Builder builder) {
        Predicate<DictionaryMetadata> predicate = null;

        if (builder.metadataPredicate != null) {
            if (builder.allowNullMetadata) {
                predicate = builder.metadataPredicate;
            } else {
                // Without passNull, null is rejected here, so the custom predicate never receives
                // null.
                final Predicate<DictionaryMetadata> nullPredicate = Objects::nonNull;
                predicate = nullPredicate.and(builder.metadataPredicate);
            }
        }

        // The name and version checks reject null even when passNull was set. Null can therefore
        // match only while neither name nor version is set.
        if (builder.name != null) {
            final String name = builder.name;
            final Predicate<DictionaryMetadata> namePredicate = m -> m != null
                    && Objects.equals(m.getName(), name);
            predicate = predicate == null ? namePredicate : predicate.and(namePredicate);
        }

        if (builder.version != null) {
            final String version = builder.version;
            final Predicate<DictionaryMetadata> versionPredicate = m -> m != null
                    && Objects.equals(m.getVersion(), version);
            predicate = predicate == null ? versionPredicate : predicate.and(versionPredicate);
        }

        // Used when no filter was set. Every input matches, null included.
        return predicate == null ? m -> true : predicate;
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
    public boolean matches(@Nullable final DictionaryMetadata metadata) {
        return this.metadataPredicate.test(metadata);
    }

    /**
     * Creates a {@link DictionarySearchCriteria} {@link Builder}.
     *
     * @return a new builder
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates a {@link DictionarySearchCriteria} {@link Builder}, pre-populated with metadata attributes.
     *
     * @param metadata the metadata
     *
     * @return a new builder
     */
    @Nonnull
    public static Builder builder(@Nonnull final DictionaryMetadata metadata) {
        // Throws NullPointerException on a null argument. A null name or version in the metadata
        // leaves that filter unset; it does not match only null values.
        Objects.requireNonNull(metadata);
        return builder()
                .setName(metadata.getName())
                .setVersion(metadata.getVersion());
    }

    /**
     * A {@link DictionarySearchCriteria} {@link Builder}.
     *
     * @see net.sollatro.drawsome.cdisc.searching.DefaultDictionarySearchCriteria
     */
    public static final class Builder {

        @Nullable
        private String name;

        @Nullable
        private String version;

        @Nullable
        private Predicate<DictionaryMetadata> metadataPredicate;

        private boolean allowNullMetadata;

        private Builder() {
        }

        /**
         * Set the name to filter by.
         *
         * @param value the name
         *
         * @return this builder
         */
        @Nonnull
        public Builder setName(@Nullable final String value) {
            this.name = value;

            return this;
        }

        /**
         * Set the version to filter by.
         *
         * @param value the version
         *
         * @return this builder
         */
        @Nonnull
        public Builder setVersion(@Nullable final String value) {
            this.version = value;

            return this;
        }

        /**
         * Set a metadata predicate to filter by. Null dictionaries never match.
         *
         * @param value the predicate
         *
         * @return this builder
         */
        @Nonnull
        public Builder setMetadataPredicate(@Nullable final Predicate<DictionaryMetadata> value) {
            // Also resets passNull to false, undoing an earlier two-argument call.
            return this.setMetadataPredicate(value, false);
        }

        /**
         * Set a metadata predicate to filter by.
         *
         * @param value the predicate
         * @param passNull pass null dictionaries to the predicate
         *
         * @return this builder
         */
        @Nonnull
        public Builder setMetadataPredicate(@Nullable final Predicate<DictionaryMetadata> value, final boolean passNull) {
            // Replaces any earlier predicate and flag. Passing null removes the custom filter.
            this.metadataPredicate = value;
            this.allowNullMetadata = passNull;

            return this;
        }

        /**
         * Build the {@link DictionarySearchCriteria}.
         *
         * @return the search criteria
         */
        @Nonnull
        public DictionarySearchCriteria build() {
            return new DefaultDictionarySearchCriteria(this);
        }
    }
}
