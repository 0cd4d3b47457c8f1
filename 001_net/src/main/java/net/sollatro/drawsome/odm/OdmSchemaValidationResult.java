package net.sollatro.drawsome.odm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Represents the results of schema validation against an ODM XML document.
 *
 */
public final class OdmSchemaValidationResult {

    // Private Fields

    @Nonnull private final OdmSchemaErrorLevel errorLevel;
    @Nonnull private final OdmParseResult parseResult;
    @Nonnull private final List<OdmSchemaError> schemaErrors;

    // Private Constructors

    private OdmSchemaValidationResult(@Nonnull Builder builder) {
        this.errorLevel = builder.errorLevel;
        this.parseResult = builder.parseResult;
        // The error list is copied into a read-only list. The stored level is the builder's
        // running maximum, not recomputed from this list.
        this.schemaErrors = Collections.unmodifiableList(
            new ArrayList<>(builder.errors)
        );
    }

    // Public Methods

    /**
     * Returns the results of parsing the validated XML document.
     *
     * @return a non-{@code null} {@link OdmParseResult} instance representing
     * the parsed document
     */
    @Nonnull
    public OdmParseResult getParseResult() {
        return this.parseResult;
    }

    /**
     * Gets the severity of any errors encountered while parsing and validating
     * the XML document.
     *
     * @return the {@link OdmSchemaErrorLevel} corresponding to the worst error
     * occurring while validating and parsing the ODM XML document
     */
    @Nonnull
    public OdmSchemaErrorLevel getErrorLevel() {
        return errorLevel;
    }

    /**
     * Gets the errors encountered while parsing and validating an ODM XML document.
     *
     * @return the schema-related validation errors
     */
    @Nonnull
    public Collection<OdmSchemaError> getSchemaErrors() {
        return schemaErrors;
    }

    /**
     * Gets a builder for {@linkplain OdmSchemaValidationResult} objects.
     *
     * @param parseResult the parse result
     * @return a new builder object
     */
    @Nonnull
    public static Builder builder(@Nonnull OdmParseResult parseResult) {
        // The parse result is required and checked when the builder is created, not at build time.
        return new Builder(Objects.requireNonNull(parseResult));
    }

    /**
     * Indicates whether schema validation and XML parsing completed successfully without any fatal errors.
     *
     * @return {@code true} if schema validation and parsing completed successfully without
     * any fatal errors; {@code false} otherwise
     */
    public boolean isSuccess() {
        // Only FATAL counts as failure. A result whose worst level is ERROR still reports success.
        return this.errorLevel != OdmSchemaErrorLevel.FATAL;
    }

    // Builder Class

    public static final class Builder {

        // Private Fields

        @Nonnull private final OdmParseResult parseResult;
        @Nonnull private OdmSchemaErrorLevel errorLevel;
        @Nonnull private final List<OdmSchemaError> errors;

        // Private Constructors

        private Builder(@Nonnull OdmParseResult parseResult) {
            this.parseResult = parseResult;
            this.errorLevel = OdmSchemaErrorLevel.NONE;
            this.errors = new ArrayList<>();
        }

        // Public Methods

        @Nonnull
        public Builder addSchemaError(@Nonnull OdmSchemaError error) {
            errors.add(Objects.requireNonNull(error));

            // The builder keeps the highest severity seen. It starts at NONE, so with no errors
            // the level stays NONE. For example, WARNING, then ERROR, then WARNING leaves ERROR.
            if (errorLevel.getSeverity() < error.getLevel().getSeverity()) {
                errorLevel = error.getLevel();
            }
            return this;
        }

        @Nonnull
        public Builder addSchemaErrors(@Nonnull Collection<OdmSchemaError> errors) {
            for (OdmSchemaError error : errors) {
                addSchemaError(error);
            }
            return this;
        }

        @Nonnull
        public OdmSchemaValidationResult build() {
            return new OdmSchemaValidationResult(this);
        }
    }
}
