/*
 * Parser state for a ProgrammingCode element that dispatches each child by its qualified name. An
 * arm:Code child is set as the single Code through the getter and setter, and a
 * ContentElementState captures its text. def:DocumentRef children are added one per occurrence.
 * Other children go to the context's unexpected-element handling.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Code;
import net.sollatro.drawsome.odm.models.DocumentReference;
import net.sollatro.drawsome.odm.models.ProgrammingCode;

final class ProgrammingCodeState implements ElementState
{
  @Nonnull private final ProgrammingCode programmingCode;
  
  ProgrammingCodeState(@Nonnull ProgrammingCode programmingCode) {
    this.programmingCode = programmingCode;
  }
  
  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    switch (element.getQualifiedName())
    {
      case "arm:Code":
        return newCodeState(context, element);
      case "def:DocumentRef":
        return newDocumentReferenceState(element);
    }

    return context.newUnexpectedState(programmingCode, element);
  }

  @Nonnull
  private ElementState newCodeState(
      @Nonnull OdmParseContext context, 
      @Nonnull ElementData element)
  {
    // ContentElementState receives the new Code and its setElementContent setter, so the text
    // between the arm:Code tags is stored on that Code.
    return ElementState.setChildElement(
        context, 
        element, 
        programmingCode, 
        programmingCode::getCode, 
        programmingCode::setCode, 
        Code::new, 
        code -> new ContentElementState(code, code::setElementContent));
  }
  
  @Nonnull
  private ElementState newDocumentReferenceState(@Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        programmingCode::addDocumentReference, 
        DocumentReference::new, 
        DocumentReferenceState::new);
  }
  
}
