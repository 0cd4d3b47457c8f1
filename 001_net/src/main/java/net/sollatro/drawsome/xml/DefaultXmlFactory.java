/*
 * Implements XmlFactory by passing each call to the matching static method of SafeXmlFactory and
 * returning its result unchanged. The class has no fields, so every instance behaves the same and
 * any two can be used interchangeably.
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
 * The default XmlFactory implementation.
 */
public final class DefaultXmlFactory implements XmlFactory {

    /**
     * Checked exceptions from SafeXmlFactory pass straight through, since nothing here catches or
     * wraps them.
     */
    @Nonnull
    @Override
    public SchemaFactory newSchemaFactory() throws SAXNotRecognizedException, SAXNotSupportedException {
        return SafeXmlFactory.newSchemaFactory();
    }

    @Nonnull
    @Override
    public SAXParserFactory newSAXParserFactory() throws ParserConfigurationException, SAXNotRecognizedException,
            SAXNotSupportedException {
        return SafeXmlFactory.newSAXParserFactory();
    }

    @Nonnull
    @Override
    public XMLInputFactory newXMLInputFactory() {
        return SafeXmlFactory.newXMLInputFactory();
    }

    @Nonnull
    @Override
    public XMLOutputFactory newXMLOutputFactory() {
        return SafeXmlFactory.newXMLOutputFactory();
    }


    @Nonnull
    @Override
    public XPathFactory newXPathFactory() {
        return SafeXmlFactory.newXPathFactory();
    }

    @Nonnull
    @Override
    public DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
        return SafeXmlFactory.newDocumentBuilderFactory();
    }
}
