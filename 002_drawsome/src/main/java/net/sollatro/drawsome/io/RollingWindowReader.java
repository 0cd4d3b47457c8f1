/*
 * Declares a streaming reader that yields successive, possibly overlapping, character windows,
 * plus factories that validate sizes and pick the implementation. A stream gets a buffer-copying
 * reader and a path gets a memory-mapping file reader. Callers loop on read, which returns true
 * when getCurrent holds a new window, and close the reader when done. Both sizes count bytes, not
 * characters.
 */
package net.sollatro.drawsome.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.streaming.StreamingException;
import net.sollatro.drawsome.streaming.StreamingReader;

public interface RollingWindowReader extends StreamingReader<CharSequence>
{
    @Nonnull
    static RollingWindowReader newInstance(@Nonnull final InputStream inputStream, int windowSize, int shiftSize)
    {
        return newInstance(inputStream, windowSize, shiftSize, null);
    }

    @Nonnull
    static RollingWindowReader newInstance(@Nonnull final InputStream inputStream,
                                           final int windowSize,
                                           final int shiftSize,
                                           @Nullable Charset charset)
    {
        Objects.requireNonNull(inputStream);

        // The window must be at least one byte and the shift must lie between one and the window
        // size, so windows never skip input. Window 4 with shift 5 is rejected, while shift 4
        // gives adjacent, non-overlapping windows.
        if (windowSize <= 0)
        {
            throw new IllegalArgumentException("The window size must be at least one byte but should be at least as " +
                                                       "wide a single character which can vary depending on the " +
                                                       "encoding.");
        }

        if (shiftSize <= 0)
        {
            throw new IllegalArgumentException("The shift size must be at least one byte.");
        }

        if (windowSize < shiftSize)
        {
            throw new IllegalArgumentException("The shift size cannot exceed the length of the window.");
        }

        if (charset == null)
        {
            charset = StandardCharsets.UTF_8;
        }

        // Nothing is read from the stream here; the returned reader closes the stream in its own
        // close.
        return new RollingWindowInputStreamReader(inputStream, windowSize, shiftSize, charset);
    }

    @Nonnull
    static RollingWindowReader newInstance(@Nonnull final Path path, final int windowSize, final int shiftSize)
            throws IOException
    {
        return newInstance(path, windowSize, shiftSize, null);
    }

    @Nonnull
    static RollingWindowReader newInstance(@Nonnull final Path path,
                                           final int windowSize,
                                           final int shiftSize,
                                           @Nullable Charset charset)
            throws IOException
    {
        Objects.requireNonNull(path);

        if (windowSize <= 0)
        {
            throw new IllegalArgumentException("The window size must be at least one byte but should be at least as " +
                                                       "wide a single character which can vary depending on the " +
                                                       "encoding.");
        }

        if (shiftSize <= 0)
        {
            throw new IllegalArgumentException("The shift size must be at least one byte.");
        }

        if (windowSize < shiftSize)
        {
            throw new IllegalArgumentException("The shift size cannot exceed the length of the window.");
        }

        if (charset == null)
        {
            charset = StandardCharsets.UTF_8;
        }

        // Opens the file immediately, so a missing or unreadable path fails here with an
        // IOException rather than on the first read.
        return new RollingWindowFileReader(path, windowSize, shiftSize, charset);
    }

    @Override
    boolean read()
            throws StreamingException;

    /**
     * Null before the first read and after the end has been reached.
     */
    @Nullable
    @Override
    CharSequence getCurrent();

    @Override
    void close() throws IOException;
}
