/*
 * Parse state for a document reference. Each def:PDFPageRef child becomes a PdfPageReference
 * appended to the reference, with a leaf state from the context for its insides. Other children go
 * to the unexpected-element state with the reference as parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.DocumentReference;
import net.sollatro.drawsome.odm.models.PdfPageReference;

final class DocumentReferenceState implements ElementState {
    @Nonnull private final DocumentReference reference;

    DocumentReferenceState(@Nonnull DocumentReference reference) {
        this.reference = reference;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        if ("def:PDFPageRef".equals(element.getQualifiedName())) {
            return newPdfPageReferenceState(context, element);
        }
        return context.newUnexpectedState(reference, element);
    }

    @Nonnull
    private ElementState newPdfPageReferenceState(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // The page reference gets its values from the tag's attributes, which addChildElement
        // applies before appending it.
        return ElementState.addChildElement(element, reference::addPdfPageReference, PdfPageReference::new, context::newLeafState);
    }
}
