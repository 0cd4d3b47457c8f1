/*
 * Parser state for a SupplementalDocuments element that accepts only def:DocumentRef children,
 * matched with that exact prefix. Each one is appended to the SupplementalDocuments as a new
 * DocumentReference, and a DocumentReferenceState parses it further. Every other child is passed
 * to the context as unexpected, with the documents model as parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.DocumentReference;
import net.sollatro.drawsome.odm.models.SupplementalDocuments;

final class SupplementalDocumentState implements ElementState
{
  @Nonnull private final SupplementalDocuments documents;
  
  SupplementalDocumentState(@Nonnull SupplementalDocuments documents) {
    this.documents = documents;
  }

  @Nonnull
  @Override
  public ElementState acceptChild(
      @Nonnull OdmParseContext context,
      @Nonnull ElementData element)
  {
    if ("def:DocumentRef".equals(element.getQualifiedName()))
      return newDocumentReferenceState(element);
    
    return context.newUnexpectedState(documents, element);
  }
  
  @Nonnull
  private ElementState newDocumentReferenceState(@Nonnull ElementData element)
  {
    return ElementState.addChildElement(
        element, 
        documents::addDocumentReference, 
        DocumentReference::new, 
        DocumentReferenceState::new);
  }

}
