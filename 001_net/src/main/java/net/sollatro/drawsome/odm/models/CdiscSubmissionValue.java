/*
 * Represents an nciodm:CDISCSubmissionValue element whose only payload is the text held by
 * AbstractContentElement. It reports no children, and deepCopy relies on deepCopyCommon for
 * everything it copies.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CdiscSubmissionValue extends AbstractContentElement {

    public static final String ELEMENT_LOCAL_NAME = "CDISCSubmissionValue";
    /**
     * Full name with the "nciodm:" prefix; the constant above it gives the local part.
     */
    public static final String ELEMENT = "nciodm:" + ELEMENT_LOCAL_NAME;

    //
    //
    //
    // Constructors
    //
    //
    //

    public CdiscSubmissionValue() {
    }

    /**
     * Forwards the nullable value to the parent constructor as the element's text content.
     */
    public CdiscSubmissionValue(@Nullable final String value) {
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
        // For example, content "M" prints as "CDISC Submission Value: M", and a null content
        // prints as "null".
        return "CDISC Submission Value: " + getElementContent();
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
    public CdiscSubmissionValue deepCopy() {

        // The copy starts empty, and only deepCopyCommon fills it, so the submission text is
        // carried over by that call or not at all.
        CdiscSubmissionValue copy = new CdiscSubmissionValue();

        // Set properties
        deepCopyCommon(copy);

        return copy;

    }

}
