package net.sollatro.drawsome.utils;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * Represents a resource for which the ownership may be transferred to somewhere else.
 *
 * @param <T> the resource type
 */
public final class TransferableOwnership<T extends AutoCloseable> implements AutoCloseable {
    /**
     * Null means the resource was transferred or was null from the start; in both cases close does
     * nothing.
     */
    @Nonnull
    private final AtomicReference<T> resource;

    /**
     * Initializes a new instance of the {@code TransferableOwnership<T>} class.
     *
     * @param resource the resource
     */
    public TransferableOwnership(T resource) {
        this.resource = new AtomicReference<>(resource);
    }

    /**
     * Gets the reference to the resource.
     *
     * @return the resource
     */
    public T get() {
        return this.resource.get();
    }

    /**
     * Transfers the ownership of the resource to somewhere else.
     * <p>
     *     This method also invalidates the resource within this instance, and calling the <code>close</code> method on
     *     this instance will no longer invoke the <code>close</code> method of the transferred resource.
     * </p>
     *
     * @return the resource
     * @throws IllegalStateException if the ownership was already transferred previously
     */
    public synchronized T transfer() {
        // Synchronized with the block in close, so a transfer cannot take the resource while close
        // is closing it.
        T value = this.resource.get();
        if (value == null)
            throw new IllegalStateException("Ownership of the resource was already transferred.");

        this.resource.set(null);
        return value;
    }

    @Override
    public void close() throws Exception {
        // Unsynchronized read, used as a fast path when the resource was already transferred.
        T value = this.resource.get();
        if (value == null)
            return;

        synchronized (this) {
            // Read again under the lock, because a transfer may have happened between the two
            // reads.
            T valueOrNull = this.resource.get();
            if (valueOrNull != null)
                valueOrNull.close();
        }
    }
}
