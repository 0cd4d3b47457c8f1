package net.sollatro.drawsome.cdisc.metadata;

import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;

/** Default implementation of {@link DictionaryMetadata}. */
public final class DefaultDictionaryMetadata implements DictionaryMetadata {
    private final @Nullable String name;
    private final @Nullable String version;
    private final @Nonnull ReadonlyBag properties;

    /** Initializes a new instance of {@link DefaultDictionaryMetadata}. */
    private DefaultDictionaryMetadata(final @Nonnull Builder builder) {
        name = builder.name;
        version = builder.version;
        // The builder's properties are copied, so later setProperty calls on the same builder do
        // not alter this instance.
        properties = Bags.unmodifiableBag(new DefaultBag(builder.properties));
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable String getName() {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable String getVersion() {
        return version;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull ReadonlyBag getProperties() {
        return properties;
    }

    /** Returns a new instance of {@link Builder}. */
    public static @Nonnull Builder builder() {
        return new Builder();
    }

    /** Builds instances of {@link DefaultDictionaryMetadata}. */
    public final static class Builder {
        private final @Nonnull DefaultBag properties = new DefaultBag();

        private @Nullable String name;
        private @Nullable String version;

        private Builder() { }

        /** Sets the {@link DictionaryMetadata#getName() name}. */
        public @Nonnull Builder setName(final @Nullable String name) {
            this.name = name;
            return this;
        }

        /** Sets the {@link DictionaryMetadata#getVersion() version}. */
        public @Nonnull Builder setVersion(final @Nullable String version) {
            this.version = version;
            return this;
        }

        /** Sets a property on the metadata. */
        public @Nonnull Builder setProperty(final @Nonnull Consumer<Bag> setter) {
            // The setter receives the builder's live bag. Repeated calls accumulate until build()
            // takes a copy.
            setter.accept(properties);
            return this;
        }

        /** Builds a new instance of {@link DefaultDictionaryMetadata}. */
        public @Nonnull DefaultDictionaryMetadata build() {
            // No validation is done here: name and version may both be null, unlike define
            // metadata, which requires a version.
            return new DefaultDictionaryMetadata(this);
        }
    }
}
