/*
 * Parser state for the inside of an element the parser does not recognize. Every child is first
 * reported to the context, then handled as a further unexpected child of the same
 * UnrecognizedElement.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.UnrecognizedElement;
import net.sollatro.drawsome.utils.StringSupport;

final class UnrecognizedState implements ElementState 
{
  @Nonnull private final UnrecognizedElement parent;
  
  public UnrecognizedState(@Nonnull UnrecognizedElement parent) {
    this.parent = parent;
  }
  
  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context,
      @Nonnull ElementData element)
  {
    context.reportUnexpectedElement(element);
    return context.newUnexpectedState(parent, element);
  }

  @Override
  public void acceptContent(
      @Nonnull OdmParseContext context, 
      @Nullable String contents)
  {
    // StringSupport.stripToNull strips the text before it is both reported and stored on the
    // parent.
    String trimmedContents = StringSupport.stripToNull(contents);
    context.reportUnexpectedContent(trimmedContents);
    parent.setElementContent(trimmedContents);
  }

}
