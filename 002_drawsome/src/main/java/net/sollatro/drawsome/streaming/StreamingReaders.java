/*
 * Wraps a cursor-style StreamingReader as a sequential Stream. A private spliterator pulls one
 * record per tryAdvance by calling read and then getCurrent. The stream's close handler closes the
 * reader, so the reader is released only when the returned stream is closed.
 */
package net.sollatro.drawsome.streaming;

import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;

public final class StreamingReaders
{
    private StreamingReaders()
    {
    }

    @Nonnull
    public static <T> Stream<T> stream(@Nonnull final StreamingReader<T> reader)
        throws StreamingException
    {
        final StreamingReaderSpliterator<T> iterator = new StreamingReaderSpliterator<>(reader);

        return StreamSupport.stream(iterator, false)
            .onClose(iterator::close);
    }

    private static final class StreamingReaderSpliterator<T> extends Spliterators.AbstractSpliterator<T>
    {
        @Nonnull
        private final StreamingReader<T> reader;

        private StreamingReaderSpliterator(@Nonnull final StreamingReader<T> reader)
        {
            // Long.MAX_VALUE is the spliterator convention for an unknown size.
            super(Long.MAX_VALUE, Spliterator.NONNULL);
            
            this.reader = reader;
        }

        @Override
        public boolean tryAdvance(@Nonnull final Consumer<? super T> action)
            throws StreamingException
        {
            try
            {
                // A false read ends the stream without calling getCurrent.
                if (!reader.read())
                    return false;

                action.accept(reader.getCurrent());
                return true;
            }
            catch (final Exception exception)
            {
                // Failures from read, getCurrent or the downstream action are all wrapped here, so
                // even a StreamingException arrives wrapped a second time.
                throw new StreamingException("An error occurred while streaming the records.", exception);
            }
        }

        public void close()
            throws StreamingException
        {
            try
            {
                reader.close();
            }
            catch (final Exception exception)
            {
                throw new StreamingException("An error occurred while closing the streaming reader.", exception);
            }
        }
    }
}
