package net.sollatro.drawsome.cdisc.resolution;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable domain description used by the {@link DomainConfiguration} and
 * other criteria matching.
 **/
@JsonDeserialize(builder=DomainDescription.Builder.class)
public final class DomainDescription {
    /**
     * May be null or blank. ConfiguredDomainResolver skips such descriptions.
     */
    @Nullable
    private final String name;
    @Nullable
    private final String nameExtractor;
    private final boolean prototype;
    @Nonnull
    private final DomainCriteria criteria;

    private DomainDescription(Builder builder) {
        name = builder.name;
        nameExtractor = builder.nameExtractor;
        prototype = builder.prototype;
        // A missing criteria becomes empty criteria, so getCriteria never returns null.
        criteria =
            builder.criteria == null
            ? DomainCriteria.builder().build()
            : builder.criteria;
    }

    /**
     * Gets the domain name.
     *
     * @return the domain name
     **/
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * A regular expression, with a required capture group, for extracting capture group data out of
     * a variable name.
     *
     * @return the expression, or {@code null}
     **/
    @Nullable
    public String getNameExtractor() {
        return nameExtractor;
    }

    /**
     * Gets whether the domain descriptor represents a prototype definition.
     *
     * @return a value indicating whether the descriptor can be used as a prototype
     **/
    public boolean isPrototype() {
        return prototype;
    }

    /**
     * Gets the criteria for assigning the domain.
     *
     * @return the criteria
     **/
    @Nonnull
    public DomainCriteria getCriteria() {
        return criteria;
    }

    /**
     * Gets a new builder for descriptions.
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
        StringBuilder builder = new StringBuilder();
        builder.append("DomainDescription: ");
        // A null name prints as "null".
        builder.append(name);
        if (prototype)
            builder.append(" (Prototype)");

        return builder.toString();
    }

    /**
     * A builder for descriptions.
     **/
    @JsonPOJOBuilder(withPrefix="set")
    public static final class Builder {
        @Nullable
        private String name;
        @Nullable
        private String nameExtractor;
        private boolean prototype;
        @Nullable
        private DomainCriteria criteria;

        private Builder() {}

        /**
         * Sets the domain name.
         *
         * @param name the name, or {@code null}
         * @return this builder
         **/
        @Nonnull
        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        /**
         * Sets a regular expression for extracting parts of names.
         *
         * @param pattern the pattern, or {@code null}
         * @return this builder
         **/
        @Nonnull
        public Builder setNameExtractor(@Nullable String pattern) {
            this.nameExtractor = pattern;
            return this;
        }

        /**
         * Sets whether to make the description a prototype.
         *
         * @param prototype the prototype value
         * @return this builder
         **/
        @Nonnull
        public Builder setPrototype(boolean prototype) {
            this.prototype = prototype;
            return this;
        }

        /**
         * Sets the criteria to be assigned by the description.
         *
         * @param criteria the criteria, or {@code null}
         * @return this builder
         **/
        @Nonnull
        public Builder setCriteria(@Nullable DomainCriteria criteria) {
            this.criteria = criteria;
            return this;
        }

        /**
         * Builds the description, reflecting any values set on this builder.
         *
         * @return a newly allocated description
         **/
        @Nonnull
        public DomainDescription build() {
            return new DomainDescription(this);
        }
    }
}
