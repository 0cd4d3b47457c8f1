package net.sollatro.drawsome.odm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a validation error with a corresponding ODM namespace or set of
 * ODM namespaces.
 *
 */
public final class OdmSchemaError {

    // Private Fields

    @Nonnull
    private final OdmSchemaErrorLevel level;

    /**
     * The exception is optional, and a built error may carry none.
     */
    @Nullable
    private final Throwable exception;

    @Nonnull
    private final List<XmlNamespaceUriPrefix> uriPrefixes;

    // Private Constructors

    private OdmSchemaError(@Nonnull Builder builder) {
        // NONE is rejected along with null, so every built error has severity WARNING or higher.
        if (builder.level == null || builder.level == OdmSchemaErrorLevel.NONE) {
            throw new IllegalStateException("The error level must be provided.");
        }

        level = builder.level;
        exception = builder.exception;
        // Mappings are copied into a new read-only list, so mappings added to the builder after
        // build do not reach this error.
        uriPrefixes = Collections.unmodifiableList(new ArrayList<>(builder.uriPrefixes));
    }

    // Public Methods

    /**
     * Gets the severity of the error.
     *
     * @return a non-{@code null} {@link OdmSchemaErrorLevel} object representing the
     * severity of the error
     */
    @Nonnull
    public OdmSchemaErrorLevel getLevel() {
        return level;
    }

    /**
     * Gets the exception associated with the error (if present).
     *
     * @return the exception associated with the error or {@code null} if no exception
     * is available
     */
    @Nullable
    public Throwable getException() {
        return exception;
    }

    /**
     * Gets all relevant XML namespace URI and prefix mappings.
     *
     * @return a non-{@code null} {@linkplain Collection collection} of namespace
     * URI and prefix mappings
     */
    @Nonnull
    public Collection<XmlNamespaceUriPrefix> getNamespaceUriPrefixes() {
        return uriPrefixes;
    }

    /**
     * Gets a builder for {@linkplain OdmSchemaError} objects.
     *
     * @return a new builder object
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    // Builder Class

    public static final class Builder {

        // Private Fields

        @Nullable private OdmSchemaErrorLevel level;
        @Nullable private Throwable exception;

        @Nonnull
        private final List<XmlNamespaceUriPrefix> uriPrefixes = new ArrayList<>();

        // Private Constructors

        private Builder() {
        }

        // Public Methods

        @Nonnull
        public Builder setLevel(@Nullable OdmSchemaErrorLevel level) {
            this.level = level;
            return this;
        }

        @Nonnull
        public Builder setException(@Nullable Throwable exception) {
            this.exception = exception;
            return this;
        }

        @Nonnull
        public Builder addUriPrefixMapping(@Nonnull XmlNamespaceUriPrefix mapping) {
            // A null mapping fails here with a NullPointerException. In addUriPrefixMappings,
            // mappings added before a null entry stay in the builder.
            uriPrefixes.add(Objects.requireNonNull(mapping));
            return this;
        }

        @Nonnull
        public Builder addUriPrefixMappings(Collection<XmlNamespaceUriPrefix> mappings) {
            for (XmlNamespaceUriPrefix mapping : mappings) {
                addUriPrefixMapping(mapping);
            }
            return this;
        }

        @Nonnull
        public OdmSchemaError build() {
            return new OdmSchemaError(this);
        }
    }
}
