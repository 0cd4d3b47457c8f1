package net.sollatro.drawsome.datasets.datasetjson;

import net.sollatro.drawsome.datasets.datasetjson.models.Document;
import net.sollatro.drawsome.streaming.StreamingReader;

/**
 * A reader for Dataset-JSON data.
 *
 * This interface defines the behavior of all Dataset-JSON data readers.
 * 
 */
public interface DatasetJsonReader extends StreamingReader<ItemGroupReader> {

    /**
     * Returns the document metadata read from the Dataset-JSON stream.
     *
     * The metadata will have all fields populated, except for the
     * {@link Document#getData()} property.
     */
    Document getDocument();

    /**
     * Reads ahead to the datasets section from the document metadata and extracts all fields from the metadata that are not null. 
     *
     * *Note:* Use this method for executing actions that depend on the metadata in the main section without causing the retrieval of the dataset section.
     *
     *  @return true when the datasets section has been reached and parsed, false when the end of the document has been reached.

     * @throws DatasetJsonException if a problem occurs while parsing the source.
     */
    boolean readMetadata() throws DatasetJsonException;

    /**
     * Advances to the next itemgroup, which getCurrent() then returns.
     */
    @Override
    boolean read() throws DatasetJsonException;

    /**
     * The itemgroup reader reached by the last successful read().
     */
    @Override
    ItemGroupReader getCurrent();

    /**
     * Declares only DatasetJsonException, so callers holding this type need not handle a broader
     * exception from close().
     */
    @Override
    void close() throws DatasetJsonException;

    long getRecordNumber();
}
