/*
 * Models the def:title element, a text content element with no children, used as the optional
 * title of a Document; its toString shows the content, for example "Title: Guide".
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class DocumentTitle extends AbstractContentElement {
    
    public static final String ELEMENT_LOCAL_NAME = "title";
    public static final String ELEMENT = "def:title";
    
    public DocumentTitle() {
        super();
    }
    
    public DocumentTitle(@Nullable String content) {
        super(content);
    }
    
    @Nonnull
    @Override
    public String getElementName() {
        return DocumentTitle.ELEMENT;
    }
    
    @Nonnull
    @Override
    public String toString() {
        return "Title: " + this.getElementContent();
    }
    
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.emptyList();
    }
    
    @Nonnull
    @Override
    public DocumentTitle deepCopy() {
        // The empty instance receives its content through the superclass copy step.
        DocumentTitle copy = new DocumentTitle();
        
        super.deepCopyCommon(copy);
        return copy;
    }
}
