/*
 * Streams an XML document through a SAX TransformerHandler. The constructor starts the document
 * and binds the default namespace, addMapping binds attribute prefixes, the element calls emit
 * elements, and close ends the document. Output is UTF-8, indented by two spaces. Calls must
 * follow document order: each end must match its start, and close must come once, last.
 */
package net.sollatro.parsing.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes an XML document element by element (SAX events into a TransformerHandler), so large
 * documents are never held in memory. Elements are in the default namespace; attributes may be in
 * a namespace mapped to a prefix with addMapping before the first element.
 */
public class XmlWriter implements AutoCloseable {
	private final OutputStream output;
	private final TransformerHandler handler;
	private final String defaultNamespace;
	/**
	 * Maps namespace URI to prefix; SimpleAttributes reads it to build qualified attribute names.
	 */
	private final Map<String, String> prefixes = new HashMap<>();

	public XmlWriter(OutputStream output, String defaultNamespace) throws SAXException, TransformerConfigurationException {
		this.output = output;
		this.defaultNamespace = defaultNamespace;
		SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory.newInstance();
		this.handler = factory.newTransformerHandler();
		// The declaration and the written bytes use UTF-8 whatever the platform default is.
		this.handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
		this.handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
		// Sets indentation to two spaces per level through the transformer's processor-specific
		// property.
		this.handler.getTransformer().setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		this.handler.setResult(new StreamResult(output));
		// The document is started here, so output begins on construction and the stream is in use
		// until close.
		this.handler.startDocument();
		// Binds the empty prefix to the default namespace, which every element is then written in.
		this.handler.startPrefixMapping("", defaultNamespace);
	}

	public void addMapping(String namespace, String prefix) throws SAXException {
		// Keyed by namespace, so mapping the same namespace twice keeps the last prefix for
		// attribute names.
		prefixes.put(namespace, prefix);
		handler.startPrefixMapping(prefix, namespace);
	}

	public SimpleAttributes newAttributes() {
		return new SimpleAttributes();
	}

	public void startElement(String name, SimpleAttributes attributes) throws SAXException {
		// Local and qualified names are both the plain name, since the default namespace needs no
		// prefix.
		handler.startElement(defaultNamespace, name, name, attributes.attributes);
	}

	/**
	 * An element with attributes only.
	 */
	public void simpleElement(String name, SimpleAttributes attributes) throws SAXException {
		// A start followed directly by its end, with no text or children between.
		startElement(name, attributes);
		endElement(name);
	}

	public void endElement(String name) throws SAXException {
		handler.endElement(defaultNamespace, name, name);
	}

	/**
	 * Ends the document and closes the output stream.
	 */
	@Override
	public void close() throws SAXException, IOException {
		handler.endDocument();
		// The stream is closed only after endDocument returns; if endDocument throws, the stream
		// is not closed here.
		output.close();
	}

	/**
	 * The attributes of one element, in the order they are added.
	 */
	public class SimpleAttributes {
		/**
		 * An inner class, so each instance reads its own writer's prefix map; the private
		 * constructor means attributes come only from newAttributes.
		 */
		private final AttributesImpl attributes = new AttributesImpl();

		private SimpleAttributes() {
		}

		public SimpleAttributes addAttribute(String name, String value) {
			// An empty namespace URI leaves the attribute unqualified; every value is typed CDATA.
			attributes.addAttribute("", name, name, "CDATA", value);
			return this;
		}

		public SimpleAttributes addAttribute(String namespace, String name, String value) {
			// The qualified name is prefix plus local name: a namespace mapped to "def" with name
			// "Label" gives "def:Label".
			attributes.addAttribute(namespace, name, prefixes.get(namespace) + ":" + name, "CDATA", value);
			return this;
		}
	}
}
