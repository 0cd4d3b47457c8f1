package net.sollatro.drawsome.cdisc.resolution;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * A set of expectations for scoring items against a criteria.
 **/
@JsonDeserialize(builder=DomainMemberCriteria.Builder.class)
public class DomainMemberCriteria {
    @Nonnull
    private final List<String> required;
    @Nonnull
    private final List<String> inclusions;
    @Nonnull
    private final List<String> exclusions;

    /**
     * Copied, so later builder calls do not change built criteria. The lists cannot be modified
     * through the getters.
     */
    private DomainMemberCriteria(Builder builder) {
        required = Collections.unmodifiableList(new ArrayList<>(builder.required));
        inclusions = Collections.unmodifiableList(new ArrayList<>(builder.inclusions));
        exclusions = Collections.unmodifiableList(new ArrayList<>(builder.exclusions));
    }

    /**
     * Gets required inclusion regular expressions.
     *
     * @return the expressions
     **/
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    public Collection<String> getRequired() {
        return required;
    }

    /**
     * Gets optional inclusion regular expressions.
     *
     * <p>If at least one of these patterns matches an input, the criteria is satisfied (assuming all
     * required inclusion and exclusion criteria are met).
     *
     * @return the expressions
     **/
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    public Collection<String> getInclusions() {
        return inclusions;
    }

    /**
     * Gets excluded regular expressions.
     *
     * <p>Any matches made against an input values causes the criteria to be unsatisfied.
     *
     * @return the expressions
     **/
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    public Collection<String> getExclusions() {
        return exclusions;
    }

    /**
     * Gets a builder for a set of criteria.
     *
     * @return a builder
     **/
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    @Nonnull
    @Override
    public String toString() {
        // Uses the parser's own notation. For example, required A, inclusion B and exclusion C
        // print as "+A, B, -C".
        return
            Stream.of(
                required.stream().map(x -> "+" + x),
                inclusions.stream(),
                exclusions.stream().map(x -> "-" + x))
            .reduce(Stream.empty(), Stream::concat)
                .collect(Collectors.joining(", "));
    }

    /**
     * Builds criteria.
     *
     * @see DomainMemberCriteria
     **/
    public static final class Builder {
        /**
         * Jackson fills these fields directly, so values read from JSON do not pass through the
         * blank checks in the add methods.
         */
        @JsonProperty
        @Nonnull
        private final List<String> required = new ArrayList<>();
        @JsonProperty
        @Nonnull
        private final List<String> inclusions = new ArrayList<>();
        @JsonProperty
        @Nonnull
        private final List<String> exclusions = new ArrayList<>();

        private Builder() {}

        /**
         * Adds a required inclusion expression.
         *
         * @param required the expression
         * @return this builder
         * @throws IllegalArgumentException when the expression was blank
         **/
        @Nonnull
        public Builder addRequired(@Nonnull String required) {
            // Only blankness is checked. Regex syntax is not validated here.
            if (StringSupport.isBlank(required))
                throw new IllegalArgumentException("Encountered a blank requirement.");

            this.required.add(required);
            return this;
        }

        /**
         * Adds required inclusion expressions.
         *
         * @param required the expressions
         * @return this builder
         * @throws IllegalArgumentException when an expression was blank
         * @see #addRequired(String)
         **/
        @Nonnull
        public Builder addRequired(@Nonnull Collection<String> required) {
            for (String instance : required) {
                addRequired(instance);
            }
            return this;
        }

        /**
         * Adds an inclusion expression.
         *
         * @param inclusion the expression
         * @return this builder
         * @throws IllegalArgumentException when the expression was blank
         **/
        @Nonnull
        public Builder addInclusion(@Nonnull String inclusion) {
            if (StringSupport.isBlank(inclusion))
                throw new IllegalArgumentException("Encountered a blank inclusion.");

            inclusions.add(inclusion);
            return this;
        }

        /**
         * Adds inclusion expressions.
         *
         * @param inclusions the expressions
         * @return this builder
         * @throws IllegalArgumentException when a value was blank
         * @see #addInclusion(String)
         **/
        @Nonnull
        public Builder addInclusions(@Nonnull Collection<String> inclusions) {
            for (String inclusion : inclusions) {
                addInclusion(inclusion);
            }
            return this;
        }

        /**
         * Adds an exclusion expression.
         *
         * @param exclusion the expression
         * @return this builder
         * @throws IllegalArgumentException when the expression was blank
         **/
        @Nonnull
        public Builder addExclusion(@Nonnull String exclusion) {
            if (StringSupport.isBlank(exclusion))
                throw new IllegalArgumentException("Encountered a blank exclusion.");

            exclusions.add(exclusion);
            return this;
        }

        /**
         * Adds exclusion expressions.
         *
         * @param exclusions the expressions
         * @return this builder
         * @throws IllegalArgumentException when a value was blank
         * @see #addExclusion(String)
         **/
        @Nonnull
        public Builder addExclusions(@Nonnull Collection<String> exclusions) {
            Objects.requireNonNull(exclusions);
            for (String exclusion : exclusions) {
                addExclusion(exclusion);
            }
            return this;
        }

        /**
         * Builds the criteria, reflecting any values set on the builder.
         *
         * @return a newly allocated criteria
         **/
        @Nonnull
        public DomainMemberCriteria build() {
            return new DomainMemberCriteria(this);
        }
    }

    // Equal to any criteria holding no expectation
    static final class InclusionFilter {
        @Override
        public boolean equals(@Nullable Object o) {
            // Null and every type other than DomainMemberCriteria compare unequal.
            if (!(o instanceof DomainMemberCriteria))
                return false;

            DomainMemberCriteria criteria = (DomainMemberCriteria) o;
            // Criteria with an entry in any of the three lists are not equal to this filter.
            return criteria.getRequired().isEmpty()
                   && criteria.getInclusions().isEmpty()
                   && criteria.getExclusions().isEmpty();
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
