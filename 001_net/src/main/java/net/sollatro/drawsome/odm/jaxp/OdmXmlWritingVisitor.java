/*
 * Serializes a tree of AbstractElement models to a StAX XMLStreamWriter with its own
 * pretty-printing: each start tag goes on a new line indented by the current depth, and element
 * text stays on the tag's line. visit recurses depth-first. For each node it calls
 * writeStartElement, writeAttributes and writeData before the children, and writes the end tag
 * after them. The shared indentationLevel counter goes up with each start tag and down with each
 * end tag, or at once for an empty element, so public writeStartElement and writeEndElement calls
 * must be paired. writeStartDocument, if used, comes before the first visit.
 */
package net.sollatro.drawsome.odm.jaxp;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sollatro.drawsome.odm.OdmException;
import net.sollatro.drawsome.odm.models.AbstractElement;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Visitor pattern implementation used for recursively writing nodes.
 * 
 * <p>Writing with this class should be as straightforward as calling
 * {@link #visit(AbstractElement)} for each root element in the definition.
 * XML start tags, end tags and empty elements, their contents, attributes,
 * and indentation should all be handled. 
 */
public final class OdmXmlWritingVisitor
{
  private static final String FAILED_TO_WRITE_ELEMENT_ERROR = "Failed to write element '";
  
  @Nonnull private final XMLStreamWriter writer;
  @Nonnull private final String indentation;
  @Nonnull private final String newline;
  /**
   * Depth of the element being written. It is -1 before any start tag, so the first (root) element
   * gets zero indentation strings.
   */
  private int indentationLevel = -1;
  
  public OdmXmlWritingVisitor(
      @Nonnull XMLStreamWriter writer, 
      @Nonnull String indentation, 
      @Nonnull String newline)
  {
    this.writer = writer;
    this.indentation = indentation;
    this.newline = newline;
  }
  
  public void visit (@Nonnull AbstractElement element)
  {
    Collection<AbstractElement> children = element.getChildElements();
    // An element with no children and blank content is written as a self-closing tag such as
    // <ItemRef .../> and gets no end tag.
    boolean isEmpty = children.isEmpty()
        && StringSupport.isBlank(element.getElementContent());
    
    // Attributes must come after the start call and before any characters, because StAX attaches
    // them to the most recently opened tag.
    writeStartElement(element, isEmpty);
    writeAttributes(element);
    writeData(element);
    
    for (AbstractElement child : children) visit(child);
    
    if (!isEmpty)
    {
      // With text but no children, the end tag follows the text directly, giving <Code>x</Code> on
      // one line. With children, it goes on its own indented line.
      boolean isSingleLine = children.isEmpty();
      writeEndElement(element.getElementName(), isSingleLine);
    }
  }
  
  public void writeStartElement(@Nonnull AbstractElement element) {
    writeStartElement(element, false);
  }
  
  private void writeStartElement(
      @Nonnull AbstractElement element,
      boolean isEmpty)
  {
    try
    {
      indentationLevel++;
      writeNewlineAndIndent();
        
      if (isEmpty)
        writer.writeEmptyElement(element.getElementName());
      else
        writer.writeStartElement(element.getElementName());
    }
    catch (XMLStreamException exception)
    {
      throw new OdmException(
          FAILED_TO_WRITE_ELEMENT_ERROR + element.getElementName() + "'.", 
          exception);
    }
    finally
    {
      // An empty element never reaches writeEndElement, so the depth raised above is lowered here,
      // even if writing failed.
      if (isEmpty) indentationLevel--;
    }
  }
  
  public void writeEndElement(@Nonnull AbstractElement element) {
    writeEndElement(element.getElementName(), false);
  }
  
  public void writeEndElement(@Nonnull String elementName) {
    writeEndElement(elementName, false);
  }
  
  private void writeEndElement(
      @Nonnull String elementName,
      boolean isSingleLine)
  {
    try
    {
      if (!isSingleLine) writeNewlineAndIndent();
      writer.writeEndElement();
    }
    catch (XMLStreamException exception)
    {
      throw new OdmException(
          FAILED_TO_WRITE_ELEMENT_ERROR + elementName + "'.", 
          exception);
    }
    finally
    {
      // Lowered even on failure, which balances the increment made by the matching start tag.
      indentationLevel--;
    }
  }
  
  public void writeAttributes(@Nonnull AbstractElement element)
  {
    try
    {
      for (String attributeName : element.getPropertyKeys())
        writer.writeAttribute(
            attributeName, 
            element.getString(attributeName));
    }
    catch (XMLStreamException exception)
    {
      throw new OdmException(
          FAILED_TO_WRITE_ELEMENT_ERROR + element.getElementName() + "'.", 
          exception);
    }
  }
  
  private void writeData(@Nonnull AbstractElement element)
  {
    if (StringSupport.isBlank(element.getElementContent())) return;
    
    try
    {
      writer.writeCharacters(element.getElementContent());
    }
    catch (XMLStreamException exception)
    {
      throw new OdmException(
          FAILED_TO_WRITE_ELEMENT_ERROR + element.getElementName() + "'.", 
          exception);
    }
  }
  
  private void writeNewlineAndIndent() throws XMLStreamException
  {
    StringBuilder builder = new StringBuilder(newline);
    
    // Appends the indentation once per level. At level 2 with a two-space indentation, the output
    // is the newline followed by four spaces.
    for (int level = 0; level != indentationLevel; level++)
      builder.append(indentation);
    
    writer.writeCharacters(builder.toString());
  }
  
  public void writeStartDocument(
      @Nullable String stylesheetUri,
      @Nullable String licenseComment) 
          throws XMLStreamException
  {
    // Writes the XML declaration with UTF-8 encoding and version 1.0. The root element's own
    // leading newline then separates it from the first tag.
    writer.writeStartDocument("UTF-8", "1.0");
    
    if (!StringSupport.isBlank(stylesheetUri))
    {
      writeNewline();
            
      // Put on its own line after the declaration, so the stylesheet reference comes before the
      // root element.
      writer.writeProcessingInstruction(
          "xml-stylesheet", 
          "type=\"text/xsl\" href=\"" + stylesheetUri + "\"");
    }
    
    if (!StringSupport.isBlank(licenseComment))
    {
      writeNewline();
      writer.writeComment(licenseComment);
    }
  }
  
  private void writeNewline() throws XMLStreamException {
    writer.writeCharacters(newline);
  }
  
}
