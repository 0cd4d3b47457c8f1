/*
 * Represents the arm:Code element as text content held by AbstractContentElement. It has no child
 * elements, and deepCopyCommon alone fills copies.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Code extends AbstractContentElement {

    public static final String ELEMENT_LOCAL_NAME = "Code";
    /**
     * Namespaced name "arm:Code"; ELEMENT_LOCAL_NAME is the part after the colon.
     */
    public static final String ELEMENT = "arm:" + ELEMENT_LOCAL_NAME;

    //
    //
    //
    // Constructors
    //
    //
    //

    public Code() {
    }

    /**
     * Passes the nullable code text to the AbstractContentElement constructor.
     */
    public Code(@Nullable final String value) {
        super(value);
    }

    //
    //
    //
    // Basics
    //
    //
    //

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    //
    //
    //
    // Tree methods
    //
    //
    //

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Returns an immutable empty list, because this element has no children.
        return Collections.emptyList();
    }

    //
    //
    //
    // Misc
    //
    //
    //

    @Nonnull
    @Override
    public String toString() {
        return "Code: " + getElementContent();
    }

    //
    //
    //
    // Factory methods
    //
    //
    //

    @Nonnull
    @Override
    public Code deepCopy() {

        // Only deepCopyCommon populates the copy, so the code text reaches it through that call
        // alone.
        Code copy = new Code();

        // Set properties
        deepCopyCommon(copy);

        return copy;

    }

}
