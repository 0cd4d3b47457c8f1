/*
 * Holds one piece of text content with an optional language, stored as the "xml:lang" attribute.
 * Two package-level comparators order texts by that language, and a static toString returns the
 * content of a text that may be null. deepCopy starts from an empty text and relies on the
 * inherited copy step.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class TranslatedText extends AbstractContentElement {

    public static final String DEFAULT_LANGUAGE = "en";

    /**
     * Orders languages only by whether they equal "en" ignoring case, with false before true and
     * null after both. For example, "fr", "EN" and null sort as "fr", "EN", null, and any two
     * languages other than "en" compare equal.
     */
    @Nonnull
    static final Comparator<String> LANGUAGE_COMPARATOR = Comparator.nullsLast(Comparator.comparing(language -> language.equalsIgnoreCase(DEFAULT_LANGUAGE)));
    @Nonnull
    static final Comparator<TranslatedText> PRIMARY_COMPARATOR = Comparator.comparing(TranslatedText::getLanguage, LANGUAGE_COMPARATOR);

    public static final String ELEMENT = "TranslatedText";

    public TranslatedText() {
        super();
    }

    public TranslatedText(@Nullable final String elementContent) {
        super(elementContent);
    }

    public TranslatedText(@Nullable final String elementContent, @Nullable final String language) {
        super(elementContent);
        // The language is written after the content, through the same attribute that setLanguage
        // uses.
        setLanguage(language);
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @JsonIgnore
    @Nullable
    public String getLanguage() {
        return getString("xml:lang");
    }

    @JsonIgnore
    public void setLanguage(@Nullable final String language) {
        setString("xml:lang", language);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public String toString() {
        return "Translated Text: " + getElementContent();
    }

    @Nullable
    public static String toString(@Nullable final TranslatedText translatedText) {
        // A null text yields null instead of throwing.
        return translatedText == null
            ? null
            : translatedText.getElementContent();
    }

    @Nonnull
    @Override
    public TranslatedText deepCopy() {
        final TranslatedText translatedText = new TranslatedText();
        deepCopyCommon(translatedText);
        return translatedText;
    }

}
