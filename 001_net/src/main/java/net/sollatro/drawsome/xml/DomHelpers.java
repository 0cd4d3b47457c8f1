/*
 * Static helpers for reading W3C DOM trees that accept nulls: attribute lookups, searches for
 * descendant elements by tag name, and conversion of a NodeList into lists, streams and iterators.
 * Every search goes through the two nodeList methods. For null input or an unbound prefix they
 * return the shared EmptyNodeList, so first, single, elements and nodes can treat every miss as an
 * empty list. A name written as "prefix:local" has its prefix resolved against the namespaces in
 * scope at the given node before a namespace-aware lookup, while a name without a colon is matched
 * as a plain name.
 */
package net.sollatro.drawsome.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DomHelpers {

    /**
     * Private, so the class only holds static methods.
     */
    private DomHelpers() {
        // do nothing
    }

    /**
     * Returns null when the node or name is null, when the node has no attribute map (DOM gives
     * one only to elements), or when the attribute is absent.
     */
    @Nullable
    public static String attribute(@Nullable final Node node, @Nullable final String attributeName) {
        if (node == null || attributeName == null) {
            return null;
        }

        final NamedNodeMap attributes = node.getAttributes();

        if (attributes == null) {
            return null;
        }

        // A colon splits the name. For example, "xlink:href" gives index 5, prefix "xlink" and
        // local name "href", and the prefix is then mapped to a namespace URI as seen from this
        // node.
        final int index = attributeName.indexOf(':');

        if (index < 0) {
            final Node attribute = attributes.getNamedItem(attributeName);

            return attribute == null ? null : attribute.getNodeValue();
        }

        final String prefix = attributeName.substring(0, index);
        final String namespaceUri = node.lookupNamespaceURI(prefix);

        // An unbound prefix yields null; the full qualified string is not then tried as a plain
        // name.
        if (namespaceUri == null) {
            return null;
        }

        final String localName = attributeName.substring(index + 1);
        final Node attribute = attributes.getNamedItemNS(namespaceUri, localName);

        return attribute == null ? null : attribute.getNodeValue();
    }

    /**
     * Takes the namespace URI directly instead of resolving a prefix, so attributeName must be a
     * local name. namespaceUri is passed through unchecked, null included.
     */
    @Nullable
    public static String attribute(
        @Nullable final Node node,
        @Nullable final String namespaceUri,
        @Nullable final String attributeName
    ) {
        if (node == null || attributeName == null) {
            return null;
        }

        final NamedNodeMap attributes = node.getAttributes();

        if (attributes == null) {
            return null;
        }

        final Node attribute = attributes.getNamedItemNS(namespaceUri, attributeName);

        return attribute == null ? null : attribute.getNodeValue();
    }

    /**
     * Uses the same prefix resolution as the two-argument attribute method, but reports whether
     * the attribute is present rather than its value.
     */
    public static boolean hasAttribute(@Nullable final Node node, @Nullable final String attributeName) {
        if (node == null || attributeName == null) {
            return false;
        }

        final NamedNodeMap attributes = node.getAttributes();

        if (attributes == null) {
            return false;
        }

        final int index = attributeName.indexOf(':');

        if (index < 0) {
            final Node attribute = attributes.getNamedItem(attributeName);

            return attribute != null;
        }

        final String prefix = attributeName.substring(0, index);
        final String namespaceUri = node.lookupNamespaceURI(prefix);

        if (namespaceUri == null) {
            return false;
        }

        final String localName = attributeName.substring(index + 1);
        final Node attribute = attributes.getNamedItemNS(namespaceUri, localName);

        return attribute != null;
    }

    /**
     * Namespace-URI variant of hasAttribute, in which the name is a local name and is never split
     * on a colon.
     */
    public static boolean hasAttribute(
        @Nullable final Node node,
        @Nullable final String namespaceUri,
        @Nullable final String attributeName
    ) {
        if (node == null || attributeName == null) {
            return false;
        }

        final NamedNodeMap attributes = node.getAttributes();

        if (attributes == null) {
            return false;
        }

        final Node attribute = attributes.getNamedItemNS(namespaceUri, attributeName);

        return attribute != null;
    }

    /**
     * Narrowing cast that yields null for null and for any node that is not an Element.
     */
    @Nullable
    public static Element asElement(@Nullable final Node node) {
        return node instanceof Element ? (Element) node : null;
    }

    /**
     * Returns the first matching descendant in document order, or null when nothing matches. The
     * tag name may carry a prefix, resolved as in nodeList.
     */
    @Nullable
    public static Element first(@Nullable final Element context, @Nullable final String tagName) {
        final NodeList nodes = nodeList(context, tagName);

        return asElement(first(nodes));
    }

    @Nullable
    public static Element first(
        @Nullable final Element context,
        @Nullable final String namespaceUri,
        @Nullable final String tagName
    ) {
        final NodeList nodes = nodeList(context, namespaceUri, tagName);

        return asElement(first(nodes));
    }

    @Nullable
    public static Node first(@Nullable final NodeList nodes) {
        return isEmpty(nodes) ? null : nodes.item(0);
    }

    /**
     * Unlike first, this returns null both when nothing matches and when two or more elements
     * match, so a null result does not say which case occurred.
     */
    @Nullable
    public static Element single(@Nullable final Element context, @Nullable final String tagName) {
        final NodeList nodes = nodeList(context, tagName);

        return asElement(single(nodes));
    }

    @Nullable
    public static Element single(
        @Nullable final Element context,
        @Nullable final String namespaceUri,
        @Nullable final String tagName
    ) {
        final NodeList nodes = nodeList(context, namespaceUri, tagName);

        return asElement(single(nodes));
    }

    @Nullable
    public static Node single(@Nullable final NodeList nodes) {
        if (nodes == null || nodes.getLength() != 1) {
            return null;
        }

        return nodes.item(0);
    }

    @Nonnull
    public static List<Element> elements(@Nullable final Element context, @Nullable final String tagName) {
        final NodeList nodeList = nodeList(context, tagName);

        return elements(nodeList);
    }

    @Nonnull
    public static List<Element> elements(
        @Nullable final Element context,
        @Nullable final String namespaceUri,
        @Nullable final String tagName
    ) {
        final NodeList nodeList = nodeList(context, namespaceUri, tagName);

        return elements(nodeList);
    }

    /**
     * Copies only the Element items and skips other node types. A null list yields an empty
     * result, and the result is always a new ArrayList that the caller may change.
     */
    @Nonnull
    public static List<Element> elements(@Nullable final NodeList nodeList) {
        final int length = nodeList == null ? 0 : nodeList.getLength();
        final List<Element> elements = new ArrayList<>(length);

        for (int index = 0; index < length; index++) {
            final Node node = nodeList.item(index);
            final Element element = asElement(node);

            if (element != null) {
                elements.add(element);
            }
        }

        return elements;
    }

    @Nonnull
    public static List<Node> nodes(@Nullable final Element context, @Nullable final String tagName) {
        final NodeList nodeList = nodeList(context, tagName);

        return nodes(nodeList);
    }

    @Nonnull
    public static List<Node> nodes(
        @Nullable final Element context,
        @Nullable final String namespaceUri,
        @Nullable final String tagName
    ) {
        final NodeList nodeList = nodeList(context, namespaceUri, tagName);

        return nodes(nodeList);
    }

    /**
     * Copies every item, whatever its node type.
     */
    @Nonnull
    public static List<Node> nodes(@Nullable final NodeList nodeList) {
        final int length = nodeList == null ? 0 : nodeList.getLength();
        final List<Node> elements = new ArrayList<>(length);

        for (int index = 0; index < length; index++) {
            final Node node = nodeList.item(index);
            elements.add(node);
        }

        return elements;
    }

    /**
     * A prefixed name such as "svg:rect" is resolved through the context's in-scope namespaces and
     * searched with getElementsByTagNameNS. A name without a colon goes to getElementsByTagName.
     */
    @Nonnull
    public static NodeList nodeList(@Nullable final Element context, @Nullable final String tagName) {
        if (context == null || tagName == null) {
            return EmptyNodeList.getInstance();
        }

        final int index = tagName.indexOf(':');

        if (index < 0) {
            return context.getElementsByTagName(tagName);
        }

        final String prefix = tagName.substring(0, index);
        final String namespaceUri = context.lookupNamespaceURI(prefix);

        if (namespaceUri == null) {
            return EmptyNodeList.getInstance();
        }

        final String localName = tagName.substring(index + 1);

        return context.getElementsByTagNameNS(namespaceUri, localName);
    }

    @Nonnull
    public static NodeList nodeList(
        @Nullable final Element context,
        @Nullable final String namespaceUri,
        @Nullable final String tagName
    ) {
        if (context == null || tagName == null) {
            return EmptyNodeList.getInstance();
        }

        return context.getElementsByTagNameNS(namespaceUri, tagName);
    }

    /**
     * Null or empty lists get Stream.empty(), so NodeStream only ever wraps a list that has at
     * least one item.
     */
    @Nonnull
    public static Stream<Node> stream(@Nullable final NodeList nodes) {
        return isEmpty(nodes) ? Stream.empty() : NodeStream.of(nodes);
    }

    @Nonnull
    public static Iterator<Node> iterator(@Nullable final NodeList nodes) {
        return isEmpty(nodes) ? Collections.emptyIterator() : new NodeIterator(nodes);
    }

    /**
     * Each loop over the returned Iterable calls iterator(nodes) again, so it can be traversed
     * more than once, each time from the start.
     */
    @Nonnull
    public static Iterable<Node> iterable(@Nullable final NodeList nodes) {
        return () -> iterator(nodes);
    }

    public static boolean isEmpty(@Nullable final NodeList nodes) {
        return nodes == null || nodes.getLength() == 0;
    }

    /**
     * Counts a null list as zero items.
     */
    public static int getLength(@Nullable final NodeList nodes) {
        return nodes == null ? 0 : nodes.getLength();
    }
}
