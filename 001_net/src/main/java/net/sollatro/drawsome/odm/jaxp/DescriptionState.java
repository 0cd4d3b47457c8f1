/*
 * Parse state for a description. Each TranslatedText child becomes a TranslatedText appended to
 * the description, with a ContentElementState storing its text through setElementContent. Any
 * other child goes to the context's unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.TranslatedText;

final class DescriptionState implements ElementState {
    @Nonnull private final Description description;

    DescriptionState(@Nonnull Description description) {
        this.description = description;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        if ("TranslatedText".equals(element.getQualifiedName())) {
            return newTranslatedTextState(element);
        }
        return context.newUnexpectedState(description, element);
    }

    @Nonnull
    private ElementState newTranslatedTextState(@Nonnull ElementData element) {
        // Several translations may sit side by side, and each one is appended rather than
        // replacing an earlier one.
        return ElementState.addChildElement(element, description::addTranslatedText, TranslatedText::new, text ->
            new ContentElementState(text, text::setElementContent));
    }
}
