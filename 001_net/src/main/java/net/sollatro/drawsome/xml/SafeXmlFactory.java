/*
 * Builds a fresh, fully configured factory on every call, so callers never share mutable factory
 * state. The parsing factories refuse external entities and DTD loading; the schema factory alone
 * may follow file: and jar: references. A factory that cannot take a setting throws instead of
 * being returned half-configured.
 */
package net.sollatro.drawsome.xml;

import javax.annotation.Nonnull;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Creates the JDK's own JAXP and StAX factories (not another provider on the classpath, such as
 * Xerces) with external entities and DTD loading turned off. Parsers
 * are namespace aware and report the xmlns declarations as attributes, so that a document's
 * prefixes can be read and written back.
 */
public final class SafeXmlFactory {
    /**
     * Standard SAX feature names; the last is the Xerces name for external DTD loading, which the
     * JDK's built-in parsers, derived from Xerces, recognise.
     */
    private static final String NAMESPACE_PREFIXES_FEATURE = "http://xml.org/sax/features/namespace-prefixes";
    private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE = "http://xml.org/sax/features/external-general-entities";
    private static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE = "http://xml.org/sax/features/external-parameter-entities";
    private static final String LOAD_EXTERNAL_DTD_FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    /**
     * Schemas may import and include other schema files (file: and jar: URLs).
     */
    private static final String SCHEMA_ACCESS = "file,jar";

    private SafeXmlFactory() {
    }

    @Nonnull
    public static SchemaFactory newSchemaFactory() throws SAXNotRecognizedException, SAXNotSupportedException {
        // newDefaultInstance returns the JDK's built-in implementation and skips the lookup of
        // providers by system property or on the classpath.
        SchemaFactory factory = SchemaFactory.newDefaultInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        // Imports and includes may be fetched only through file and jar URLs; a schema that
        // imports over another protocol, such as http, fails to load.
        factory.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, SCHEMA_ACCESS);
        return factory;
    }

    @Nonnull
    public static SAXParserFactory newSAXParserFactory() throws ParserConfigurationException, SAXNotRecognizedException,
            SAXNotSupportedException {
        SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
        // Namespace awareness together with the namespace-prefixes feature makes the parser report
        // qualified names and the xmlns attributes.
        factory.setNamespaceAware(true);
        factory.setFeature(NAMESPACE_PREFIXES_FEATURE, true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
        factory.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
        factory.setFeature(LOAD_EXTERNAL_DTD_FEATURE, false);
        // Keeps xi:include elements as plain elements instead of pulling in other documents.
        factory.setXIncludeAware(false);
        return factory;
    }

    @Nonnull
    public static XMLInputFactory newXMLInputFactory() {
        XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
        // With DTD support off the StAX reader does not process a DOCTYPE, so entities it would
        // declare are not available.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
        return factory;
    }

    @Nonnull
    public static XMLOutputFactory newXMLOutputFactory() {
        // No settings: an output factory only writes, so there is nothing external to resolve.
        return XMLOutputFactory.newDefaultFactory();
    }

    @Nonnull
    public static XPathFactory newXPathFactory() {
        XPathFactory factory = XPathFactory.newDefaultInstance();
        // The checked configuration exception becomes an IllegalStateException, so callers need no
        // catch for a feature the JDK's XPath implementation cannot set.
        try {
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (XPathFactoryConfigurationException exception) {
            throw new IllegalStateException("The XPath factory does not support secure processing.", exception);
        }
        return factory;
    }

    @Nonnull
    public static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
        factory.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
        factory.setFeature(LOAD_EXTERNAL_DTD_FEATURE, false);
        factory.setXIncludeAware(false);
        // Entity references stay as reference nodes in the DOM instead of being replaced by their
        // text.
        factory.setExpandEntityReferences(false);
        return factory;
    }
}
