/*
 * Parser state for a Symbol element that accepts only TranslatedText children, each appended to
 * the Symbol. A ContentElementState bound to the new TranslatedText's setElementContent stores the
 * element's text on it. Any other child name is handed to the context as unexpected, with the
 * Symbol as parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Symbol;
import net.sollatro.drawsome.odm.models.TranslatedText;

final class SymbolState implements ElementState
{
  @Nonnull private final Symbol symbol;
  
  SymbolState(@Nonnull Symbol symbol) {
    this.symbol = symbol;
  }

  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    if ("TranslatedText".equals(element.getQualifiedName()))
      return newTranslatedTextState(element);
    
    return context.newUnexpectedState(symbol, element);
  }
  
  @Nonnull
  private ElementState newTranslatedTextState(@Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        symbol::addTranslatedText, 
        TranslatedText::new, 
        text -> new ContentElementState(text, text::setElementContent));
  }

}
