/*
 * Parser state for a RangeCheck element that accepts only repeated CheckValue children. Each
 * CheckValue is appended to the check, and a ContentElementState bound to its setElementContent
 * stores the element's text on it. Every other child goes to the context's unexpected-element
 * handling, with the check as parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.CheckValue;
import net.sollatro.drawsome.odm.models.RangeCheck;

final class RangeCheckState implements ElementState
{
  @Nonnull private final RangeCheck check;
  
  RangeCheckState(@Nonnull RangeCheck check) {
    this.check = check;
  }

  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    if ("CheckValue".equals(element.getQualifiedName()))
      return newCheckValueElement(element);
    
    return context.newUnexpectedState(check, element);
  }

  @Nonnull
  private ElementState newCheckValueElement(@Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        check::addCheckValue, 
        CheckValue::new, 
        value -> new ContentElementState(value, value::setElementContent));
  }
  
}
