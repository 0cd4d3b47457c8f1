/*
 * Immutable pair of optional origin type and source strings, set through a chained builder and
 * copied into final fields when build runs; either or both may stay null.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class DefaultOriginCriteria
        implements OriginCriteria {
    @Nullable
    private final String type;

    @Nullable
    private final String source;

    private DefaultOriginCriteria(@Nonnull Builder builder) {
        this.type = builder.type;
        this.source = builder.source;
    }

    @Nullable
    @Override
    public String getType() {
        return this.type;
    }

    @Nullable
    @Override
    public String getSource() {
        return this.source;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String type;
        private String source;

        private Builder() {
        }

        @Nonnull
        public Builder setType(@Nullable String type) {
            this.type = type;
            return this;
        }

        @Nonnull
        public Builder setSource(@Nullable String source) {
            this.source = source;
            return this;
        }

        /**
         * Returns the concrete class and may be called repeatedly; each call captures the type and
         * source set at that moment.
         */
        @Nonnull
        public DefaultOriginCriteria build() {
            return new DefaultOriginCriteria(this);
        }
    }
}
