/*
 * Parser state for a Standards element that accepts only def:Standard children, matched with that
 * exact prefix. Each one is appended to the Standards as a new Standard and parsed with a leaf
 * state from the context. Every other child name is passed to the context as unexpected, with the
 * Standards as parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Standard;
import net.sollatro.drawsome.odm.models.Standards;

final class StandardsState implements ElementState {
  
  @Nonnull private final Standards standards;
  
  StandardsState(@Nonnull Standards standards) {
    this.standards = standards;
  }
  
  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element) 
  {
    if ("def:Standard".equals(element.getQualifiedName()))
      return newStandardState(context, element);
    
    return context.newUnexpectedState(standards, element);
  }
  
  @Nonnull
  private ElementState newStandardState(
      @Nonnull OdmParseContext context,
      @Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        standards::addStandard, 
        Standard::new, 
        context::newLeafState);
  }
  
}
