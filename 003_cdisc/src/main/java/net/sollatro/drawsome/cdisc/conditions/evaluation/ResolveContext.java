package net.sollatro.drawsome.cdisc.conditions.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * An immutable set of dataset names, validated when built.
 */
public final class ResolveContext {

    @Nonnull
    private final String primaryDatasetName;

    @Nonnull
    private final List<String> supplementalDatasetNames;

    @Nonnull
    private final List<String> alternativeDatasetNames;

    private ResolveContext(@Nonnull Builder builder) {
        // Blank or null names are accepted by the setter and rejected only here, so build throws
        // IllegalStateException.
        if (StringUtils.isBlank(builder.primaryDatasetName)) {
            throw new IllegalStateException("The primary dataset name cannot be blank.");
        }

        this.primaryDatasetName = builder.primaryDatasetName;
        // The lists are copied so that later changes to the builder do not reach this context. The
        // builder's order of first addition is kept.
        this.supplementalDatasetNames = Collections.unmodifiableList(new ArrayList<>(builder.supplementalDatasetNames));
        this.alternativeDatasetNames = Collections.unmodifiableList(new ArrayList<>(builder.alternativeDatasetNames));
    }

    /**
     * Returns the primary dataset name.
     */
    @Nonnull
    public String getPrimaryDatasetName() {
        return primaryDatasetName;
    }

    /**
     * Returns a collection of supplemental dataset names. A supplemental dataset
     * may be necessary for performing calculations across datasets.
     */
    @Nonnull
    public Collection<String> getSupplementalDatasetNames() {
        return supplementalDatasetNames;
    }

    /**
     * Returns a collection of alternative dataset names. An example of an alternate
     * dataset is something like the DM domain, which contains values that can be
     * carried down to all of the other datasets.
     */
    @Nonnull
    public Collection<String> getAlternativeDatasetNames() {
        return alternativeDatasetNames;
    }

    /* Builder */

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String primaryDatasetName;

        /**
         * Repeated names are ignored and insertion order is kept; joinDatasetNames shows this
         * order to users. The supplemental and alternative sets are independent of each other and
         * of the primary, so one name may appear in several.
         */
        private final Set<String> supplementalDatasetNames = new LinkedHashSet<>();

        private final Set<String> alternativeDatasetNames = new LinkedHashSet<>();

        private Builder() {
        }

        /**
         * Sets the primary dataset name. This is the dataset being tested.
         *
         * @param name A dataset name.
         * @return The current builder.
         */
        @Nonnull
        public Builder setPrimaryDatasetName(@Nullable String name) {
            // Not validated here; the check happens in build().
            this.primaryDatasetName = name;
            return this;
        }

        /**
         * Adds a supplemental dataset name. This is a supplemental dataset that is
         * or might be necessary for any cross-domain values.
         *
         * @param name A dataset name.
         * @return The current builder.
         * @throws NullPointerException if the supplied dataset name is {@code null}.
         */
        @Nonnull
        public Builder addSupplementalDatasetName(@Nonnull String name) {
            Objects.requireNonNull(name);
            this.supplementalDatasetNames.add(name);
            return this;
        }

        /**
         * Adds a collection of supplemental dataset names. These are supplemental
         * datasets that are or might be necessary for any cross-domain values.
         *
         * @param names A collection of dataset names.
         * @return The current builder.
         * @throws NullPointerException if the supplied collection is {@code null}.
         */
        @Nonnull
        public Builder addSupplementalDatasetNames(@Nonnull Collection<String> names) {
            Objects.requireNonNull(names);

            // A null element throws partway through, leaving the earlier names already added.
            for (String name : names) {
                addSupplementalDatasetName(name);
            }

            return this;
        }

        /**
         * Adds an alternate dataset name. These are datasets that contain values
         * that can be used to extend datasets. An example of an alternate dataset
         * is something like the DM domain, which contains values that can be
         * carried down to all of the other datasets.
         *
         * @param name A dataset name.
         * @return The current builder.
         * @throws NullPointerException if the supplied dataset name is {@code null}.
         */
        @Nonnull
        public Builder addAlternativeDatasetName(@Nonnull String name) {
            Objects.requireNonNull(name);
            this.alternativeDatasetNames.add(name);
            return this;
        }

        /**
         * Adds a collection of alternate dataset names. These are datasets
         * that contain values that can be used to extend datasets. An example of
         * an alternate dataset is something like the DM domain, which contains
         * values that can be carried down to all of the other datasets.
         *
         * @param names A collection of dataset names.
         * @return The current builder.
         * @throws NullPointerException if the supplied collection is {@code null}.
         */
        @Nonnull
        public Builder addAlternativeDatasetNames(@Nonnull Collection<String> names) {
            Objects.requireNonNull(names);

            for (String name : names) {
                // A null element throws partway through, leaving the earlier names already added.
                addAlternativeDatasetName(name);
            }

            return this;
        }

        /**
         * Builds a {@link ResolveContext} object using the current state
         * of the builder.
         *
         * @return A {@link ResolveContext} object.
         */
        @Nonnull
        public ResolveContext build() {
            // Each build copies the current state, so the builder can keep being changed and
            // reused.
            return new ResolveContext(this);
        }

    }

}
