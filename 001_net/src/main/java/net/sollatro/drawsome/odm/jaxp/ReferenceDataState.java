/*
 * Parser state for a ReferenceData element that accepts only ItemGroupData children. Each one is
 * appended to the ReferenceData as a new ItemGroupData, and an ItemGroupDataState parses it
 * further. Any other child name is passed to the context as unexpected, with the ReferenceData as
 * its parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.ItemGroupData;
import net.sollatro.drawsome.odm.models.ReferenceData;

final class ReferenceDataState implements ElementState
{
  private final ReferenceData referenceData;

  ReferenceDataState(@Nonnull ReferenceData referenceData) {
    this.referenceData = referenceData;
  }
  
  @Nonnull
  @Override    
  public ElementState acceptChild(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    if ("ItemGroupData".equals(element.getQualifiedName()))
      return getItemGroupDataState(element);
    
    return context.newUnexpectedState(referenceData, element);
  }
  
  @Nonnull
  private ElementState getItemGroupDataState(@Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        referenceData::addItemGroupData, 
        ItemGroupData::new, 
        ItemGroupDataState::new);
  }
  
}
