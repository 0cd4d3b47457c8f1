/*
 * Hands NodeList items to a stream one at a time, in index order, until the length captured at
 * construction is reached.
 */
package net.sollatro.drawsome.xml;

import java.util.Spliterators;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A {@link java.util.Spliterator} instance for a {@link NodeList}.
 */
final class NodeStreamSpliterator extends Spliterators.AbstractSpliterator<Node> {

    @Nonnull
    private final NodeList nodeList;
    private final int length;

    private int index;

    public NodeStreamSpliterator(@Nonnull final NodeList nodeList) {
        // Passes the item count as the estimated size and declares NONNULL, which marks the items
        // given to the action as never null.
        super(nodeList.getLength(), NONNULL);

        this.nodeList = nodeList;
        this.length = nodeList.getLength();
    }

    @Override
    public boolean tryAdvance(@Nonnull final Consumer<? super Node> action) {
        if (index >= length) {
            return false;
        }

        action.accept(nodeList.item(index));
        index++;

        return true;
    }
}
