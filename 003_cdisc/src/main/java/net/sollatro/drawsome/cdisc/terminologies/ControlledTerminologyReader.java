package net.sollatro.drawsome.cdisc.terminologies;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.streaming.StreamingReader;

/**
 * A specialization of a streaming reader for terminologies.
 */
public interface ControlledTerminologyReader extends StreamingReader<CodeListModel> {
    /**
     * Wraps a model factory as a terminology reader.
     *
     * @param factory The model factory to wrap.
     * @return A new reader that reads the code lists from the model factory.
     */
    @Nonnull
    public static ControlledTerminologyReader wrap(
        @Nonnull
            ModelFactory factory
    ) {
        // A null factory fails here with a NullPointerException, before any reader is created.
        Objects.requireNonNull(factory);

        return InMemoryControlledTerminologyReader.newInstance(factory);
    }

    /**
     * Reads the terminology's metadata; the thrown TerminologyException is unchecked.
     */
    boolean readMetadata() throws TerminologyException;

    /**
     * This may return null when no terminology metadata is available.
     */
    @Nullable
    TerminologyMetadata getMetadata();

    @Override
    boolean read() throws TerminologyException;

    @Override
    void close() throws TerminologyException;

    /**
     * The in-memory reader counts successful reads, so the value is 0 before the first read.
     */
    long getRecordNumber();
}
