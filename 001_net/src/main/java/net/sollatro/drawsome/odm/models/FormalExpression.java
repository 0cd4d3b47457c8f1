/*
 * Models an expression element whose text is the element content and whose Context is a separate
 * string attribute. getExpression and setExpression are other names for the inherited content
 * accessors.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class FormalExpression extends AbstractContentElement {

    public static final String ELEMENT = "FormalExpression";

    public static final String CONTEXT_ATTRIBUTE = "Context";

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @JsonIgnore
    @Nullable
    public String getContext() {
        return getString(CONTEXT_ATTRIBUTE);
    }

    @JsonIgnore
    public void setContext(@Nullable final String context) {
        setString(CONTEXT_ATTRIBUTE, context);
    }

    @Nullable
    public String getExpression() {
        // The expression is the element's text content, not an attribute.
        return getElementContent();
    }

    public void setExpression(@Nullable final String expression) {
        setElementContent(expression);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // The element holds only text, so it has no child elements.
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public String toString() {
        return "Formal Expression: " + getExpression();
    }

    @Nonnull
    @Override
    public FormalExpression deepCopy() {
        final FormalExpression copiedElement = new FormalExpression();
        // The class has no fields of its own, so deepCopyCommon covers the whole copy.
        deepCopyCommon(copiedElement);
        return copiedElement;
    }
}
