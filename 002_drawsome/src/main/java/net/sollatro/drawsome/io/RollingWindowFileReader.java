/*
 * Slides a fixed-size byte window over a file by memory-mapping each window from the channel and
 * decoding it into characters. Each successful read advances the position by the shift size, so
 * consecutive windows overlap by the window size minus the shift. The file size is captured once
 * on opening, and the last window may be shorter than the others.
 */
package net.sollatro.drawsome.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.file.Path;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.streaming.StreamingException;

final class RollingWindowFileReader implements RollingWindowReader
{
    @Nonnull
    private final FileInputStream inputStream;
    @Nonnull
    private final FileChannel channel;
    @Nonnull
    private final CharsetDecoder decoder;
    private final int windowSize;
    private final int shiftSize;
    private final long fileSize;

    /**
     * Byte offset where the next window starts; it is a long so that offsets past
     * Integer.MAX_VALUE fit.
     */
    private long position;
    private boolean endOfFile;

    @Nullable
    private CharSequence current;

    RollingWindowFileReader(@Nonnull final Path path,
                            final int windowSize,
                            final int shiftSize,
                            @Nonnull final Charset charset)
            throws IOException
    {
        this.inputStream = new FileInputStream(path.toFile());
        this.channel = this.inputStream.getChannel();

        this.windowSize = windowSize;
        this.shiftSize = shiftSize;
        this.fileSize = this.channel.size();

        this.decoder = charset.newDecoder();
    }

    @Override
    public boolean read()
            throws StreamingException
    {
        try
        {
            if (this.endOfFile)
            {
                this.current = null; // release the memory

                return false;
            }

            long remaining = this.fileSize - this.position;

            // A remainder shorter than a window still becomes one final window, and endOfFile is
            // set so that the next call stops. Example with size 10, window 4 and shift 3: windows
            // start at 0, 3 and 6, then the single byte at 9 forms the last window and position
            // reaches 10.
            if (remaining < this.windowSize)
            {
                this.endOfFile = true;

                if (remaining == 0)
                {
                    this.current = null;

                    return false;
                }
            }

            // NOTE: FileChannel.map's signature allows positions > Integer.MAX_VALUE

            final ByteBuffer byteBuffer = this.channel.map(FileChannel.MapMode.READ_ONLY,
                                                           this.position,
                                                           Math.min(this.windowSize, remaining));

            // Reset clears decoder state left by the previous window. Decode consumes the whole
            // buffer, so its position afterwards equals the window's byte length.
            decoder.reset();

            this.current = this.decoder.decode(byteBuffer);

            this.position += Math.min(byteBuffer.position(), this.shiftSize);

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
