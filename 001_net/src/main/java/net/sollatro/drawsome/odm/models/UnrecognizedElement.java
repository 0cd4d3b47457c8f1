/*
 * Keeps an element whose name is not otherwise modeled, storing that name in the instance instead
 * of in a constant and reporting no recognized children. Its content and other state come from the
 * content-element base, and deepCopy reuses the same name.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import javax.annotation.Nonnull;

public final class UnrecognizedElement extends AbstractContentElement {

    @Nonnull
    private final String elementName;

    /**
     * During Jackson deserialization the "elementName" property feeds this constructor, and a null
     * name throws.
     */
    public UnrecognizedElement(@JsonProperty("elementName") @Nonnull final String elementName) {
        Objects.requireNonNull(elementName);
        this.elementName = elementName;
    }

    @Nonnull
    @Override
    public String getElementName() {
        return elementName;
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public String toString() {
        return elementName;
    }

    @Nonnull
    @Override
    public UnrecognizedElement deepCopy() {
        final UnrecognizedElement unrecognizedElement = new UnrecognizedElement(elementName);
        super.deepCopyCommon(unrecognizedElement);
        return unrecognizedElement;
    }

}
