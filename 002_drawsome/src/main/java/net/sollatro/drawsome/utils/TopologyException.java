package net.sollatro.drawsome.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The exception that will be thrown by {@link TopologySupport} methods.
 */
public final class TopologyException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * The list of unprocessed items
     */
    @Nonnull
    private final transient List<Object> unprocessedItems;

    /**
     * Initializes a new instance of the {@code TopologyException} class.
     *
     * @param message           the message
     * @param unprocessedItems  the collection of unprocessed items
     */
    public TopologyException(@Nullable String message, Collection<?> unprocessedItems) {
        // The message may be null.
        super(message);
        // Copied so that later changes to the caller's collection do not change the reported
        // items.
        this.unprocessedItems = new ArrayList<>(unprocessedItems);
    }

    /**
     * Gets the unprocessed items.
     *
     * @param itemClass the class of the items
     * @param <T>       the type of the items
     * @return an unmodifiable list of the unprocessed items
     */
    @Nonnull
    public <T> Collection<T> getUnprocessedItems(@Nonnull Class<T> itemClass) {
        // Checked before the stream is built, even when there are no items to cast.
        Objects.requireNonNull(itemClass);

        // Each item is cast to itemClass, so a mismatched class throws ClassCastException here;
        // every call returns a new unmodifiable list.
        return unprocessedItems.stream()
                .map(itemClass::cast)
                .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
    }
}
