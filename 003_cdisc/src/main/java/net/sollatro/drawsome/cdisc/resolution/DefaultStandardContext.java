/*
 * Describes one standard available for resolution: its names, whether it is the default, the
 * ModelFactory it requires, and optional StandardMetadata. The Builder collects these, and build
 * passes it to the private constructor. That constructor checks that the factory is present and
 * freezes a copy of the names.
 */
package net.sollatro.drawsome.cdisc.resolution;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.models.ModelFactory;

public final class DefaultStandardContext implements StandardContext {

    private final boolean isDefault;
    @Nonnull private final Set<String> names;
    @Nonnull private final ModelFactory factory;
    @Nullable private final StandardMetadata metadata;

    private DefaultStandardContext(@Nonnull final Builder builder) {
        // The factory is checked only at build, so a builder without setFactory, or with
        // setFactory(null), fails there with IllegalStateException.
        if (builder.factory == null) {
            throw new IllegalStateException("A standard model factory must be provided.");
        }

        this.isDefault = builder.isDefault;
        // HashSet removes duplicate names but keeps no order, so getNames may iterate in any
        // order. Names are stored exactly as given, with no trimming or case change.
        this.names = Collections.unmodifiableSet(new HashSet<>(builder.names));
        this.factory = builder.factory;
        this.metadata = builder.metadata;
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    @Nonnull
    @Override
    public Set<String> getNames() {
        return names;
    }

    @Nonnull
    @Override
    public ModelFactory getModelFactory() {
        return factory;
    }

    @Nullable
    @Override
    public StandardMetadata getMetadata() {
        return metadata;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        @Nonnull private final Set<String> names;
        /**
         * Defaults to false, so a context is the default only when setDefault(true) is called.
         */
        private boolean isDefault;
        @Nullable private ModelFactory factory;
        @Nullable private StandardMetadata metadata;

        private Builder() {
            names = new HashSet<>();
        }

        @Nonnull
        public Builder setDefault(final boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        @Nonnull
        public Builder addName(@Nonnull final String name) {
            // Null names are rejected; empty strings are accepted.
            Objects.requireNonNull(name);

            names.add(name);
            return this;
        }

        @Nonnull
        public Builder addNames(@Nonnull final Collection<String> names) {
            // A null element throws partway through, leaving the earlier names added.
            for (final var name : names) {
                addName(name);
            }

            return this;
        }

        @Nonnull
        public Builder setFactory(@Nullable final ModelFactory factory) {
            this.factory = factory;
            return this;
        }

        @Nonnull
        public Builder setMetadata(@Nullable final StandardMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        @Nonnull
        public DefaultStandardContext build() {
            return new DefaultStandardContext(this);
        }
    }
}
