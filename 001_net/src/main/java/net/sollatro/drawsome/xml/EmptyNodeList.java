/*
 * Shared NodeList with no items, which DomHelpers returns in place of null. The single instance is
 * created once, and it holds no state: item always gives null and getLength always gives zero.
 */
package net.sollatro.drawsome.xml;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An empty read-only {@link NodeList}.
 */
final class EmptyNodeList implements NodeList {

    @Nonnull
    private static final NodeList instance = new EmptyNodeList();

    private EmptyNodeList() {
        // prevent instantiation
    }

    @Nonnull
    public static NodeList getInstance() {
        return instance;
    }

    @Nullable
    @Override
    public Node item(int index) {
        return null;
    }

    @Override
    public int getLength() {
        return 0;
    }
}
