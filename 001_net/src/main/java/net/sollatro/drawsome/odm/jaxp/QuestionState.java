/*
 * Parser state for a Question element whose only accepted child is TranslatedText. Each occurrence
 * is appended to the Question, and a ContentElementState bound to setElementContent stores its
 * text on the new TranslatedText. Any other child name is handed to the context as unexpected.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Question;
import net.sollatro.drawsome.odm.models.TranslatedText;

final class QuestionState implements ElementState
{
  @Nonnull private final Question question;
  
  QuestionState(@Nonnull Question question) {
    this.question = question;
  }

  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context,
      @Nonnull ElementData element)
  {
    if ("TranslatedText".equals(element.getQualifiedName()))
      return newTranslatedTextState(element);
    
    return context.newUnexpectedState(question, element);
  }

  @Nonnull
  private ElementState newTranslatedTextState(@Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        question::addTranslatedText, 
        TranslatedText::new, 
        text -> new ContentElementState(text, text::setElementContent));
  }
  
}
