/*
 * Models a Description element, a localized text whose translated texts are its only recognized
 * children; it matches Decode except for the element name and the toString label.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Description extends LocalizedTextElement {
    
    public static final String ELEMENT = "Description";
    
    public Description() {
        super();
    }
    
    public Description(@Nullable String content) {
        super(content);
    }
    
    public Description(@Nullable String content, @Nullable String language) {
        super(content, language);
    }
    
    @Nonnull
    @Override
    public String getElementName() {
        return Description.ELEMENT;
    }
    
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Read-only live view over the inherited translatedTexts, so callers see later additions
        // but cannot change the collection through it.
        return Collections.<AbstractElement> unmodifiableCollection(this.translatedTexts);
    }
    
    @Nonnull
    @Override
    public String toString() {
        return "Description: " + super.toString(this);
    }
    
    @Nonnull
    @Override
    public Description deepCopy() {
        // An empty instance is filled by the superclass copy step with the content and
        // translations.
        Description copy = new Description();
        
        super.deepCopyCommon(copy);
        return copy;
    }
}
