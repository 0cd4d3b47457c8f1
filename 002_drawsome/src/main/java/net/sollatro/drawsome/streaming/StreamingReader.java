/*
 * Cursor-style reader: read advances and reports whether a current record exists.
 */
package net.sollatro.drawsome.streaming;

import javax.annotation.Nullable;

public interface StreamingReader<T> extends AutoCloseable
{
    boolean read() throws StreamingException;

    @Nullable
    T getCurrent();
}
