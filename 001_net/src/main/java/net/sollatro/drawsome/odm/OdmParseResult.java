package net.sollatro.drawsome.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.UnrecognizedElement;

/**
 * Encapsulates either an {@code ODM} root element if parsed successfully
 * or an ODM element representing unrecognized XML content.  This type may
 * also contain the URI of a stylesheet taken from an {@code xml-stylesheet}
 * processing instruction.
 *
 */
public final class OdmParseResult {

    // Private Fields

    @Nullable private final OdmDocument document;
    @Nullable private final UnrecognizedElement unrecognizedElement;
    @Nullable private final String stylesheetUri;

    // Private Constructors

    private OdmParseResult(@Nonnull Builder builder) {
        // Values are copied as given, and no combination is rejected. A result may have a
        // document, an unrecognized element, both or neither, so callers should null-check each.
        this.document = builder.document;
        this.unrecognizedElement = builder.unrecognizedElement;
        // An absent stylesheet stays null. Nothing here substitutes an empty string.
        this.stylesheetUri = builder.stylesheet;
    }

    // Public Methods

    /**
     * Gets the underlying {@code ODM} element (if present).
     *
     * @return the {@code ODM} element or {@code null} if the XML was
     * not successfully parsed.
     */
    @Nullable
    public OdmDocument getOdmDocument() {
        return this.document;
    }

    /**
     * Gets the unrecognized element (if present).
     *
     * @return an element capturing the unrecognized, underlying XML or
     * {@code null} if the XML was successfully parsed
     */
    @Nullable
    public UnrecognizedElement getUnrecognizedElement() {
        return this.unrecognizedElement;
    }

    /**
     * Gets URI of the stylesheet specified by the {@code xml-stylesheet} processing
     * instruction (if present).
     *
     * @return the URI of a stylesheet or {@code null} if no
     * stylesheet exists
     */
    @Nullable
    public String getStylesheetUri() {
        return this.stylesheetUri;
    }

    /**
     * Gets a builder for {@linkplain OdmParseResult} objects.
     *
     * @return a new builder object
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    // Builder Class

    public static final class Builder {
        /**
         * The builder is mutable and can be reused. Each build takes the values held at that
         * moment, so later setter calls do not change results already built.
         */
        @Nullable private OdmDocument document;
        @Nullable private UnrecognizedElement unrecognizedElement;
        @Nullable private String stylesheet;

        private Builder() {
        }

        @Nonnull
        public Builder setOdmDocument(@Nullable OdmDocument document) {
            this.document = document;
            return this;
        }

        @Nonnull
        public Builder setUnrecognizedElement(@Nullable UnrecognizedElement element) {
            this.unrecognizedElement = element;
            return this;
        }

        @Nonnull
        public Builder setStylesheetUri(@Nullable String stylesheet) {
            this.stylesheet = stylesheet;
            return this;
        }

        @Nonnull
        public OdmParseResult build() {
            return new OdmParseResult(this);
        }
    }
}
