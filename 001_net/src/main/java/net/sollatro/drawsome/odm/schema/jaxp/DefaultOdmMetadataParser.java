/*
 * Turns a metadata XML stream into an ElementMetadata tree using a SAX parser from the configured
 * XmlFactory. The handler keeps a stack of node objects that mirrors the open tags: each start tag
 * asks the node on top to accept a new child and then pushes that child, and each end tag pops.
 * Element and attribute nodes register their children as method references, so nothing is built
 * until parsing ends, when getRoot builds the single top-level element and recursively pulls in
 * every descendant. Misplaced tags, unknown tag names, and zero or several top-level elements all
 * raise OdmException.
 */
package net.sollatro.drawsome.odm.schema.jaxp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.sollatro.drawsome.odm.OdmException;
import net.sollatro.drawsome.odm.models.schema.AttributeMetadata;
import net.sollatro.drawsome.odm.models.schema.ElementMetadata;
import net.sollatro.drawsome.odm.schema.OdmMetadataParser;
import net.sollatro.drawsome.xml.XmlFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Default implementation of an ODM metadata parser. The parser uses a SAX parser, which is obtained
 * via a supplied {@link XmlFactory}.
 */
public final class DefaultOdmMetadataParser implements OdmMetadataParser {
  /**
   * Never null, because newInstance substitutes the default factory when given null.
   */
  private final XmlFactory xmlFactory;

  private DefaultOdmMetadataParser(XmlFactory xmlFactory) {
    this.xmlFactory = xmlFactory;
  }

  /**
   * Creates a new metadata parser with default settings.
   *
   * @return new instance of this class
   */
  @Nonnull
  public static DefaultOdmMetadataParser newInstance() {
    return newInstance(null);
  }

  /**
   * Creates a new metadata parser with the given {@link XmlFactory}.
   *
   * @param factory
   *          the factory to use for creating XML parsers internally
   * @return new instance of this class
   */
  @Nonnull
  public static DefaultOdmMetadataParser newInstance(@Nullable XmlFactory factory) {
    return new DefaultOdmMetadataParser(factory == null ? XmlFactory.getDefault() : factory);
  }

  @Override
  @Nonnull
  public ElementMetadata parseXml(@Nonnull InputStream stream) {
    Objects.requireNonNull(stream);

    // A fresh handler is created for each call, so parse state from one stream never carries into
    // the next call on the same parser.
    MetadataHandler handler = new MetadataHandler();

    try {
      SAXParser parser = getXmlParser();
      parser.parse(stream, handler);
      // The tree is built here, after the whole document has been read. Structural errors from the
      // handler are OdmException and are not among the caught types, while parser and I/O failures
      // are wrapped into one, so callers receive OdmException in both cases.
      return handler.getRoot();
    } catch (ParserConfigurationException | SAXException | IOException exception) {
      throw new OdmException("Failed to parse the ODM metadata XML document.", exception);
    }
  }

  private SAXParser getXmlParser() throws ParserConfigurationException, SAXException {
    SAXParserFactory parserFactory = xmlFactory.newSAXParserFactory();
    return parserFactory.newSAXParser();
  }

  /**
   * Matches tags by qualified name only, reads no attribute other than name, and ignores text
   * content.
   */
  private static final class MetadataHandler extends DefaultHandler {
    private static final String METADATA_ELEMENT_NAME = "metadata";
    private static final String ELEMENT_ELEMENT_NAME = "element";
    private static final String ATTRIBUTE_ELEMENT_NAME = "attribute";
    private static final String NAME_ATTRIBUTE_NAME = "name";

    private final RootNode rootNode;
    private final Deque<MetadataNode> stateStack;

    public MetadataHandler() {
      this.rootNode = new RootNode();
      this.stateStack = new ArrayDeque<>();

      // The root node sits at the bottom of the stack, so top-level tags have a parent and peek
      // does not return null while tags stay balanced.
      stateStack.push(rootNode);
    }

    @Nonnull
    public ElementMetadata getRoot() {
      return rootNode.getElement();
    }

