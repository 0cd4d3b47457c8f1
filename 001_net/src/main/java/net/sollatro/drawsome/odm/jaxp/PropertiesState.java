/*
 * Parser state for a Properties element that accepts only val:Property children, matched with that
 * exact prefix. Each one is added to the Properties as a new Property, and context.newLeafState
 * supplies its state. Every other child is passed to newUnexpectedState.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Properties;
import net.sollatro.drawsome.odm.models.Property;

public final class PropertiesState implements ElementState
{
  @Nonnull private final Properties properties;
  
  PropertiesState(@Nonnull Properties properties) {
    this.properties = properties;
  }

  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    if (element.getQualifiedName().equals("val:Property"))
      return newPropertyState(context, element);
    
    return context.newUnexpectedState(properties, element);
  }

  private ElementState newPropertyState(
      OdmParseContext context, 
      ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        properties::addProperty, 
        Property::new, 
        context::newLeafState);
  }
  
}
