package net.sollatro.drawsome.datasets.datasetjson.v1_1;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;
import net.sollatro.drawsome.streaming.StreamingWriter;

/**
 * Represents a writer interface for writing a Dataset-JSON document.
 */
public interface DatasetJsonWriter extends StreamingWriter<Object[]> {

    /**
     * Writes the given Dataset-JSON document, except for records, to the output.
     *
     * @param document
     *      The {@link Document} to write.
     */
    void writeMetadata(@Nonnull final Document document) throws DatasetJsonException;

    /**
     * Writes the next row of data.
     *
     * @param row
     *      The next row to write.
     */
    @Override
    void write(@Nonnull Object[] row) throws DatasetJsonException;

    /**
     * Performs some sort of final action that completes the write operation.
     *
     * @throws DatasetJsonException
     *      If an exception occurs upon completing the write operation.
     */
    @Override
    void complete() throws DatasetJsonException;

    /**
     * Closes the writer.
     */
    @Override
    void close() throws DatasetJsonException;
}
