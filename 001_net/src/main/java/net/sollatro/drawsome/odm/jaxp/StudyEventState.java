/*
 * Parser state for a StudyEvent element that routes each child by qualified name to a model on the
 * StudyEvent. Description is a single value, installed through setChildElement with the event's
 * getter and setter. FormRef and Alias children may repeat and are appended through
 * addChildElement. FormRef continues in a FormReferenceState and Alias in a leaf state from the
 * context. Any other name goes to the context as unexpected.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.FormReference;
import net.sollatro.drawsome.odm.models.StudyEvent;

public final class StudyEventState implements ElementState
{
  @Nonnull private final StudyEvent studyEvent;
  
  StudyEventState(@Nonnull StudyEvent studyEvent) {
    this.studyEvent = studyEvent;
  }
  
  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context,
      @Nonnull ElementData element)
  {
    // Names are matched exactly, prefix included. Unlisted names fall through the switch to the
    // unexpected branch below.
    switch (element.getQualifiedName())
    {
      case "Description":
        return newDescriptionState(context, element);
      case "FormRef":
        return newFormReferenceState(element);
      case "Alias":
        return newAliasState(context, element);
    }

    return context.newUnexpectedState(studyEvent, element);
  }
  
  @Nonnull
  private ElementState newDescriptionState(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    return ElementState.setChildElement(
        context, 
        element, 
        studyEvent, 
        studyEvent::getDescription, 
        studyEvent::setDescription, 
        Description::new, 
        DescriptionState::new);
  }
  
  @Nonnull
  private ElementState newFormReferenceState(@Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        studyEvent::addFormReference, 
        FormReference::new, 
        FormReferenceState::new);
  }
  
  @Nonnull
  private ElementState newAliasState(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        studyEvent::addAlias, 
        Alias::new, 
        context::newLeafState);
  }
  
}
