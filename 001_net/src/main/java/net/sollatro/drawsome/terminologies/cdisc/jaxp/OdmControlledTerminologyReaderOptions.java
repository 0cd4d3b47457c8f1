package net.sollatro.drawsome.terminologies.cdisc.jaxp;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.xml.XmlFactory;

/** Options for parsing ODM CT. */
public final class OdmControlledTerminologyReaderOptions {

    @Nonnull
    private final XmlFactory factory;

    /**
     * Both flags are copied from the builder, where they start false unless a setter is called.
     */
    private final boolean codeListLinked;
    private final boolean stripCCodes;

    private OdmControlledTerminologyReaderOptions(@Nonnull final Builder builder) {
        // A null builder factory falls back to XmlFactory.getDefault(), so getXmlFactory() never
        // returns null.
        this.factory = builder.factory == null ? XmlFactory.getDefault() : builder.factory;

        this.codeListLinked = builder.codeListLinked;
        this.stripCCodes = builder.stripCCodes;
    }

    /** @return the factory for creating XML parsers */
    @Nonnull
    public XmlFactory getXmlFactory() {
        return this.factory;
    }

    /** @return {@code true} if code list linking is enabled, or {@code false} otherwise */
    public boolean isCodeListLinked() {
        return this.codeListLinked;
    }

    /** @return {@code true} if NCI codes are stripped from code list OIDs, or {@code false} otherwise */
    public boolean isNciCodeStrippedFromCodeListOid() {
        return this.stripCCodes;
    }

    /** @return a builder instance for creating a new instance from scratch */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The builder for creating {@link OdmControlledTerminologyReaderOptions} instances.
     *
     * @see OdmControlledTerminologyReaderOptions#builder()
     */
    public static final class Builder {

        @Nullable
        private XmlFactory factory;

        private boolean codeListLinked;

        private boolean stripCCodes;

        private Builder() {}

        /**
         * Sets the factory for creating XML parsers.
         *
         * @param factory the factory for creating XML parsers
         * @return this builder
         */
        @Nonnull
        public Builder setXmlFactory(@Nullable final XmlFactory factory) {
            this.factory = factory;

            return this;
        }

        /**
         * Controls whether code list linking is enabled.
         *
         * <p>By default, code list linking is disabled.</p>
         *
         * @param linked {@code true} to enable code list linking, or {@code false} otherwise
         * @return this builder
         */
        @Nonnull
        public Builder setCodeListLinked(final boolean linked) {
            this.codeListLinked = linked;

            return this;
        }

        /**
         * Controls whether to strip NCI codes from ODM code list OIDs.
         *
         * @param strip {@code true} to strip NCI codes from ODM code list OIDs, or {@code false} otherwise
         * @return this builder
         */
        public Builder setNciCodeStrippedFromCodeListOid(final boolean strip) {
            // Defaults to false, so NCI codes stay in code list OIDs unless this is set.
            this.stripCCodes = strip;

            return this;
        }

        /** @return a new instance of {@link OdmControlledTerminologyReaderOptions} */
        @Nonnull
        public OdmControlledTerminologyReaderOptions build() {
            // Values are copied here, so later builder changes do not alter instances already
            // built.
            return new OdmControlledTerminologyReaderOptions(this);
        }
    }
}
