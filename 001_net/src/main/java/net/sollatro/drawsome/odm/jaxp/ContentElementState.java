/*
 * Parse state for an element that holds only text: it rejects any child element through the
 * context's unexpected-element state, and passes the element's text content, after
 * StringSupport.stripToNull, to the setter given at construction.
 */
package net.sollatro.drawsome.odm.jaxp;

import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AbstractElement;
import net.sollatro.drawsome.utils.StringSupport;

final class ContentElementState implements ElementState {
    
    @Nonnull private final AbstractElement element;
    @Nonnull private final Consumer<String> contentSetter;
    
    ContentElementState(@Nonnull AbstractElement element, @Nonnull Consumer<String> contentSetter) {
        this.element = element;
        this.contentSetter = contentSetter;
    }
    
    @Nonnull @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        // this.element is the model field; the bare element is the incoming child parameter, which
        // shadows it.
        return context.newUnexpectedState(this.element, element);
    }
    
    @Override public void acceptContent(@Nonnull OdmParseContext context, @Nullable String content) {
        contentSetter.accept(StringSupport.stripToNull(content));
    }
    
}
