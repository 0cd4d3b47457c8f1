/*
 * Holds the text of an nciodm:CDISCDefinition element in AbstractContentElement's content and has
 * no child elements. Copies are made through deepCopyCommon alone.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CdiscDefinition extends AbstractContentElement {

    public static final String ELEMENT_LOCAL_NAME = "CDISCDefinition";
    /**
     * Prefixed qualified name used as the element name; ELEMENT_LOCAL_NAME is the bare part.
     */
    public static final String ELEMENT = "nciodm:" + ELEMENT_LOCAL_NAME;

    //
    //
    //
    // Constructors
    //
    //
    //

    public CdiscDefinition() {
    }

    /**
     * Passes the possibly null text straight to the AbstractContentElement constructor.
     */
    public CdiscDefinition(@Nullable final String value) {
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
        // A null content appears as the word "null" because of string concatenation.
        return "CDISC Definition: " + getElementContent();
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
    public CdiscDefinition deepCopy() {

        // No step other than deepCopyCommon sets anything on the copy, so the text content can
        // reach the copy only through that call.
        CdiscDefinition copy = new CdiscDefinition();

        // Set properties
        deepCopyCommon(copy);

        return copy;

    }

}
