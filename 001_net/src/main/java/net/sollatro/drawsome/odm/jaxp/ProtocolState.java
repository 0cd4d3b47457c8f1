/*
 * Parser state for a Protocol element that maps each child's qualified name to a model on the
 * Protocol. Description is single-valued and goes through setChildElement with the Protocol's
 * getter and setter. StudyEventRef and Alias may repeat and are appended with addChildElement.
 * StudyEventRef gets a StudyEventReferenceState, while Alias gets a leaf state from the context.
 * Names outside these three go to the context as unexpected.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.Protocol;
import net.sollatro.drawsome.odm.models.StudyEventReference;

public final class ProtocolState implements ElementState
{
  @Nonnull private final Protocol protocol;
  
  ProtocolState(@Nonnull Protocol protocol) {
    this.protocol = protocol;
  }
  
  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context,
      @Nonnull ElementData element)
  {
    // Matching is case-sensitive and on the full name, so a prefixed odm:Alias, for example, would
    // fall to the unexpected branch.
    switch (element.getQualifiedName())
    {
      case "Description":
        return newDescriptionState(context, element);
      case "StudyEventRef":
        return newStudyEventReferenceState(element);
      case "Alias":
        return newAliasState(context, element);
    }
    
    return context.newUnexpectedState(protocol, element);
  }
  
  @Nonnull
  private ElementState newDescriptionState(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    return ElementState.setChildElement(
        context, 
        element, 
        protocol, 
        protocol::getDescription, 
        protocol::setDescription, 
        Description::new, 
        DescriptionState::new);
  }
  
  @Nonnull
  private ElementState newStudyEventReferenceState(
      @Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        protocol::addStudyEventReference, 
        StudyEventReference::new, 
        StudyEventReferenceState::new);
  }
  
  @Nonnull
  private ElementState newAliasState(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        protocol::addAlias, 
        Alias::new, 
        context::newLeafState);
  }
  
}
