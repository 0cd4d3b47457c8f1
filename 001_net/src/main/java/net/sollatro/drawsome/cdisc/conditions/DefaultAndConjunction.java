package net.sollatro.drawsome.cdisc.conditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * A basic {@link AndConjunction} for a common use case. A builder-pattern class
 * is used to perform some minor validation of comparisons and then convert them
 * to an immutable list.
 */
public final class DefaultAndConjunction implements AndConjunction {

    @Nonnull
    private final List<Comparison> comparisons;

    private DefaultAndConjunction(@Nonnull Builder builder) {
        // Copies the builder's list, so comparisons added to the same builder later do not change
        // a conjunction already built, and one builder may build several. There is no minimum
        // size: an empty builder yields a conjunction with no comparisons.
        this.comparisons = Collections.unmodifiableList(new ArrayList<>(builder.comparisons));
    }

    /**
     * An immutable list of comparison conditions for this conjunction.
     *
     * @return The list of comparisons; never null.
     */
    @Override
    @Nonnull
    public List<Comparison> getComparisons() {
        return comparisons;
    }

    @Nonnull
    public String asText() {
        // Comparisons are joined without brackets, e.g. "AESER EQ Y AND AESEV IN (MILD, SEVERE)"
        // for DefaultComparison values. An empty conjunction gives "".
        return comparisons.stream()
                .map(Comparison::toString)
                .collect(Collectors.joining(" AND "));
    }

    @Override
    @Nonnull
    public String toString() {
        return asText();
    }

    /**
     * Creates a new builder for the conjunction. This is used to easily avoid
     * the need to create a new list of {@link Comparison} values prior to
     * calling the constructor.
     *
     * @return The builder instance; never null.
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates a new builder for the conjunction. This is used to easily avoid
     * the need to create a new list of {@link Comparison} values prior to
     * calling the constructor.
     *
     * @return The builder instance; never null.
     */
    @Nonnull
    public static Builder builder(@Nonnull Comparison... comparisons) {
        // A null array fails in Arrays.asList, and a null element fails in addComparison.
        return builder().addComparisons(Arrays.asList(comparisons));
    }

    /**
     * Creates a new builder for the conjunction. This is used to easily avoid
     * the need to create a new list of {@link Comparison} values prior to
     * calling the constructor.
     *
     * @return The builder instance; never null.
     */
    @Nonnull
    public static Builder builder(@Nonnull Collection<Comparison> comparisons) {
        return builder().addComparisons(comparisons);
    }

    /**
     * Handles the internal construction for conjunction instances. A builder is
     * used to easily avoid the need to create a new list of {@link Comparison}
     * values prior to calling the constructor.
     */
    public static final class Builder {

        @Nonnull
        private final List<Comparison> comparisons;

        private Builder() {
            this.comparisons = new ArrayList<>();
        }

        /**
         * Adds a comparison to the list.
         *
         * @param comparison
         *         The comparison; must not be null.
         * @return The builder instance; never null.
         */
        @Nonnull
        public Builder addComparison(@Nonnull Comparison comparison) {
            Objects.requireNonNull(comparison);
            this.comparisons.add(comparison);
            return this;
        }

        /**
         * Adds multiple comparisons to the list.
         *
         * @param comparisons
         *         The comparisons to add; must not be null or contain nulls.
         * @return The builder instance; never null.
         */
        @Nonnull
        public Builder addComparisons(@Nonnull Collection<Comparison> comparisons) {
            // If an element is null, the ones before it stay added when it throws, leaving the
            // builder partly filled.
            for (Comparison comparison : comparisons) {
                addComparison(comparison);
            }
            return this;
        }

        /**
         * Builds the new AND conjunction.
         *
         * @return The conjunction; never null.
         */
        @Nonnull
        public DefaultAndConjunction build() {
            return new DefaultAndConjunction(this);
        }
    }
}
