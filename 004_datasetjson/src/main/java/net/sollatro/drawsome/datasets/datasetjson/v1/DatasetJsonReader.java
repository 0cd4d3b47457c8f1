/*
 * Streams a v1 Dataset-JSON document as a sequence of ItemGroupReader instances, one current at a
 * time, with the Document exposed through its own accessor and metadata read by a separate call.
 */
package net.sollatro.drawsome.datasets.datasetjson.v1;

import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.Document;
import net.sollatro.drawsome.streaming.StreamingReader;

public interface DatasetJsonReader extends StreamingReader<ItemGroupReader> {
    /**
     * Nullable, so callers must check for null before using document-level fields.
     */
    @Nullable
    Document getDocument();

    boolean readMetadata() throws DatasetJsonException;

    boolean read() throws DatasetJsonException;

    @Nullable
    @Override
    ItemGroupReader getCurrent();

    void close() throws DatasetJsonException;

    long getRecordNumber();
}
