/*
 * Parse state for a document. It accepts a def:title child as the document's single title, with a
 * ContentElementState storing its text. Other children go to the unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Document;
import net.sollatro.drawsome.odm.models.DocumentTitle;

final class DocumentState implements ElementState {
    @Nonnull private final Document document;

    DocumentState(@Nonnull Document document) {
        this.document = document;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        if ("def:title".equals(element.getQualifiedName())) {
            return newDocumentTitleState(context, element);
        }
        return context.newUnexpectedState(document, element);
    }

    @Nonnull
    private ElementState newDocumentTitleState(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // setChildElement keeps the first title. A second def:title finds getTitle non-null and is
        // treated as unexpected, with the document as parent.
        return ElementState.setChildElement(context, element, document, document::getTitle, document::setTitle, DocumentTitle::new, title ->
            new ContentElementState(title, title::setElementContent));
    }
}
