/*
 * Stores a CheckValue element's value as text content in AbstractContentElement. It reports no
 * children, and deepCopy copies it only through deepCopyCommon.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a check value, holding its value directly as text content.
 */
public final class CheckValue extends AbstractContentElement {

    /**
     * Unprefixed, unlike the nciodm and def elements; getElementName returns it as it stands.
     */
    public static final String ELEMENT = "CheckValue";

    //
    //
    //
    // Constructors
    //
    //
    //

    public CheckValue() {
    }

    /**
     * Hands the nullable check value to the parent as the element's text.
     */
    public CheckValue(@Nullable final String value) {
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
        // Content "5" gives "Check Value: 5"; a null content prints as "Check Value: null".
        return "Check Value: " + getElementContent();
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
    public CheckValue deepCopy() {

        // The copy receives its value only from deepCopyCommon, since no other step sets it.
        CheckValue copy = new CheckValue();

        // Set properties
        deepCopyCommon(copy);

        return copy;

    }

}
