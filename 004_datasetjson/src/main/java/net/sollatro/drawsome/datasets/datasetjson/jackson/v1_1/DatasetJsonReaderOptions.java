/*
 * Immutable settings for the Jackson Dataset-JSON line reader, made only through the nested
 * builder, which is read once when the options object is built. Target conversion defaults to off,
 * so a builder built with no setter calls disables it.
 */
package net.sollatro.drawsome.datasets.datasetjson.jackson.v1_1;

import javax.annotation.Nonnull;

public final class DatasetJsonReaderOptions {

    /**
     * When true, the reader builds per-column target converters from the metadata and applies them
     * to every record.
     */
    private final boolean targetConversionEnabled;

    private DatasetJsonReaderOptions(@Nonnull final DatasetJsonReaderOptions.Builder builder) {
        targetConversionEnabled = builder.targetConversionEnabled;
    }

    public boolean isTargetConversionEnabled() {
        return targetConversionEnabled;
    }


    @Nonnull
    public static Builder builder() {
        return new Builder();
    }


    public static final class Builder {

        /**
         * Starts false as a plain boolean field.
         */
        private boolean targetConversionEnabled;

        // Force static instantiation
        private Builder() {
        }

        @Nonnull
        public Builder setTargetConversionEnabled(final boolean value) {
            targetConversionEnabled = value;
            return this;
        }

        @Nonnull
        public DatasetJsonReaderOptions build() {
            return new DatasetJsonReaderOptions(this);
        }

    }

}
