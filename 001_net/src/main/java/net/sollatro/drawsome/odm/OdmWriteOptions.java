package net.sollatro.drawsome.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * Options used to control the way in which an ODM document is written to
 * an output stream.
 *
 */
public final class OdmWriteOptions {

    // Private Fields

    @Nullable private final String stylesheetUri;
    @Nullable private final String licenseComment;

    @Nonnull private final String indentation;
    @Nonnull private final String newline;

    // Private Constructors

    private OdmWriteOptions(@Nonnull Builder builder) {
        this.stylesheetUri = builder.stylesheetUri;
        this.licenseComment = builder.licenseComment;
        this.indentation = builder.indentation;
        this.newline = builder.newline;
    }

    // Public Methods

    /**
     * Gets the optional URI of an XSLT stylesheet that can be referenced
     * in an {@code xml-stylesheet} processing instruction.
     *
     * @return the stylesheet URI or {@code null}
     */
    @Nullable
    public String getStylesheetUri() {
        return stylesheetUri;
    }

    /**
     * Gets the optional license comment for the XML document.
     *
     * @return the license comment or null
     */
    @Nullable
    public String getLicenseComment() {
        return licenseComment;
    }

    /**
     * Gets the indentation string, which will be used to prefix
     * each level of the rendered XML document.
     *
     * @return the indentation string (e.g., four spaces)
     */
    @Nonnull
    public String getIndentation() {
        return indentation;
    }

    /**
     * Gets the line separator, which is an end-of-line sequence used to end each line in
     * the rendered XML document.
     *
     * @return the line separator (e.g., {@code "\r\n"} or {@code "\n"})
     */
    @Nonnull
    public String getLineSeparator() {
        return newline;
    }

    /**
     * Gets a builder for {@linkplain OdmWriteOptions} objects.
     *
     * @return a new builder object
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    // Builder Class

    public static final class Builder {
        @Nullable private String stylesheetUri;
        @Nullable private String licenseComment;

        /**
         * By default the indentation is four spaces and the line separator is the platform's own,
         * so output differs between operating systems unless a separator is set.
         */
        @Nonnull private String indentation = "    ";
        @Nonnull private String newline = System.lineSeparator();

        // Private Constructors

        private Builder() {
        }

        // Public Methods

        @Nonnull
        public Builder setStylesheetUri(@Nullable String uri) {
            this.stylesheetUri = uri;
            return this;
        }

        @Nonnull
        public Builder setLicenseComment(@Nullable String comment) {
            this.licenseComment = comment;
            return this;
        }

        @Nonnull
        public Builder setIndentation(@Nonnull String indentation) {
            // Any non-whitespace character is rejected with IllegalArgumentException, and the
            // previous value is kept.
            if (!StringSupport.isWhitespace(indentation)) {
                String message = "The indentation cannot contain non-whitespace characters.";
                throw new IllegalArgumentException(message);
            }

            this.indentation = indentation;
            return this;
        }

        @Nonnull
        public Builder setLineSeparator(@Nonnull String newline) {
            // This is the same whitespace check as for indentation. It does not require the value
            // to contain a line-break character.
            if (!StringSupport.isWhitespace(newline)) {
                String message = "The newline cannot contain non-whitespace characters.";
                throw new IllegalArgumentException(message);
            }

            this.newline = newline;
            return this;
        }

        @Nonnull
        public OdmWriteOptions build() {
            return new OdmWriteOptions(this);
        }
    }
}
