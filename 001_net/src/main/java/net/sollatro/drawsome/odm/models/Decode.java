/*
 * Models a Decode element: a localized text whose translated texts, held by the superclass, are
 * its only recognized children, with copying done by filling a fresh instance through the
 * superclass.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Decode extends LocalizedTextElement {
    
    public static final String ELEMENT = "Decode";
    
    public Decode() {
        super();
    }
    
    public Decode(@Nullable String content) {
        super(content);
    }
    
    public Decode(@Nullable String content, @Nullable String language) {
        super(content, language);
    }
    
    @Nonnull
    @Override
    public String getElementName() {
        return Decode.ELEMENT;
    }
    
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Exposes the inherited translatedTexts collection read-only; it is a view, so
        // translations added later appear in it.
        return Collections.<AbstractElement> unmodifiableCollection(this.translatedTexts);
    }
    
    @Nonnull
    @Override
    public String toString() {
        return "Decode: " + super.toString(this);
    }
    
    @Nonnull
    @Override
    public Decode deepCopy() {
        // Starts from an empty Decode so that the superclass copy step fills in the content and
        // translations.
        Decode copy = new Decode();
        
        super.deepCopyCommon(copy);
        return copy;
    }
}
