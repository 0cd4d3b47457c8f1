/*
 * Rolls a byte window over an arbitrary input stream. The buffer holds up to one window, the bytes
 * kept after each shift are moved to the front, and the next read tops the buffer up from the
 * stream. Window contents therefore depend on how many bytes each stream read returns.
 */
package net.sollatro.drawsome.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.streaming.StreamingException;

final class RollingWindowInputStreamReader implements RollingWindowReader
{
    @Nonnull
    private final InputStream inputStream;
    @Nonnull
    private final CharsetDecoder decoder;
    private final int shiftSize;

    /**
     * Number of bytes carried over from the previous window; they always sit at the front of the
     * buffer.
     */
    private int offset;

    @Nonnull
    private final byte[] buffer;
    private boolean endOfFile;

    @Nullable
    private CharSequence current;

    RollingWindowInputStreamReader(@Nonnull final InputStream inputStream,
                                   final int windowSize,
                                   final int shiftSize,
                                   @Nonnull final Charset charset)
    {
        this.inputStream = inputStream;

        this.shiftSize = shiftSize;

        this.decoder = charset.newDecoder();

        this.buffer = new byte[windowSize];
        this.offset = 0;
    }

    @Override
    public boolean read()
            throws StreamingException
    {
        try
        {
            if (this.endOfFile)
            {
                return false;
            }

            final int read = this.inputStream.read(this.buffer, this.offset, this.buffer.length - this.offset);

            // Bytes still carried over when the stream ends are not emitted as a window of their
            // own.
            if (read == -1)
            {
                this.current = null; // release the memory
                this.endOfFile = true;

                return false;
            }

            final ByteBuffer byteBuffer = ByteBuffer.wrap(this.buffer, 0, this.offset + read);

            this.decoder.reset();

            this.current = this.decoder.decode(byteBuffer);

            int shift = Math.min(byteBuffer.position(), this.shiftSize);

            // keep only the bytes actually read that lie beyond the shift
            this.offset = this.offset + read - shift;

            // Example with window 4, shift 3 and a stream that fills each request: the first read
            // gives bytes 0 to 3, byte 3 moves to index 0 and offset becomes 1, so the next window
            // is bytes 3 to 6.
            System.arraycopy(this.buffer, shift, this.buffer, 0, this.offset);

            return true;
        }
        catch (final IOException exception)
        {
            throw new StreamingException("Failed to read the next window.", exception);
        }
    }

    @Nullable
    @Override
    public CharSequence getCurrent()
    {
        return this.current;
    }

    @Override
    public void close()
            throws IOException
    {
        this.inputStream.close();
    }
}
