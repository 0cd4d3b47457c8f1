package net.sollatro.drawsome.datasets.datasetjson.v1;

import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.Document;
import net.sollatro.drawsome.streaming.StreamingReader;

/**
 * Represents a reader interface for reading Dataset JSON.
 */
public interface DatasetJsonReader extends StreamingReader<ItemGroupReader> {

    /**
     * Gets a value indicating whether Dataset-JSON metadata was read.
     *
     * @return A value indicating whether the Dataset-JSON metadata was read.
     */
    boolean readMetadata() throws DatasetJsonException;

    /**
     * Gets the read {@link Document}.
     *
     * @return The {@link Document}, or {@code null} if it has not been read.
     */
    @Nullable
    Document getDocument();

    /**
     * Moves to the next item group.
     *
     * @return {@code true} if the operation succeeded; otherwise, {@code false}.
     */
    @Override
    boolean read() throws DatasetJsonException;

    /**
     * Gets the current {@link ItemGroupReader}.
     *
     * @return A {@link ItemGroupReader}, or {@code null} if the current operation has not progressed
     * that far.
     */
    @Override
    @Nullable
    ItemGroupReader getCurrent();

    /**
     * Closes the reader.
     */
    @Override
    void close() throws DatasetJsonException;

    /**
     * Gets the record index of the current item within the reader's operation.
     *
     * @return A value representing the record index of the current item.
     */
    long getRecordNumber();
}
