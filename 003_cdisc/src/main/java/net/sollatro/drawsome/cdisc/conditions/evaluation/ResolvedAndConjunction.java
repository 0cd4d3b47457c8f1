package net.sollatro.drawsome.cdisc.conditions.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ItemModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents an AND-conjunction that has been "resolved."
 * A resolved AND-conjunction represents a conjunction of
 * comparison operations. It is called a conjunction
 * because one-or-more individual statements are chained
 * together using a conjunctive. In this specific class,
 * all of the comparisons are implicitly AND'd together,
 * so that all of the comparisons must pass.
 * For example, <code>A = 1</code> AND <code>B = 2</code>
 * would be an example of conditions that are AND'd together.
 * An example that isn't represented by this class would be
 * <code>A = 1</code> OR <code>B = 2</code>.
 */
public final class ResolvedAndConjunction {

    @Nonnull
    private final String primaryDatasetName;

    @Nonnull
    private final Collection<String> alternativeDatasetNames;

    @Nonnull
    private final Collection<ResolvedComparison> comparisons;

    private ResolvedAndConjunction(@Nonnull Builder builder) {
        // Validation happens at construction, so an invalid builder fails in build() with
        // IllegalStateException.
        if (StringUtils.isBlank(builder.primaryDatasetName)) {
            throw new IllegalStateException("The source dataset name must be specified.");
        }

        if (builder.comparisons.isEmpty()) {
            throw new IllegalStateException("At least one comparison must be provided.");
        }

        this.primaryDatasetName = builder.primaryDatasetName;

        // Alternates are derived from the dataset text of each comparison's item, so only datasets
        // actually used are listed. For example, primary AE with items from AE and DM gives {DM}.
        // Objects.equals keeps a null dataset text from throwing here.
        Set<String> alternativeNames = builder.comparisons.stream()
                .map(ResolvedComparison::getItem)
                .map(ItemModel::getDatasetText)
                .filter(n -> !Objects.equals(n, primaryDatasetName))
                .collect(Collectors.toSet());
        // Backed by a HashSet, so iteration order is not defined.
        this.alternativeDatasetNames = Collections.unmodifiableCollection(alternativeNames);

        // Copied so that comparisons added to the builder after build() do not appear here.
        this.comparisons = Collections.unmodifiableCollection(new ArrayList<>(builder.comparisons));
    }

    /**
     * Returns the name of the source dataset.
     *
     * @return The name of the source dataset.
     */
    @Nonnull
    public String getPrimaryDatasetName() {
        return primaryDatasetName;
    }

    /**
     * Returns the name of each dataset used in one or more of the
     * {@link #getComparisons()} items, excluding the source dataset.
     *
     * @return The name of each dataset used in one or more of the
     * {@link #getComparisons()} items, excluding the source dataset.
     */
    @Nonnull
    public Collection<String> getAlternativeDatasetNames() {
        return alternativeDatasetNames;
    }

    /**
     * Returns the collection of comparisons. Each comparison represents the need to
     * compare a specific value in a record against one or more values. For example,
     * {@code [A Equals 123]} and {@code [A Not Equal To B]} are both examples of
     * comparisons. These comparisons are implicitly AND'd together, meaning one of
     * the comparisons failing will result in the composite comparison failing.
     *
     * @return The collection of comparisons.
     */
    @Nonnull
    public Collection<ResolvedComparison> getComparisons() {
        return comparisons;
    }

    /* Builder */

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * May be null or blank until build(), which rejects both.
         */
        @Nullable
        private String primaryDatasetName;

        @Nonnull
        private final Collection<ResolvedComparison> comparisons = new ArrayList<>();

        private Builder() {
        }

        /**
         * Sets the name of the source dataset.
         *
         * @param datasetName The name of the source dataset.
         * @return The current builder.
         */
        @Nonnull
        public Builder setPrimaryDatasetName(@Nullable String datasetName) {
            this.primaryDatasetName = datasetName;
            return this;
        }

        /**
         * Adds a comparison to the resolved conjunction.
         *
         * @param comparison A resolved comparison.
         * @return The current builder.
         */
        @Nonnull
        public Builder addComparison(@Nonnull ResolvedComparison comparison) {
            Objects.requireNonNull(comparison);
            comparisons.add(comparison);
            return this;
        }

        /**
         * Adds the specified comparisons to the conjunction.
         *
         * @param comparisons A sequence of one-or-more comparisons.
         * @return The current builder.
         */
        @Nonnull
        public Builder addComparisons(@Nonnull ResolvedComparison... comparisons) {
            // Each element goes through addComparison, so a null element is rejected.
            for (ResolvedComparison comparison : comparisons) {
                addComparison(comparison);
            }

            return this;
        }

        /**
         * Adds the specified comparisons to the conjunction.
         *
         * @param comparisons A collection of one-or-more comparisons.
         * @return The current builder.
         */
        @Nonnull
        public Builder addComparisons(Collection<ResolvedComparison> comparisons) {
            Objects.requireNonNull(comparisons);

            for (ResolvedComparison comparison : comparisons) {
                addComparison(comparison);
            }

            return this;
        }

        /**
         * Builds a {@link ResolvedAndConjunction} object using the current state
         * of the builder.
         *
         * @return A {@link ResolvedAndConjunction} object.
         */
        @Nonnull
        public ResolvedAndConjunction build() {
            return new ResolvedAndConjunction(this);
        }

    }

}
