/*
 * Writes a v1.1 Dataset-JSON document as a single stream of Object[] rows, with the Document
 * passed to writeMetadata and no separate clinical or reference sub-writers.
 */
package net.sollatro.drawsome.datasets.datasetjson.v1_1;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;
import net.sollatro.drawsome.streaming.StreamingWriter;

public interface DatasetJsonWriter extends StreamingWriter<Object[]> {
    void writeMetadata(@Nonnull Document document) throws DatasetJsonException;

    /**
     * Each values array is one row, and the override narrows the thrown type to
     * DatasetJsonException.
     */
    @Override
    void write(@Nonnull Object[] values) throws DatasetJsonException;

    void complete() throws DatasetJsonException;

    void close() throws DatasetJsonException;
}
