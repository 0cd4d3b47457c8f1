package net.sollatro.drawsome.odm;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A parser used to parse ODM models.
 *
 */
public interface OdmModelParser {

    // Public Methods

    /**
     * Registers an event listener.  The listener is invoked when an unexpected <em>element</em>
     * is encountered.
     *
     * @param listener the listener to add
     */
    void addUnexpectedElementListener(@Nonnull Consumer<ElementData> listener);

    /**
     * Registers an event listener.  The listener is invoked when unexpected <em>text</em>
     * is encountered.
     *
     * @param listener the listener to add
     */
    void addUnexpectedTextListener(@Nonnull Consumer<String> listener);

    /**
     * Sets a predicate used to filter elements.  If the predicate returns {@code true}, the
     * element is parsed.  Otherwise, the element is ignored.
     *
     * @param filter the filter to set or {@code null} to mark all elements as parseable
     *  elements
     */
    void setElementFilter(@Nullable Predicate<ElementData> filter);

    /**
     * Parses the ODM XML from an input stream.
     *
     * @param inputStream an input stream containing well-formed XML that matches the ODM
     * specification for namespaces and/or elements
     * @return the parsed ODM XML
     * @throws OdmException if an error occurs
     */
    @Nonnull
    OdmParseResult parseXml(@Nonnull InputStream inputStream) throws OdmException;

    /**
     * Validates and parses an XML document against a schema.
     *
     * @param schemaPath a local file system path to the appropriate XML schema
     * @param inputStream an input stream containing well-formed XML
     * @return the results of schema validation and XML parsing
     * @throws OdmException if an error occurs
     */
    @Nonnull
    OdmSchemaValidationResult validateXml(
        @Nonnull Path schemaPath,
        @Nonnull InputStream inputStream
    ) throws OdmException;

    /**
     * Validates and parses an XML document against a schema located by URL.
     *
     * @param schemaUrl a URL to the appropriate XML schema
     * @param inputStream an input stream containing well-formed XML
     * @return the results of schema validation and XML parsing
     * @throws OdmException if an error occurs
     */
    @Nonnull
    OdmSchemaValidationResult validateXml(
        @Nonnull URL schemaUrl,
        @Nonnull InputStream inputStream
    ) throws OdmException;
}
