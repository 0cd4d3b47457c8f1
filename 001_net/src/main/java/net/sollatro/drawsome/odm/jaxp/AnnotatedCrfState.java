/*
 * Parse state for an annotated CRF element: its only accepted child is def:DocumentRef, which
 * fills the AnnotatedCrf's single document-reference slot through setChildElement and is parsed
 * further by DocumentReferenceState, while every other child goes to the context's
 * unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AnnotatedCrf;
import net.sollatro.drawsome.odm.models.DocumentReference;

final class AnnotatedCrfState implements ElementState {
    
    @Nonnull private final AnnotatedCrf annotatedCrf;
    
    AnnotatedCrfState(@Nonnull AnnotatedCrf annotatedCrf) {
        this.annotatedCrf = annotatedCrf;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        if ("def:DocumentRef".equals(element.getQualifiedName())) {
            return newDocumentReferenceState(context, element);
        }
        
        return context.newUnexpectedState(annotatedCrf, element);
    }
    
    /**
     * Here a document reference is single-valued, whereas AnalysisResultDisplayState and
     * CommentState append document references to a list through addChildElement.
     */
    @Nonnull private ElementState newDocumentReferenceState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, annotatedCrf, annotatedCrf::getDocumentReference,
                        annotatedCrf::setDocumentReference, DocumentReference::new,
                        DocumentReferenceState::new);
    }
    
}
