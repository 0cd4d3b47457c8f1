/*
 * Push-style sink accepting values through write, with separate complete and close operations.
 */
package net.sollatro.drawsome.streaming;

public interface StreamingWriter<T> extends AutoCloseable
{
    void write(T value) throws StreamingException;

    void complete() throws StreamingException;
}
