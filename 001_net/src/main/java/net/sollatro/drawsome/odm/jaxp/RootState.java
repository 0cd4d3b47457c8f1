/*
 * Parser state for the document level, before any element is open. An ODM root yields a new
 * OdmDocument filled from the root's attributes, plus an OdmState for its children. Any other root
 * is handled as unexpected, and the callback stores the resulting UnrecognizedElement.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.UnrecognizedElement;

final class RootState implements ElementState
{
  @Nullable private OdmDocument document;
  @Nullable private UnrecognizedElement unrecognizedElement;
  
  /**
   * Stays null until acceptChild has seen an ODM root.
   */
  @Nullable
  public OdmDocument getDocument() {
    return document;
  }
  
  @Nullable
  public UnrecognizedElement getUnrecognizedElement() {
    return unrecognizedElement;
  }
  
  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    if ("ODM".equals(element.getQualifiedName()))
      return getOdmState(element);
    
    return context.newUnexpectedState(
        element, 
        (e) -> unrecognizedElement = e);
  }
  
  @Nonnull
  private ElementState getOdmState(@Nonnull ElementData element)
  {
    document = new OdmDocument();
    document.setValues(element.getAttributes());
    return new OdmState(document);
  }
  
}
