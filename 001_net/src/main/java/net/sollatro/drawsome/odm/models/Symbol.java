/*
 * Treats a localized text as a "Symbol" element and reports the inherited translated texts as its
 * recognized children, so it adds no state of its own.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;

public final class Symbol extends LocalizedTextElement {

    public static final String ELEMENT = "Symbol";

    public Symbol() {
        super();
    }

    public Symbol(final String content) {
        super(content);
    }

    public Symbol(final String content, final String language) {
        super(content, language);
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.unmodifiableCollection(translatedTexts);
    }

    @Nonnull
    @Override
    public Symbol deepCopy() {
        final Symbol symbol = new Symbol();
        // The new Symbol is built empty, so everything the copy holds comes from the inherited
        // copy step.
        deepCopyCommon(symbol);
        return symbol;
    }

    @Override
    public String toString() {
        return "Symbol: " + toString(this);
    }

}
