/*
 * Holds three lists of member patterns: required, included and excluded. They are built through a
 * Builder that Jackson can also fill. The add methods reject blank entries one at a time. build()
 * copies each list into an unmodifiable list, so a built instance does not change when the Builder
 * is reused. toString prints the lists on one line with + and - markers. The nested
 * InclusionFilter compares equal to any instance whose three lists are all empty.
 */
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

import org.apache.commons.lang3.StringUtils;

@JsonDeserialize(builder = DomainMemberCriteria.Builder.class)
public class DomainMemberCriteria {

    private final List<String> required;
    private final List<String> inclusions;
    private final List<String> exclusions;

    private DomainMemberCriteria(final Builder builder) {
        // Copying before wrapping detaches the instance from the Builder's mutable lists, because
        // wrapping alone would still show later add calls.
        this.required = Collections.unmodifiableList(new ArrayList<>(builder.required));
        this.inclusions = Collections.unmodifiableList(new ArrayList<>(builder.inclusions));
        this.exclusions = Collections.unmodifiableList(new ArrayList<>(builder.exclusions));
    }

    /**
     * NON_EMPTY leaves an empty list out of the serialized JSON, so an instance with nothing in it
     * writes no list properties.
     */
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @Nonnull
    public Collection<String> getRequired() {
        return this.required;
    }

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @Nonnull
    public Collection<String> getInclusions() {
        return this.inclusions;
    }

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @Nonnull
    public Collection<String> getExclusions() {
        return this.exclusions;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    @Override
    @Nonnull
    public String toString() {

        // Each list becomes a stream, with required entries prefixed by + and exclusions by -. The
        // three are concatenated in that order and joined with commas: required [AE], inclusions
        // [CM] and exclusions [DM] give +AE, CM, -DM, and an empty instance gives an empty string.
        return Stream.of(
                this.required.stream().map(x -> "+" + x),
                this.inclusions.stream(),
                this.exclusions.stream().map(x -> "-" + x)
        )
                .reduce(Stream.empty(), Stream::concat)
                .collect(Collectors.joining(", "));

    }

    public static final class Builder {

        /**
         * Marked as a Jackson property named required, the same name that the built class's getter
         * serializes.
         */
        @JsonProperty
        private final List<String> required;

        @JsonProperty
        private final List<String> inclusions;

        @JsonProperty
        private final List<String> exclusions;

        private Builder() {
            this.required = new ArrayList<>();
            this.inclusions = new ArrayList<>();
            this.exclusions = new ArrayList<>();
        }

        @Nonnull
        @SuppressWarnings("UnusedReturnValue")
        public Builder addRequired(@Nonnull final String required) {

            // isBlank is also true for null, so a null entry throws IllegalArgumentException here
            // rather than NullPointerException.
            if (StringUtils.isBlank(required)) {
                throw new IllegalArgumentException("Encountered a blank requirement.");
            }

            this.required.add(required);

            return this;

        }

        @Nonnull
        @SuppressWarnings("UnusedReturnValue")
        public Builder addRequired(@Nonnull final Collection<String> required) {

            // Entries go through the single-entry method one by one, so a blank entry part way
            // through throws after the earlier entries were already kept. A null collection fails
            // in the loop with NullPointerException.
            for (final String instance : required) {
                this.addRequired(instance);
            }

            return this;

        }

        @Nonnull
        @SuppressWarnings("UnusedReturnValue")
        public Builder addInclusion(@Nonnull final String inclusion) {

            if (StringUtils.isBlank(inclusion)) {
                throw new IllegalArgumentException("Encountered a blank inclusion.");
            }

            this.inclusions.add(inclusion);

            return this;

        }

        @Nonnull
        @SuppressWarnings("UnusedReturnValue")
        public Builder addInclusions(@Nonnull final Collection<String> inclusions) {

            for (final String inclusion : inclusions) {
                this.addInclusion(inclusion);
            }

            return this;

        }

        @Nonnull
        @SuppressWarnings("UnusedReturnValue")
        public Builder addExclusion(@Nonnull final String exclusion) {

            if (StringUtils.isBlank(exclusion)) {
                throw new IllegalArgumentException("Encountered a blank exclusion.");
            }

            this.exclusions.add(exclusion);

            return this;

        }

        @Nonnull
        @SuppressWarnings("UnusedReturnValue")
        public Builder addExclusions(@Nonnull final Collection<String> exclusions) {

            // Fails fast with NullPointerException on a null collection, the same exception the
            // loops in the other bulk methods raise when they iterate null.
            Objects.requireNonNull(exclusions);

            for (final String exclusion : exclusions) {
                this.addExclusion(exclusion);
            }

            return this;

        }

        @Nonnull
        public DomainMemberCriteria build() {
            return new DomainMemberCriteria(this);
        }

    }

    /**
     * equals is true only for a DomainMemberCriteria with no entry in any list. It is false for
     * criteria with entries, for null and for other types. hashCode keeps the Object identity
     * hash.
     */
    static final class InclusionFilter {

        @Override
        public boolean equals(@Nullable final Object o) {

            if (!(o instanceof DomainMemberCriteria)) {
                return false;
            }

            final DomainMemberCriteria criteria = (DomainMemberCriteria) o;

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
