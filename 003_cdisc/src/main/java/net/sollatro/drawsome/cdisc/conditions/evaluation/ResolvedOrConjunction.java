package net.sollatro.drawsome.cdisc.conditions.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * Represents one-or-more resolved AND-conjunctions that need to be evaluated
 * as a logical OR. For example, consider the following sequence of
 * conjunctions:
 *
 * <ul>
 * <li>{@code A = 123 AND B = 456}</li>
 * <li>{@code A = 999 AND X = Y}</li>
 * </ul>
 *
 * One or both of the conjunctions need to evaluate as "true" in order for the
 * check as a whole to be evaluated as "true." The actual implementation of
 * evaluating the individual conjunctions is left to outside consumers.
 */
public final class ResolvedOrConjunction {

    @Nonnull
    private final String primaryDatasetName;

    @Nonnull
    private final Collection<String> alternateDatasetNames;

    @Nonnull
    private final Collection<ResolvedAndConjunction> conjunctions;

    /**
     * The primary name is passed in because the builder already worked it out while checking that
     * every conjunction shares the same one.
     */
    private ResolvedOrConjunction(@Nonnull Builder builder,
                                  @Nonnull String primaryDatasetName) {
        this.primaryDatasetName = primaryDatasetName;

        // This is the union of every AND-conjunction's alternates, with repeats collapsed. For
        // example, {DM} and {DM, SUPPAE} give {DM, SUPPAE}, in no defined order.
        Set<String> alternativeDatasetNames = builder.conjunctions.stream()
                .map(ResolvedAndConjunction::getAlternativeDatasetNames)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
        this.alternateDatasetNames = Collections.unmodifiableCollection(alternativeDatasetNames);

        // Copied so that conjunctions added to the builder after build() do not appear here.
        conjunctions = Collections.unmodifiableCollection(new ArrayList<>(builder.conjunctions));
    }

    /**
     * Returns the name of the source/primary dataset.
     *
     * @return The name of the source/primary dataset.
     */
    @Nonnull
    public String getPrimaryDatasetName() {
        return primaryDatasetName;
    }

    /**
     * Returns the alternate (secondary) datasets names referenced in one or more
     * of the and-conjunctions.
     *
     * @return The alternate (secondary) datasets names referenced in one or more
     * of the and-conjunctions.
     */
    @Nonnull
    public Collection<String> getAlternateDatasetNames() {
        return alternateDatasetNames;
    }

    /**
     * Returns all of the AND-conjunctions. An individual AND-conjunction can have
     * one-or-more comparison operators. These comparison operators are implicitly
     * AND'd together, meaning the conjunction is only satisfied when all
     * of the comparisons resolve to "true."
     *
     * @return The AND-conjunctions.
     */
    @Nonnull
    public Collection<ResolvedAndConjunction> getAndConjunctions() {
        return conjunctions;
    }

    /* Builder */

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    @Nonnull
    public static Builder builder(@Nonnull ResolvedAndConjunction... conjunctions) {
        return new Builder().addAndConjunctions(conjunctions);
    }

    @Nonnull
    public static Builder builder(@Nonnull Collection<ResolvedAndConjunction> conjunctions) {
        return new Builder().addAndConjunctions(conjunctions);
    }

    public static final class Builder {

        @Nonnull
        private final Collection<ResolvedAndConjunction> conjunctions = new ArrayList<>();

        private Builder() {
        }

        /**
         * Adds an AND-conjunction to the builder. The conjunction will be combined
         * with the other conjunctions to produce an OR-conjunction.
         *
         * @param conjunction An AND-conjunction.
         * @return The current builder.
         */
        @Nonnull
        public Builder addAndConjunction(@Nonnull ResolvedAndConjunction conjunction) {
            Objects.requireNonNull(conjunction);
            conjunctions.add(conjunction);
            return this;
        }

        /**
         * Adds one-or-more AND-conjunctions to the builder. The conjunctions will be
         * combined together to produce an OR-conjunction.
         *
         * @param conjunctions A sequence of AND-conjunctions.
         * @return The current builder.
         */
        @Nonnull
        public Builder addAndConjunctions(@Nonnull ResolvedAndConjunction... conjunctions) {
            // Each element goes through addAndConjunction, so null elements are rejected as well
            // as a null array.
            Objects.requireNonNull(conjunctions);

            for (ResolvedAndConjunction conjunction : conjunctions) {
                addAndConjunction(conjunction);
            }

            return this;
        }

        /**
         * Adds one-or-more AND-conjunctions to the builder. The conjunctions will be
         * combined together to produce an OR-conjunction.
         *
         * @param conjunctions A collection of AND-conjunctions.
         * @return The current builder.
         */
        @Nonnull
        public Builder addAndConjunctions(@Nonnull Collection<ResolvedAndConjunction> conjunctions) {
            Objects.requireNonNull(conjunctions);

            for (ResolvedAndConjunction conjunction : conjunctions) {
                addAndConjunction(conjunction);
            }

            return this;
        }

        /**
         * Builds a {@link ResolvedOrConjunction} object using the current state
         * of the builder.
         *
         * @return A {@link ResolvedOrConjunction} object.
         */
        @Nonnull
        public ResolvedOrConjunction build() {
            // An empty OR has nothing to evaluate, so it is rejected.
            if (conjunctions.isEmpty()) {
                throw new IllegalStateException("At least one conjunction must be provided.");
            }

            // Every conjunction must name the same primary dataset. For example, AE and AE
            // collapse to [AE] and pass, while AE and CM give two names and fail.
            List<String> sourceDatasetNames = conjunctions.stream()
                    .map(ResolvedAndConjunction::getPrimaryDatasetName)
                    .distinct()
                    .collect(Collectors.toList());

            if (sourceDatasetNames.size() != 1) {
                throw new IllegalStateException("Not all of the conjunctions shared the same source dataset.");
            }

            // Exactly one name remains at this point.
            String sourceDatasetName = sourceDatasetNames.get(0);
            return new ResolvedOrConjunction(this, sourceDatasetName);
        }

    }

}
