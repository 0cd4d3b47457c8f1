/*
 * Walks a NodeList in index order from 0 up to the length read at construction, returning each
 * item and then advancing the index.
 */
package net.sollatro.drawsome.xml;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A simple iterator of {@link NodeList} instances.
 */
public final class NodeIterator implements Iterator<Node> {

    @Nonnull
    private final NodeList nodeList;
    private final int length;

    private int index;

    public NodeIterator(@Nonnull final NodeList nodeList) {
        this.nodeList = nodeList;
        // Read once, so if a live list changes later the iteration still stops after this many
        // items.
        this.length = nodeList.getLength();
    }

    @Override
    public boolean hasNext() {
        return index < length;
    }

    @Nonnull
    @Override
    public Node next() {
        if (index >= length) {
            throw new NoSuchElementException();
        }

        final Node node = nodeList.item(index);
        index++;

        return node;
    }
}
