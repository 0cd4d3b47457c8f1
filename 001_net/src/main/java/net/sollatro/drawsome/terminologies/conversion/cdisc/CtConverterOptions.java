package net.sollatro.drawsome.terminologies.conversion.cdisc;

import javax.annotation.Nonnull;

/** Options for converting CT files. */
public final class CtConverterOptions {
    private final boolean removeNciCodesEnabled;
    private final boolean codeListDescriptionsEnabled;

    private CtConverterOptions(@Nonnull final Builder builder) {
        this.removeNciCodesEnabled = builder.removeNciCodesEnabled;
        // The builder field is singular (codeListDescriptionEnabled) and maps to the plural field
        // here.
        this.codeListDescriptionsEnabled = builder.codeListDescriptionEnabled;
    }

    /** @return {@code true} if the removal of NCI codes is enabled, {@code false} otherwise */
    public boolean isRemoveNciCodesEnabled() {
        return removeNciCodesEnabled;
    }

    /** @return {@code true} if the retention of code list descriptions is enabled, {@code false} otherwise */
    public boolean isCodeListDescriptionsEnabled() {
        return codeListDescriptionsEnabled;
    }

    /** @return a builder instance for creating a new instance from scratch */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Options builder for CT conversions.
     *
     * @see CtConverterOptions#builder()
     */
    public static final class Builder {
        /**
         * NCI code removal is on by default, but description retention is off, so a default build
         * removes codes and keeps no descriptions.
         */
        private boolean removeNciCodesEnabled = true;
        private boolean codeListDescriptionEnabled;

        private Builder() {
        }

        /**
         * Controls whether the removal of NCI codes is enabled.
         *
         * <p>By default, this is {@code true}.</p>
         *
         * @param removeNciCodesEnabled {@code true} to enable removal of NCI codes, or {@code false} otherwise
         * @return this builder
         */
        @Nonnull
        public Builder setRemoveNciCodesEnabled(final boolean removeNciCodesEnabled) {
            this.removeNciCodesEnabled = removeNciCodesEnabled;
            return this;
        }

        /**
         * Controls whether the retention of code list descriptions is enabled.
         *
         * <p>By default, this is {@code false}.</p>
         *
         * @param codeListDescriptionEnabled {@code true} to enable retention of code list descriptions, or
         *                                   {@code false} otherwise
         * @return this builder
         */
        @Nonnull
        public Builder setCodeListDescriptionEnabled(final boolean codeListDescriptionEnabled) {
            this.codeListDescriptionEnabled = codeListDescriptionEnabled;
            return this;
        }

        /** @return a new instance of {@link CtConverterOptions} */
        @Nonnull
        public CtConverterOptions build() {
            // Values are copied at build time, so later builder changes do not affect options
            // already built.
            return new CtConverterOptions(this);
        }
    }
}
