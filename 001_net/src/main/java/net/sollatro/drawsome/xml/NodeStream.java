/*
 * Builds a sequential, non-parallel Stream over a NodeList by wrapping it in a
 * NodeStreamSpliterator, so items are read from the list only as the stream consumes them.
 */
package net.sollatro.drawsome.xml;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A {@link java.util.stream.Stream} wrapper around {@link NodeList}.
 */
public final class NodeStream {

    private NodeStream() {
        // prevent instantiation
    }

    @Nonnull
    public static Stream<Node> of(@Nonnull final NodeList nodeList) {
        final NodeStreamSpliterator iterator = new NodeStreamSpliterator(nodeList);

        return StreamSupport.stream(iterator, false);
    }
}
