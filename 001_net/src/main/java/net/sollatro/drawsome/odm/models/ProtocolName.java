package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Element Container for `ProtocolName`. This is a leaf element with a value for its content.
 */
public final class ProtocolName extends AbstractContentElement {
    /**
     * The local name of the protocol name element.
     */
    public static final String ELEMENT = "ProtocolName";

    /**
     * deepCopy builds through this constructor and leaves the content to deepCopyCommon.
     */
    public ProtocolName() {
    }

    public ProtocolName(final @Nullable String elementContent) {
        super(elementContent);
    }

    @Override
    @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    @Nonnull
    public String toString() {
        // Unset content prints as "Protocol Name: null".
        return "Protocol Name: " + getElementContent();
    }

    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        // This is a leaf element, so it always returns an empty list.
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public ProtocolName deepCopy() {
        final ProtocolName protocolName = new ProtocolName();
        deepCopyCommon(protocolName);
        return protocolName;
    }
}
