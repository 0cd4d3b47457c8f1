/*
 * Parses ODM XML into a model through SAX, optionally validating it against an XML Schema.
 * Listeners and an element filter are stored on the parser and handed to a fresh OdmHandler on
 * every parse or validate call, so one instance can be reused. Both paths build a handler, get a
 * SAXParser from the XmlFactory (with the schema attached when validating) and feed it the stream.
 * They then read the document, the unrecognized element and the stylesheet URI back from the
 * handler into a result.
 */
package net.sollatro.drawsome.odm.jaxp;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.OdmException;
import net.sollatro.drawsome.odm.OdmModelParser;
import net.sollatro.drawsome.odm.OdmParseResult;
import net.sollatro.drawsome.odm.OdmSchemaValidationResult;
import net.sollatro.drawsome.xml.XmlFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class DefaultOdmModelParser implements OdmModelParser {
    @Nonnull private final XmlFactory factory;
    /**
     * Linked sets keep listeners in registration order and drop a listener that is added twice, as
     * judged by equals.
     */
    @Nonnull private final Set<Consumer<ElementData>> unexpectedElementListeners = new LinkedHashSet<>();
    @Nonnull private final Set<Consumer<String>> unexpectedTextListeners = new LinkedHashSet<>();
    @Nullable private Predicate<ElementData> elementFilter;

    private DefaultOdmModelParser(@Nonnull XmlFactory factory) {
        this.factory = factory;
    }

    @Nonnull
    public static OdmModelParser newInstance() {
        return newInstance(null);
    }

    @Nonnull
    public static OdmModelParser newInstance(@Nullable XmlFactory factory) {
        // A null factory falls back to XmlFactory.getDefault(), so both overloads end with a
        // non-null factory.
        return new DefaultOdmModelParser(factory != null ? factory : XmlFactory.getDefault());
    }

    @Override
    public void addUnexpectedElementListener(@Nonnull Consumer<ElementData> listener) {
        // Null is rejected at registration, so neither listener set ever holds a null entry.
        Objects.requireNonNull(listener);
        this.unexpectedElementListeners.add(listener);
    }

    @Override
    public void addUnexpectedTextListener(@Nonnull Consumer<String> listener) {
        Objects.requireNonNull(listener);
        this.unexpectedTextListeners.add(listener);
    }

    @Override
    public void setElementFilter(@Nullable Predicate<ElementData> predicate) {
        // Only one filter is kept, unlike the listeners. A later call replaces the earlier filter,
        // and passing null clears it.
        this.elementFilter = predicate;
    }

    @Nonnull
    @Override
    public OdmParseResult parseXml(@Nonnull InputStream stream) {
        Objects.requireNonNull(stream);
        OdmHandler handler = initializeHandler();
        try {
            SAXParser parser = getXmlParser(null);
            parser.parse(stream, handler);
            return getParseResult(handler);
        } catch (ParserConfigurationException | SAXException | IOException exception) {
            // Parser setup, SAX and I/O failures all surface as the unchecked OdmException, with
            // the original cause kept.
            throw new OdmException("Failed to parse the XML document.", exception);
        }
    }

    @Nonnull
    @Override
    public OdmSchemaValidationResult validateXml(@Nonnull Path schemaFile, @Nonnull InputStream xmlStream) {
        // Only the schema path is checked here. The stream is checked by the URL overload that
        // this method delegates to.
        Objects.requireNonNull(schemaFile);

        try {
            return validateXml(schemaFile.toUri().toURL(), xmlStream);
        } catch (MalformedURLException exception) {
            throw new OdmException("Failed to validate the ODM document.", exception);
        }
    }

    @Nonnull
    @Override
    public OdmSchemaValidationResult validateXml(@Nonnull URL schemaUrl, @Nonnull InputStream xmlStream) {
        Objects.requireNonNull(schemaUrl);
        Objects.requireNonNull(xmlStream);

        OdmHandler handler = initializeHandler();
        // SAXParseException is a subclass of SAXException, so its catch must come before the
        // multi-catch. Swapping them would turn a parse error into a thrown exception instead of a
        // partial result.
        try {
            Schema schema = getSchema(schemaUrl);
            SAXParser parser = getXmlParser(schema);
            parser.parse(xmlStream, handler);
            // A normal finish still reports whatever schema errors the handler holds.
            return getValidationResult(handler);
        } catch (SAXParseException exception) {
            // Report the schema errors the handler has gathered so far
            return getValidationResult(handler);
        } catch (ParserConfigurationException | SAXException | IOException exception) {
            throw new OdmException("Failed to validate the ODM document.", exception);
        }
    }

    @Nonnull
    private OdmHandler initializeHandler() {
        OdmHandler handler = new OdmHandler();
        handler.addUnexpectedElementListeners(this.unexpectedElementListeners);
        handler.addUnexpectedTextListeners(this.unexpectedTextListeners);
        // Configuration is read from the parser's current fields at this point, just before
        // parsing starts.
        handler.setElementFilter(this.elementFilter);
        return handler;
    }

    @Nonnull
    private Schema getSchema(@Nonnull URL schemaUrl) throws SAXException {
        SchemaFactory schemaFactory = this.factory.newSchemaFactory();
        return schemaFactory.newSchema(schemaUrl);
    }

    @Nonnull
    private SAXParser getXmlParser(@Nullable Schema schema) throws ParserConfigurationException, SAXException {
        SAXParserFactory parserFactory = this.factory.newSAXParserFactory();

        if (schema != null) {
            parserFactory.setSchema(schema);
        }

        return parserFactory.newSAXParser();
    }

    @Nonnull
    private static OdmSchemaValidationResult getValidationResult(@Nonnull OdmHandler handler) {
        // The validation result builds on the plain parse result, so it carries the same document
        // fields plus the schema errors.
        OdmParseResult parseResult = getParseResult(handler);
        return OdmSchemaValidationResult.builder(parseResult)
            .addSchemaErrors(handler.getSchemaErrors())
            .build();
    }

    @Nonnull
    private static OdmParseResult getParseResult(@Nonnull OdmHandler handler) {
        // Reads the handler's state after parsing. On the SAXParseException path these fields hold
        // only what was reached before the error.
        return OdmParseResult.builder()
            .setOdmDocument(handler.getDocument())
            .setUnrecognizedElement(handler.getUnrecognizedElement())
            .setStylesheetUri(handler.getStylesheetUri())
            .build();
    }
}
