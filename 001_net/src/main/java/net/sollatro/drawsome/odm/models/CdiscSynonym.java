/*
 * Wraps the text of an nciodm:CDISCSynonym element, with the text stored in
 * AbstractContentElement. The element has no children, and copying is delegated entirely to
 * deepCopyCommon.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CdiscSynonym extends AbstractContentElement {

    public static final String ELEMENT_LOCAL_NAME = "CDISCSynonym";
    /**
     * Returned by getElementName; the local name without the namespace prefix is the constant
     * above.
     */
    public static final String ELEMENT = "nciodm:" + ELEMENT_LOCAL_NAME;

    //
    //
    //
    // Constructors
    //
    //
    //

    public CdiscSynonym() {
    }

    /**
     * The nullable synonym text goes directly to the AbstractContentElement constructor.
     */
    public CdiscSynonym(@Nullable final String value) {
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
        // The shared immutable empty list; this element never has children.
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
        return "CDISC Synonym: " + getElementContent();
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
    public CdiscSynonym deepCopy() {

        // Only deepCopyCommon sets anything on the new instance, so the synonym text survives
        // copying only through it.
        CdiscSynonym copy = new CdiscSynonym();

        // Set properties
        deepCopyCommon(copy);

        return copy;

    }

}
