/*
 * Holds one parsed XML element's namespace URI, local name and qualified name, plus its SAX
 * attributes as a read-only map that keeps their order. The builder collects the four pieces, and
 * the constructor rejects any that is missing. The element's prefix is rewritten through
 * OdmXmlNamespaces. Attribute names are rewritten the same way on first request; for a namespace
 * declaration, whose translated prefix is "xmlns", the declared prefix is also rewritten using the
 * declared URI.
 */
package net.sollatro.drawsome.odm;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.odm.models.OdmXmlNamespaces;
import net.sollatro.drawsome.utils.StringSupport;

import org.xml.sax.Attributes;

/**
 * Represents underlying parsed content from an ODM element. The following data
 * is retained:
 *
 * <ul><li>
 *   The element's URI
 * </li><li>
 *   The element's local name
 * </li><li>
 *   The element's prefixed qualified name
 * </li><li>
 *   The element's attributes
 * </li></ul>
 *
 */
public final class ElementData {

    // Private Fields

    @Nonnull private final String uri;
    @Nonnull private final String localName;
    @Nonnull private final String qualifiedName;

    /**
     * The captured Attributes object is read only on the first getAttributes call, so the map
     * reflects what that object holds at that moment, not at construction.
     */
    @Nonnull private final Lazy<Map<String, String>> attributeCache;

    // Private Constructors

    private ElementData(@Nonnull Builder builder) {
        // Checks run in field order, so when several values are missing only the first one is
        // reported.
        if (builder.uri == null) {
            throw new IllegalStateException("A URI must be provided.");
        } else if (builder.localName == null) {
            throw new IllegalStateException("A local name must be provided.");
        } else if (builder.qualifiedName == null) {
            throw new IllegalStateException("A qualified name must be provided.");
        } else if (builder.attributes == null) {
            throw new IllegalStateException("The element attributes must be provided.");
        }

        uri = builder.uri;
        localName = builder.localName;
        // A null value means the namespace-declaration branch never applies to the element's own
        // name.
        qualifiedName = translateQualifiedName(builder.qualifiedName, builder.uri, null);

        Attributes attributes = builder.attributes;
        attributeCache = Lazy.newInstance(() -> buildAttributeMap(attributes));
    }

    // Private Methods

    @Nonnull
    private Map<String, String> buildAttributeMap(@Nonnull Attributes attributes) {
        int attributeCount = attributes.getLength();
        // LinkedHashMap keeps the SAX attribute order. If two attributes translate to the same
        // name, the later one overwrites the earlier entry.
        Map<String, String> properties = new LinkedHashMap<>(attributeCount);

        for (int attributeIndex = 0; attributeIndex < attributeCount; ++attributeIndex) {
            String name = translateQualifiedName(attributes, attributeIndex);
            String value = attributes.getValue(attributeIndex);
            properties.put(name, value);
        }

        return Collections.unmodifiableMap(properties);
    }

    @Nonnull
    private static String translateQualifiedName(@Nonnull Attributes attributes, int index) {
        String indexQName = attributes.getQName(index);
        String indexUri = attributes.getURI(index);
        String indexValue = attributes.getValue(index);

        return translateQualifiedName(indexQName, indexUri, indexValue);
    }

    @Nonnull
    private static String translateQualifiedName(
        @Nonnull String qualifiedName,
        @Nonnull String uri,
        @Nullable String value
    ) {
        // Splits at the first colon: "xs:element" gives prefix "xs" and local name "element",
        // while "id" gives an empty prefix and "id".
        int splitIndex = StringSupport.indexOf(qualifiedName, ':');

        final String oldPrefix;
        final String localName;

        if (splitIndex == -1) {
            oldPrefix = "";
            localName = qualifiedName;
        } else {
            oldPrefix = qualifiedName.substring(0, splitIndex);
            localName = qualifiedName.substring(splitIndex + 1);
        }

        String prefix = OdmXmlNamespaces.translateXmlNamespacePrefix(oldPrefix, uri);

        // With an empty translated prefix the name is returned unqualified, e.g. "id".
        if (prefix.isEmpty()) {
            return localName;
        } else if (Objects.equals(prefix, "xmlns") && value != null) {
            String preferredPrefix = OdmXmlNamespaces.translateXmlNamespacePrefix(localName, value);
            return prefix + ':' + preferredPrefix;
        } else {
            return prefix + ':' + localName;
        }
    }

    // Public Methods

    @Nonnull
    public String getUri() {
        return uri;
    }

    @Nonnull
    public String getLocalName() {
        return localName;
    }

    @Nonnull
    public String getQualifiedName() {
        return qualifiedName;
    }

    @Nonnull
    public Map<String, String> getAttributes() {
        // The map is unmodifiable; callers must build their own copy to change attributes.
        return attributeCache.get();
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    // Builder Class

    public static final class Builder {
        @Nullable private String uri;
        @Nullable private String localName;
        @Nullable private String qualifiedName;
        @Nullable private Attributes attributes;

        private Builder() {
        }

        @Nonnull
        public Builder setUri(@Nullable String uri) {
            this.uri = uri;
            return this;
        }

        @Nonnull
        public Builder setLocalName(@Nullable String localName) {
            this.localName = localName;
            return this;
        }

        @Nonnull
        public Builder setQualifiedName(@Nullable String name) {
            this.qualifiedName = name;
            return this;
        }

        @Nonnull
        public Builder setAttributes(@Nullable Attributes attributes) {
            this.attributes = attributes;
            return this;
        }

        @Nonnull
        public ElementData build() {
            // The constructor throws IllegalStateException if any setter was skipped or given
            // null. Fields are not cleared, so one builder can produce several instances.
            return new ElementData(this);
        }
    }
}
