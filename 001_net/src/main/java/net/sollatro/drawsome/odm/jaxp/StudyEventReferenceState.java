/*
 * Parser state for a StudyEventRef element, which takes no child elements. Every child, whatever
 * its name, is handed to the context as unexpected, with the reference as its parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.StudyEventReference;

public final class StudyEventReferenceState implements ElementState
{
  @Nonnull private final StudyEventReference reference;
  
  StudyEventReferenceState(@Nonnull StudyEventReference reference) {
    this.reference = reference;
  }
  
  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element) 
  {
    return context.newUnexpectedState(reference, element);
  }
  
}
