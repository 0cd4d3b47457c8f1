/*
 * Holds dictionary metadata, an optional name and version plus a property bag, and is created only
 * through the nested Builder, whose values are read when build runs.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;

public final class DefaultDictionaryMetadata
        implements DictionaryMetadata {
    @Nullable
    private final String name;

    @Nullable
    private final String version;

    @Nonnull
    private final ReadonlyBag properties;

    /**
     * Unlike the define metadata, no field is required here, so build never fails.
     */
    private DefaultDictionaryMetadata(@Nonnull Builder builder) {
        this.name = builder.name;
        this.version = builder.version;
        // The builder's bag is passed to a new DefaultBag and wrapped read-only, so getProperties
        // cannot be used to change properties.
        this.properties = Bags.unmodifiableBag(new DefaultBag(builder.properties));
    }

    @Override
    @Nullable
    public String getName() {
        return this.name;
    }

    @Override
    @Nullable
    public String getVersion() {
        return this.version;
    }

    @Override
    @Nonnull
    public ReadonlyBag getProperties() {
        return this.properties;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        @Nonnull
        private final DefaultBag properties;
        @Nullable
        private String name;
        @Nullable
        private String version;

        private Builder() {
            this.properties = new DefaultBag();
        }

        @Nonnull
        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        @Nonnull
        public Builder setVersion(@Nullable String version) {
            this.version = version;
            return this;
        }

        /**
         * Fills the bag directly through the consumer; repeated calls add to the same bag.
         */
        @Nonnull
        public Builder setProperty(@Nonnull Consumer<Bag> setter) {
            setter.accept(this.properties);
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current name, version and
         * properties.
         */
        @Nonnull
        public DictionaryMetadata build() {
            return new DefaultDictionaryMetadata(this);
        }
    }
}
