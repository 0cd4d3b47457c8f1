/*
 * Immutable pair of boolean reader flags, built only through the nested Builder. Each builder
 * starts with both flags false. build() copies the builder's current values, so later setter calls
 * on the same builder don't change options already built.
 */
package net.sollatro.drawsome.datasets.datasetjson;

public final class DatasetJsonReaderOptions {

    private final boolean itemGroupLinked;
    private final boolean itemDataLinked;

    private DatasetJsonReaderOptions(Builder builder) {
        this.itemGroupLinked = builder.itemGroupLinked;
        this.itemDataLinked = builder.itemDataLinked;
    }

    public boolean isItemGroupLinked() {
        return itemGroupLinked;
    }

    public boolean isItemDataLinked() {
        return itemDataLinked;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder preloaded with both flags of an existing options object, so one flag can be
     * changed while the other is kept. The argument must not be null.
     */
    public static Builder builder(DatasetJsonReaderOptions options) {
        Builder builder = new Builder();
        builder.setItemGroupLinked(options.isItemGroupLinked());
        builder.setItemDataLinked(options.isItemDataLinked());
        return builder;
    }

    public static final class Builder {

        private boolean itemGroupLinked;
        private boolean itemDataLinked;

        private Builder() {
        }

        public Builder setItemGroupLinked(boolean itemGroupLinked) {
            this.itemGroupLinked = itemGroupLinked;
            return this;
        }

        public Builder setItemDataLinked(boolean itemDataLinked) {
            this.itemDataLinked = itemDataLinked;
            return this;
        }

        public DatasetJsonReaderOptions build() {
            return new DatasetJsonReaderOptions(this);
        }
    }
}
