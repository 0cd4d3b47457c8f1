/*
 * Parse state for a comment: an unprefixed Description child fills the Comment's single
 * description slot via setChildElement and DescriptionState. Each def:DocumentRef child is
 * appended to the comment's list of document references and parsed by DocumentReferenceState. Any
 * other child goes to the context's unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Comment;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.DocumentReference;

final class CommentState implements ElementState {
    
    @Nonnull private final Comment comment;
    
    CommentState(@Nonnull Comment comment) {
        this.comment = comment;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        switch (element.getQualifiedName()) {
            case "Description":
                return newDescriptionState(context, element);
            case "def:DocumentRef":
                return newDocumentReferenceState(element);
            default:
                return context.newUnexpectedState(comment, element);
        }
    }
    
    @Nonnull private ElementState newDescriptionState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, comment, comment::getDescription,
                        comment::setDescription, Description::new, DescriptionState::new);
    }
    
    /**
     * Document references are appended rather than set, so several document-reference children
     * each go through the adder instead of competing for one slot.
     */
    @Nonnull private ElementState newDocumentReferenceState(@Nonnull ElementData element) {
        return ElementState
                .addChildElement(element, comment::addDocumentReference, DocumentReference::new,
                        DocumentReferenceState::new);
    }
    
}
