/*
 * Interface for obtaining the standard JAXP factories for schema validation, SAX parsing, StAX
 * reading and writing, XPath and DOM document building. Each method returns a non-null factory and
 * declares the configuration exceptions that creating it may raise. getDefault supplies the
 * DefaultXmlFactory implementation.
 */
package net.sollatro.drawsome.xml;

import javax.annotation.Nonnull;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * A factory for primary XML functions & factories in Java.
 */
public interface XmlFactory {

    /**
     * Builds a new DefaultXmlFactory on every call rather than returning a shared instance.
     */
    @Nonnull
    static XmlFactory getDefault() {
        return new DefaultXmlFactory();
    }

    @Nonnull
    SchemaFactory newSchemaFactory() throws SAXNotRecognizedException, SAXNotSupportedException;

    @Nonnull
    SAXParserFactory newSAXParserFactory() throws ParserConfigurationException, SAXNotRecognizedException,
            SAXNotSupportedException;

    @Nonnull
    XMLInputFactory newXMLInputFactory();

    @Nonnull
    XMLOutputFactory newXMLOutputFactory();

    @Nonnull
    XPathFactory newXPathFactory();

    @Nonnull
    DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException;
}
