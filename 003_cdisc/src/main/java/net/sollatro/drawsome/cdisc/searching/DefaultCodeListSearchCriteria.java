package net.sollatro.drawsome.cdisc.searching;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link CodeListSearchCriteria} implementation using a {@link Builder}.
 *
 * @see net.sollatro.drawsome.cdisc.searching
 * @see net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria
 */
public final class DefaultCodeListSearchCriteria implements CodeListSearchCriteria {

    @Nullable
    private final String oid;

    @Nullable
    private final String name;

    @Nullable
    private final String nciCode;

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not change
     * this instance. A null field means that attribute was never set or was set to null.
     */
    private DefaultCodeListSearchCriteria(@Nonnull final Builder builder) {
        this.oid = builder.oid;
        this.name = builder.name;
        this.nciCode = builder.nciCode;
    }

    @Override
    @Nullable
    public String getOid() {
        return this.oid;
    }

    @Override
    @Nullable
    public String getName() {
        return this.name;
    }

    @Override
    @Nullable
    public String getNciCode() {
        return this.nciCode;
    }

    /**
     * Creates a {@link CodeListSearchCriteria} {@link Builder}.
     *
     * @return a new builder
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * A {@link CodeListSearchCriteria} {@link Builder}.
     *
     * @see net.sollatro.drawsome.cdisc.searching.DefaultCodeListSearchCriteria
     */
    public static final class Builder {

        @Nullable
        private String oid;

        @Nullable
        private String name;

        @Nullable
        private String nciCode;

        /**
         * Every field starts null, so build() with no setters gives criteria with no OID, name or
         * NCI code.
         */
        private Builder() {
        }

        /**
         * Set the OID to filter by.
         *
         * @param value the OID
         *
         * @return this builder
         */
        @Nonnull
        public Builder setOid(@Nullable final String value) {
            this.oid = value;

            return this;
        }

        /**
         * Set the name to filter by.
         *
         * @param value the name
         *
         * @return this builder
         */
        @Nonnull
        public Builder setName(@Nullable final String value) {
            this.name = value;

            return this;
        }

        /**
         * Set the NCI code to filter by.
         *
         * @param value the NCI code
         *
         * @return this builder
         */
        @Nonnull
        public Builder setNciCode(@Nullable final String value) {
            this.nciCode = value;

            return this;
        }

        /**
         * Build the {@link CodeListSearchCriteria}.
         *
         * @return the search criteria
         */
        @Nonnull
        public DefaultCodeListSearchCriteria build() {
            // Each call returns a new instance, so one builder can produce several criteria if
            // values change between calls.
            return new DefaultCodeListSearchCriteria(this);
        }
    }
}
