/*
 * Parser state for a Study element, whose three recognized children are each single-valued parts
 * of the Study. GlobalVariables, MetaDataVersion and BasicDefinitions each go through
 * setChildElement. Each call gets the Study's matching getter and setter, a constructor for the
 * model, and the state that parses the model's children. Any other name goes to the context as
 * unexpected.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.BasicDefinitions;
import net.sollatro.drawsome.odm.models.GlobalVariables;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.Study;

final class StudyState implements ElementState
{
  @Nonnull private final Study study;
  
  StudyState(@Nonnull Study study) {
    this.study = study;
  }
  
  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context,
      @Nonnull ElementData element)
  {
    switch (element.getQualifiedName())
    {
      case "GlobalVariables":
        return newGlobalVariablesState(context, element);
      // The XML name is MetaDataVersion with a capital D, while the model is MetadataVersion. The
      // case matters because the string is matched exactly.
      case "MetaDataVersion":
        return newMetadataState(context, element);
      case "BasicDefinitions":
        return newBasicDefinitionsState(context, element);
    }
    
    return context.newUnexpectedState(study, element);
  }

  @Nonnull
  private ElementState newGlobalVariablesState(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    // Unlike the add path, setChildElement also takes the context, the Study itself and its
    // getter, alongside the setter.
    return ElementState.setChildElement(
        context, 
        element, 
        study, 
        study::getGlobalVariables, 
        study::setGlobalVariables, 
        GlobalVariables::new, 
        GlobalVariablesState::new);
  }
  
  @Nonnull
  private ElementState newMetadataState(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    return ElementState.setChildElement(
        context, 
        element, 
        study, 
        study::getMetadataVersion, 
        study::setMetadataVersion, 
        MetadataVersion::new, 
        MetadataVersionState::new);
  }
  
  @Nonnull
  private ElementState newBasicDefinitionsState(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    return ElementState.setChildElement(
        context, 
        element, 
        study, 
        study::getBasicDefinitions, 
        study::setBasicDefinitions, 
        BasicDefinitions::new, 
        BasicDefinitionsState::new);
  }

}
