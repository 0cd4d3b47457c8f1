/*
 * Holds the inputs a domain resolver works from: an optional define ModelFactory, an optional name
 * and an ordered list of standard contexts. The Builder gathers these, and build passes it to the
 * private constructor, which freezes a copy of the list.
 */
package net.sollatro.drawsome.cdisc.resolution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ModelFactory;

public final class DefaultDomainResolverContext implements DomainResolverContext {

    @Nullable private final ModelFactory define;
    @Nullable private final String name;
    @Nonnull private final List<StandardContext> standardContexts;

    private DefaultDomainResolverContext(@Nonnull final Builder builder) {
        this.define = builder.define;
        this.name = builder.name;
        // Copied and wrapped, so later additions to the builder do not show up in a built context
        // and callers cannot change the list through getStandardContexts.
        this.standardContexts = Collections.unmodifiableList(new ArrayList<>(builder.standardContexts));
    }

    @Nullable
    @Override
    public ModelFactory getDefineModelFactory() {
        return define;
    }

    @Nullable
    @Override
    public String getName() {
        return name;
    }

    @Nonnull
    @Override
    public Collection<StandardContext> getStandardContexts() {
        return standardContexts;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        @Nullable private ModelFactory define;
        @Nullable private String name;
        @Nonnull private final List<StandardContext> standardContexts;

        private Builder() {
            standardContexts = new ArrayList<>();
        }

        @Nonnull
        public Builder setDefineModelFactory(@Nullable ModelFactory define) {
            // Not checked: define and name may stay null, and build also succeeds with an empty
            // list of standard contexts.
            this.define = define;
            return this;
        }

        @Nonnull
        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        @Nonnull
        public Builder addStandardContext(@Nonnull final StandardContext context) {
            // Null contexts are rejected on add. Duplicates are kept, and the order follows the
            // calls.
            Objects.requireNonNull(context);
            standardContexts.add(context);

            return this;
        }

        @Nonnull
        public Builder addStandardContexts(@Nonnull final Collection<StandardContext> contexts) {
            // A null element throws partway through, leaving the earlier elements of the
            // collection added.
            for (final var context : contexts) {
                addStandardContext(context);
            }

            return this;
        }

        @Nonnull
        public DefaultDomainResolverContext build() {
            return new DefaultDomainResolverContext(this);
        }
    }
}
