/*
 * Parser state for an Origin element. Each recognized child becomes a model attached to the Origin
 * and gets its own state for that child's content. def:DocumentRef children may repeat and are
 * added one by one, while a Description is set as the single value through the Origin's getter and
 * setter. Any other name is passed to the context as unexpected.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.DocumentReference;
import net.sollatro.drawsome.odm.models.Origin;

final class OriginState implements ElementState
{
  @Nonnull private final Origin origin;
  
  OriginState(@Nonnull Origin origin) {
    this.origin = origin;
  }
  
  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context,
      @Nonnull ElementData element)
  {
    // Names are compared with their prefix, so def:DocumentRef matches only when written with
    // exactly that prefix.
    switch (element.getQualifiedName())
    {
      case "def:DocumentRef":
        return newDocumentReferenceState(element);
      case "Description":
        return newDescriptionState(context, element);
    }
      
    return context.newUnexpectedState(origin, element);
  }

  @Nonnull
  private ElementState newDocumentReferenceState(@Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        origin::addDocumentReference, 
        DocumentReference::new, 
        DocumentReferenceState::new);
  }
  
  @Nonnull
  private ElementState newDescriptionState(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    return ElementState.setChildElement(
        context, 
        element, 
        origin, 
        origin::getDescription, 
        origin::setDescription, 
        Description::new, 
        DescriptionState::new);
  }

}
