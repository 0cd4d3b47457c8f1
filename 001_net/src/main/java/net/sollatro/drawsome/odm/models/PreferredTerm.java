package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Element Container for `nciodm:PreferredTerm`. This is a leaf element with a
 * value for its content.
 */
public final class PreferredTerm extends AbstractContentElement {
    /**
     * Local name of the preferred term element.
     */
    public static final String ELEMENT_LOCAL_NAME = "PreferredTerm";
    /**
     * Name of the preferred term element.
     */
    public static final String ELEMENT = "nciodm:PreferredTerm";

    /**
     * deepCopy builds its copy through this no-argument constructor and leaves the content to
     * deepCopyCommon.
     */
    public PreferredTerm() {
    }

    public PreferredTerm(final @Nullable String content) {
        super(content);
    }

    @Override
    @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    @Nonnull
    public String toString() {
        // Unset content prints as "Preferred Term: null", because string concatenation renders a
        // null value as "null".
        return "Preferred Term: " + getElementContent();
    }

    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        // This is a leaf element, so there are never any child elements to recognize.
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public PreferredTerm deepCopy() {
        final PreferredTerm copy = new PreferredTerm();
        deepCopyCommon(copy);
        return copy;
    }
}
