/*
 * Immutable pairing of a namespace prefix with its URI. The constructor stores both as given,
 * without checking either for null.
 */
package net.sollatro.drawsome.odm;

import javax.annotation.Nonnull;

/**
 * An XML namespace prefix and the URI it is mapped to.
 */
public final class XmlNamespaceUriPrefix {
    @Nonnull private final String prefix;
    @Nonnull private final String uri;

    public XmlNamespaceUriPrefix(@Nonnull String prefix, @Nonnull String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }
}
