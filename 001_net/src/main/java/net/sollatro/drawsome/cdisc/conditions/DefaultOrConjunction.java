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
 * A basic {@link OrConjunction} for a common use case. A builder-pattern class
 * is used to perform some minor validation of conjunctions and then convert
 * them to an immutable collection.
 */
public final class DefaultOrConjunction implements OrConjunction {

    @Nonnull private final Collection<AndConjunction> conjunctions;

    private DefaultOrConjunction(@Nonnull Builder builder) {
        // Copied into a new list, so insertion order is kept and later additions to the builder do
        // not reach this instance. An empty builder is allowed and yields no AND conjunctions.
        this.conjunctions = Collections.unmodifiableCollection(new ArrayList<>(builder.conjunctions));
    }

    /**
     * Gets all the AND conjunction instances in this OR conjunction.
     *
     * @return The immutable collection of conjunctions; never null.
     */
    @Override
    @Nonnull
    public Collection<AndConjunction> getAndConjunctions() {
        return conjunctions;
    }

    @Nonnull
    public String asText() {
        // Joined without brackets, e.g. "A EQ 1 AND B EQ 2 OR C EQ 3". The text reads as the
        // stored grouping only when AND is taken to bind tighter than OR. An empty conjunction
        // gives "".
        return conjunctions.stream()
                .map(AndConjunction::toString)
                .collect(Collectors.joining(" OR "));
    }

    @Override
    @Nonnull
    public String toString() {
        return asText();
    }

    /**
     * Creates a new builder for the conjunction. This is used to easily avoid
     * the need to create a new list of {@link AndConjunction} values prior to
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
     * the need to create a new list of {@link AndConjunction} values prior to
     * calling the constructor.
     *
     * @return The builder instance; never null.
     */
    @Nonnull
    public static Builder builder(@Nonnull AndConjunction... conjunctions) {
        // A null array fails in Arrays.asList, and a null element fails in addAndConjunction.
        return builder().addAndConjunctions(Arrays.asList(conjunctions));
    }

    /**
     * Creates a new builder for the conjunction. This is used to easily avoid
     * the need to create a new list of {@link AndConjunction} values prior to
     * calling the constructor.
     *
     * @return The builder instance; never null.
     */
    @Nonnull
    public static Builder builder(@Nonnull Collection<AndConjunction> conjunctions) {
        return builder().addAndConjunctions(conjunctions);
    }

    /**
     * Handles the internal construction for conjunction instances. A builder is
     * used to easily avoid the need to create a new list of {@link
     * AndConjunction} values prior to calling the constructor.
     */
    public static final class Builder {

        @Nonnull private final List<AndConjunction> conjunctions;

        private Builder() {
            this.conjunctions = new ArrayList<>();
        }

        /**
         * Adds a conjunction to the list.
         *
         * @param conjunction
         *         The conjunction; must not be null.
         * @return The builder instance; never null.
         */
        @Nonnull
        public Builder addAndConjunction(@Nonnull AndConjunction conjunction) {
            Objects.requireNonNull(conjunction);
            this.conjunctions.add(conjunction);
            return this;
        }

        /**
         * Adds multiple conjunctions to the list.
         *
         * @param conjunctions
         *         The conjunctions to add; must not be null or contain nulls.
         * @return The builder instance; never null.
         */
        @Nonnull
        public Builder addAndConjunctions(@Nonnull Collection<AndConjunction> conjunctions) {
            // If an element is null, the ones before it stay added when it throws, leaving the
            // builder partly filled.
            for (AndConjunction comparison : conjunctions) {
                addAndConjunction(comparison);
            }
            return this;
        }

        /**
         * Builds the new OR conjunction.
         *
         * @return The conjunction; never null.
         */
        @Nonnull
        public DefaultOrConjunction build() {
            // May be called more than once; each call copies the current list into a new,
            // independent instance.
            return new DefaultOrConjunction(this);
        }
    }
}
