/*
 * Holds two immutable reader flags, itemGroupLinked and itemDataLinked, built only through the
 * nested Builder. The builder(options) overload copies an existing instance so one flag can be
 * changed without touching the original.
 */
package net.sollatro.drawsome.datasets.datasetjson.v1;

import javax.annotation.Nonnull;

public final class DatasetJsonReaderOptions {
    private final boolean itemGroupLinked;
    private final boolean itemDataLinked;

    /**
     * Private, so Builder.build is the only way to create instances. The flags are copied here, so
     * later setter calls on the same builder do not alter an options object that was already
     * built.
     */
    private DatasetJsonReaderOptions(@Nonnull Builder builder) {
        itemGroupLinked = builder.itemGroupLinked;
        itemDataLinked = builder.itemDataLinked;
    }

    public boolean isItemGroupLinked() {
        return itemGroupLinked;
    }

    public boolean isItemDataLinked() {
        return itemDataLinked;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    @Nonnull
    public static Builder builder(@Nonnull DatasetJsonReaderOptions options) {
        Builder builder = new Builder();
        builder.setItemGroupLinked(options.isItemGroupLinked());
        builder.setItemDataLinked(options.isItemDataLinked());

        return builder;
    }

    public static final class Builder {
        /**
         * Both flags start as false because Java initializes boolean fields that way, so
         * builder().build() yields both flags false.
         */
        private boolean itemGroupLinked;
        private boolean itemDataLinked;

        private Builder() {
        }

        @Nonnull
        public Builder setItemGroupLinked(boolean itemGroupLinked) {
            this.itemGroupLinked = itemGroupLinked;
            return this;
        }

        @Nonnull
        public Builder setItemDataLinked(boolean itemDataLinked) {
            this.itemDataLinked = itemDataLinked;
            return this;
        }

        @Nonnull
        public DatasetJsonReaderOptions build() {
            return new DatasetJsonReaderOptions(this);
        }
    }
}
