/*
 * Models the `Question` element as localized text: each constructor hands the text, and optionally
 * its language, to LocalizedTextElement, and the inherited translated texts are the only children
 * it reports.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;

/**
 * Element Container for `Question`.
 */
public final class Question extends LocalizedTextElement {
    /**
     * Name of the question element.
     */
    public static final String ELEMENT = "Question";

    public Question() {
    }

    public Question(final String translatedText) {
        super(translatedText);
    }

    public Question(final String translatedText,
                    final String language) {
        super(translatedText, language);
    }

    @Override
    @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        // Returns a read-only view of the inherited list, so later changes show through, but
        // callers cannot add or remove texts here.
        return Collections.unmodifiableCollection(translatedTexts);
    }

    @Override
    @Nonnull
    public Question deepCopy() {
        final Question question = new Question();

        deepCopyCommon(question);

        return question;
    }

    @Override
    public String toString() {
        return "Question: " + toString(this);
    }
}