    @Override
    public void startElement(@Nonnull String uri,
                             @Nonnull String localName,
                             @Nonnull String qName,
                             Attributes attributes) {
      MetadataNode parent = stateStack.peek();
      assert parent != null;

      switch (qName) {
        // The metadata wrapper pushes the root node again, so elements inside it become top-level.
        // The root node accepts the wrapper silently, while element and attribute nodes reject it.
        case METADATA_ELEMENT_NAME -> {
          parent.acceptMetadata();
          stateStack.push(rootNode);
        }

        case ELEMENT_ELEMENT_NAME -> {
          // getValue returns null when the tag has no name attribute. The node is still created,
          // and for elements the name is checked only later, when ElementMetadata is built.
          String elementName = attributes.getValue(NAME_ATTRIBUTE_NAME);
          ElementNode elementNode = new ElementNode(elementName);
          // The parent is asked first, so a misplaced tag throws before anything is pushed.
          parent.acceptElement(elementNode);
          stateStack.push(elementNode);
        }

        case ATTRIBUTE_ELEMENT_NAME -> {
          String attributeName = attributes.getValue(NAME_ATTRIBUTE_NAME);
          AttributeNode attributeNode = new AttributeNode(attributeName);
          parent.acceptAttribute(attributeNode);
          stateStack.push(attributeNode);
        }

        default -> throw new OdmException("Encountered unknown metadata element (" + qName + ").");
      }
    }

    @Override
    public void endElement(@Nonnull String uri,
                           @Nonnull String localName,
                           @Nonnull String qName) {
      // Every accepted start tag pushes exactly one node, so popping unconditionally keeps the
      // stack aligned with the open tags.
      stateStack.pop();
    }
  }

  /**
   * Holds the single top-level element; it accepts metadata wrappers but rejects attributes.
   */
  private static final class RootNode implements MetadataNode {
    private ElementNode firstElement;

    @Nonnull
    public ElementMetadata getElement() {
      if (firstElement == null) {
        throw new OdmException("No root nodes found in the metadata XML.");
      }

      // Building the first element recursively builds all of its descendants through the stored
      // suppliers.
      return firstElement.getElement();
    }

    @Override
    public void acceptMetadata() {
    }

    @Override
    public void acceptElement(@Nonnull ElementNode elementNode) {
      if (firstElement != null) {
        throw new OdmException("Encountered multiple root nodes in the metadata XML.");
      }

      firstElement = elementNode;
    }

    @Override
    public void acceptAttribute(@Nonnull AttributeNode attributeNode) {
      throw new OdmException("Encountered an attribute node at the root of the metadata XML.");
    }
  }

  private static final class ElementNode implements MetadataNode {
    private final String elementName;
    private final ElementMetadata.Builder elementBuilder;

    public ElementNode(@Nonnull String elementName) {
      this.elementName = elementName;
      this.elementBuilder = ElementMetadata.builder().setName(elementName);
    }

    @Nonnull
    public String getElementName() {
      return elementName;
    }

    @Nonnull
    public ElementMetadata getElement() {
      return elementBuilder.build();
    }

    @Override
    public void acceptMetadata() {
      String message = "Encountered the metadata node under an element node ("
                       + elementBuilder.getName() + ").";

      throw new OdmException(message);
    }

    @Override
    public void acceptElement(@Nonnull ElementNode elementNode) {
      // A method reference is stored rather than a built child, because the child's own contents
      // have not been parsed yet when this runs.
      elementBuilder.addElement(elementNode::getElement);
    }

    @Override
    public void acceptAttribute(@Nonnull AttributeNode attributeNode) {
      elementBuilder.addAttribute(attributeNode::getAttribute);
    }
  }

  /**
   * Leaf node: it rejects any tag nested under an attribute.
   */
  private static final class AttributeNode implements MetadataNode {
    private final String attributeName;
    private final AttributeMetadata.Builder attributeBuilder;

    public AttributeNode(@Nonnull String attributeName) {
      this.attributeName = attributeName;
      this.attributeBuilder = AttributeMetadata.builder().setName(attributeName);
    }

    @Nonnull
    public String getAttributeName() {
      return attributeName;
    }

    @Nonnull
    public AttributeMetadata getAttribute() {
      return attributeBuilder.build();
    }

    @Override
    public void acceptMetadata() {
      String message = "Encountered the metadata node under an attribute node ("
                       + attributeBuilder.getName() + ").";

      throw new OdmException(message);
    }

    @Override
    public void acceptElement(@Nonnull ElementNode elementNode) {
      String message = "Found an element node (" + elementNode.getElementName()
                       + ") under an attribute node (" + attributeBuilder.getName() + ").";

      throw new OdmException(message);
    }

    @Override
    public void acceptAttribute(@Nonnull AttributeNode attributeNode) {
      String message = "Found an attribute node (" + attributeNode.getAttributeName()
                       + ") under an attribute node (" + attributeBuilder.getName() + ").";

      throw new OdmException(message);
    }
  }

  private interface MetadataNode {
    void acceptMetadata();

    void acceptElement(@Nonnull ElementNode elementNode);

    void acceptAttribute(@Nonnull AttributeNode attributeNode);
  }
}
