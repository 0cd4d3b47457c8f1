package net.sollatro.drawsome.odm;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.models.AbstractElement;

/**
 * Locates all XML namespace prefixes used by elements and attributes
 * within an XML document.
 *
 */
public final class OdmXmlPrefixFinder {

    // Private Constructors

    private OdmXmlPrefixFinder() {
    }

    // Public Methods

    /**
     * Constructs a new instance of {@code OdmXmlPrefixFinder}.
     *
     * @return a new {@code OdmXmlPrefixFinder} instance
     */
    @Nonnull
    public static OdmXmlPrefixFinder newInstance() {
        return new OdmXmlPrefixFinder();
    }

    /**
     * Finds all prefixes for the specified {@link AbstractElement}
     * and its descendants.  This method does <em>not</em> search
     * ancestors.
     *
     * @param rootElement an abstract document element whose prefixes are to be returned
     * @return a set of all prefixes used within the element and its descendants
     */
    @Nonnull
    public Set<String> findUsedPrefixes(@Nonnull AbstractElement rootElement) {
        // The HashSet drops duplicates across the whole tree, and its iteration order is not
        // defined.
        Set<String> prefixes = new HashSet<>();
        findUsedPrefixes(Objects.requireNonNull(rootElement), prefixes);

        // The "xmlns" and "xml" prefixes always exist implicitly
        prefixes.remove("xmlns");
        prefixes.remove("xml");

        return Collections.unmodifiableSet(prefixes);
    }

    // Private Methods

    private void findUsedPrefixes(
        @Nonnull AbstractElement element,
        @Nonnull Set<String> prefixes
    ) {
        // A name without a colon adds the empty string, so the set holds "" whenever unprefixed
        // names occur.
        String elementPrefix = getPrefix(element.getElementName());
        prefixes.add(elementPrefix);

        for (String key : element.getPropertyKeys()) {
            String attributePrefix = getPrefix(key);
            prefixes.add(attributePrefix);
        }

        for (AbstractElement childElement : element.getChildElements()) {
            // Recursion depth equals tree depth, so a very deep element tree can overflow the
            // stack.
            findUsedPrefixes(childElement, prefixes);
        }
    }

    @Nonnull
    private static String getPrefix(@Nonnull String qualifiedName) {
        // Only the first colon counts: "a:b:c" gives prefix "a".
        int index = qualifiedName.indexOf(':');
        if (index == -1) {
            return "";
        } else {
            return qualifiedName.substring(0, index);
        }
    }
}
