/*
 * Represents a "val:TerminologyRef" element with no recognized children. Its one typed attribute
 * is the link target, stored under "xlink:href". deepCopy builds an empty instance and lets the
 * inherited copy step carry over its state.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class TerminologyReference extends AbstractElement {

    public static final String ELEMENT_LOCAL_NAME = "TerminologyRef";
    public static final String ELEMENT = "val:" + ELEMENT_LOCAL_NAME;

    public static final String HREF_ATTRIBUTE_LOCAL_NAME = "href";
    public static final String XLINK_HREF_ATTRIBUTE = "xlink:" + HREF_ATTRIBUTE_LOCAL_NAME;

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @JsonIgnore
    @Nullable
    public String getHref() {
        return getString(XLINK_HREF_ATTRIBUTE);
    }

    @JsonIgnore
    public void setHref(@Nullable final String href) {
        setString(XLINK_HREF_ATTRIBUTE, href);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public String toString() {
        // String concatenation turns an unset href into the text "null", giving "-> Terminology
        // (null)".
        return "-> Terminology (" + getHref() + ")";
    }

    @Nonnull
    @Override
    public TerminologyReference deepCopy() {
        final TerminologyReference terminologyReference = new TerminologyReference();
        deepCopyCommon(terminologyReference);
        return terminologyReference;
    }

}
