/*
 * Parse state for a decode. Each TranslatedText child becomes a TranslatedText appended to the
 * decode, and a ContentElementState receives its text through setElementContent. Other children go
 * to the unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Decode;
import net.sollatro.drawsome.odm.models.TranslatedText;

final class DecodeState implements ElementState {
    @Nonnull private final Decode decode;

    DecodeState(@Nonnull Decode decode) {
        this.decode = decode;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        if ("TranslatedText".equals(element.getQualifiedName())) {
            return newTranslatedTextState(element);
        }
        return context.newUnexpectedState(decode, element);
    }

    @Nonnull
    private ElementState newTranslatedTextState(@Nonnull ElementData element) {
        // The lambda binds the setter of the text object just created, so the content lands on
        // that object and not on an earlier translation.
        return ElementState.addChildElement(element, decode::addTranslatedText, TranslatedText::new, text ->
            new ContentElementState(text, text::setElementContent));
    }
}
