/*
 * Parse state for documentation. A Description child fills the single description slot and
 * continues in a DescriptionState. Each def:DocumentRef child is appended and continues in a
 * DocumentReferenceState. Unmatched names go to the context's unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.DocumentReference;
import net.sollatro.drawsome.odm.models.Documentation;

final class DocumentationState implements ElementState {
    @Nonnull private final Documentation documentation;

    DocumentationState(@Nonnull Documentation documentation) {
        this.documentation = documentation;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // The Description name carries no prefix, unlike def:DocumentRef, and both must match
        // exactly.
        switch (element.getQualifiedName()) {
            case "Description":
                return newDescriptionState(context, element);
            case "def:DocumentRef":
                return newDocumentReferenceState(element);
            default:
                return context.newUnexpectedState(documentation, element);
        }
    }

    @Nonnull
    private ElementState newDescriptionState(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // Only the first Description is kept. A repeat finds the slot filled and becomes
        // unexpected, with documentation as parent, while document references may repeat freely.
        return ElementState.setChildElement(context, element, documentation, documentation::getDescription,
            documentation::setDescription, Description::new, DescriptionState::new);
    }

    @Nonnull
    private ElementState newDocumentReferenceState(@Nonnull ElementData element) {
        return ElementState.addChildElement(element, documentation::addDocumentReference, DocumentReference::new, DocumentReferenceState::new);
    }
}
