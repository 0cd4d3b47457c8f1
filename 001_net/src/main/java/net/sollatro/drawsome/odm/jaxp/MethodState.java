/*
 * Builds the children of one Method model from its child elements. A Description is single-valued
 * and uses setChildElement. DocumentRef and FormalExpression elements are added through
 * addChildElement. Any other name is kept on the method as an UnrecognizedElement.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.DocumentReference;
import net.sollatro.drawsome.odm.models.FormalExpression;
import net.sollatro.drawsome.odm.models.Method;

final class MethodState implements ElementState {
  @Nonnull private final Method method;

  MethodState(@Nonnull Method method) {
    this.method = method;
  }

  @Override
  @Nonnull
  public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
    // Names are matched with their prefix, so "def:DocumentRef" must appear exactly as written.
    switch (element.getQualifiedName()) {
      case "Description":
        return newDescriptionState(context, element);

      case "def:DocumentRef":
        return newDocumentReferenceState(element);

      case "FormalExpression":
        return newFormalExpressionState(element);

      default:
        // Because method is non-null, the unknown element is attached to it and reported to the
        // listeners.
        return context.newUnexpectedState(method, element);
    }
  }

  @Nonnull
  private ElementState newDescriptionState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.setChildElement(context, element,
        method, method::getDescription, method::setDescription,
        Description::new, DescriptionState::new);
  }

  @Nonnull
  private ElementState newDocumentReferenceState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        method::addDocumentReference,
        DocumentReference::new, DocumentReferenceState::new);
  }

  /**
   * A formal expression's content is handled by a ContentElementState that is given the
   * expression's setExpression.
   */
  @Nonnull
  private ElementState newFormalExpressionState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        method::addFormalExpression,
        FormalExpression::new, expr -> new ContentElementState(expr, expr::setExpression));
  }
}
