/*
 * Reads a v1.1 Dataset-JSON document directly as Object[] rows, with no per-group reader between
 * the document and its rows, and exposes the Document through getDocument.
 */
package net.sollatro.drawsome.datasets.datasetjson.v1_1;

import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;
import net.sollatro.drawsome.streaming.StreamingReader;

public interface DatasetJsonReader extends StreamingReader<Object[]> {
    boolean readMetadata() throws DatasetJsonException;

    @Nullable
    Document getDocument();

    boolean read() throws DatasetJsonException;

    /**
     * Each current item is one row of values. Null is allowed, so callers should check it before
     * use.
     */
    @Nullable
    @Override
    Object[] getCurrent();

    void close() throws DatasetJsonException;

    long getRecordNumber();
}
