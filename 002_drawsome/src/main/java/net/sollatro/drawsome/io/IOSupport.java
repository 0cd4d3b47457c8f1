/*
 * Utility methods for whole-stream and whole-tree I/O. One reads an input stream to its end into a
 * byte array through a reusable buffer. The other deletes a file or directory tree by walking it
 * and removing the deepest entries first.
 */
package net.sollatro.drawsome.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

public final class IOSupport
{
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private IOSupport()
    {
        // forbidding instantiation
    }

    @Nonnull
    public static byte[] toByteArray(@Nonnull final InputStream inputStream)
            throws IOException
    {
        return toByteArray(inputStream, DEFAULT_BUFFER_SIZE);
    }

    @Nonnull
    public static byte[] toByteArray(@Nonnull final InputStream inputStream, final int bufferSize)
            throws IOException
    {
        Objects.requireNonNull(inputStream);

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final byte[] buffer = new byte[bufferSize];

        // Loops until read reports -1; a read of zero bytes writes nothing and simply tries again.
        // The stream is left open for the caller to close.
        for (boolean done = false; !done; )
        {
            final int read = inputStream.read(buffer, 0, buffer.length);

            if (read > 0)
            {
                outputStream.write(buffer, 0, read);
            }

            done = read < 0;
        }

        return outputStream.toByteArray();
    }

    public static void deleteRecursively(@Nonnull final Path path)
            throws IOException
    {
        // Files.walk lists a directory before its contents, so taking entries from the end of the
        // list removes children before their parents. The walk stream is closed by
        // try-with-resources.
        try (final Stream<Path> pathStream = Files.walk(path))
        {
            List<Path> paths = pathStream.collect(Collectors.toList());

            // delete from the end so that children go before their parents
            while (!paths.isEmpty())
            {
                final Path current = paths.remove(paths.size() - 1);

                // deleteIfExists skips entries that vanished after the walk listed them.
                Files.deleteIfExists(current);
            }
        }
    }
}
