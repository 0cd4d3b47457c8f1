/*
 * Holds one domain definition that Jackson reads through set-prefixed Builder methods: an optional
 * name, an optional regex for pulling a name out of text, a prototype flag and member criteria.
 * Values go one way, from the Builder setters into the immutable fields at build(), and the same
 * Builder can build further instances. Only criteria gets a default, so getCriteria is non-null
 * while the name and the extractor may stay null.
 */
package net.sollatro.drawsome.cdisc.resolution;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

@JsonDeserialize(builder = DomainDescription.Builder.class)
public final class DomainDescription {

    private final String name;
    private final Pattern nameExtractor;
    private final boolean prototype;
    private final DomainCriteria criteria;

    private DomainDescription(final Builder builder) {
        this.name = builder.name;
        this.nameExtractor = builder.nameExtractor;
        this.prototype = builder.prototype;
        // A null criteria becomes whatever a fresh DomainCriteria builder produces, so callers of
        // getCriteria need no null check.
        this.criteria = (builder.criteria == null) ? DomainCriteria.builder().build() : builder.criteria;
    }

    @Nullable
    public String getName() {
        return this.name;
    }

    @Nullable
    public Pattern getNameExtractor() {
        return this.nameExtractor;
    }

    public boolean isPrototype() {
        return this.prototype;
    }

    @Nonnull
    public DomainCriteria getCriteria() {
        return this.criteria;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    @Override
    @Nonnull
    public String toString() {

        final StringBuilder builder = new StringBuilder();

        builder.append("DomainDescription: ");
        // A null name is appended as the text null, giving for example DomainDescription: null
        // (Prototype).
        builder.append(this.name);

        if (this.prototype) {
            builder.append(" (Prototype)");
        }

        return builder.toString();

    }

    /**
     * Jackson looks for setters named set plus the property name, such as setPrototype, and each
     * setter returns this so calls can chain.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static final class Builder {

        private String name;
        private Pattern nameExtractor;
        private boolean prototype;
        private DomainCriteria criteria;

        private Builder() {
        }

        @Nonnull
        @SuppressWarnings("UnusedReturnValue")
        public Builder setName(@Nullable final String name) {
            this.name = name;
            return this;
        }

        @Nonnull
        @SuppressWarnings("UnusedReturnValue")
        public Builder setNameExtractor(@Nullable final String pattern) {
            // Null, empty and whitespace-only text all give a null extractor, not a pattern that
            // matches everything. Any other text is compiled at once, so an invalid regex throws
            // PatternSyntaxException here rather than at build().
            final Pattern compiled = StringUtils.isBlank(pattern) ? null : Pattern.compile(pattern);
            return this.setNameExtractor(compiled);
        }

        @Nonnull
        @SuppressWarnings("UnusedReturnValue")
        public Builder setNameExtractor(@Nullable final Pattern pattern) {
            this.nameExtractor = pattern;
            return this;
        }

        @Nonnull
        @SuppressWarnings("UnusedReturnValue")
        public Builder setPrototype(final boolean prototype) {
            this.prototype = prototype;
            return this;
        }

        @Nonnull
        @SuppressWarnings("UnusedReturnValue")
        public Builder setCriteria(@Nullable final DomainCriteria criteria) {
            this.criteria = criteria;
            return this;
        }

        @Nonnull
        public DomainDescription build() {
            return new DomainDescription(this);
        }

    }

}
