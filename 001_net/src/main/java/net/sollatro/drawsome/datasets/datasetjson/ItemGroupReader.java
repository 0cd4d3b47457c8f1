package net.sollatro.drawsome.datasets.datasetjson;

import net.sollatro.drawsome.datasets.datasetjson.models.DatasetJsonData;
import net.sollatro.drawsome.datasets.datasetjson.models.ItemGroup;
import net.sollatro.drawsome.streaming.StreamingReader;

/**
 * A reader for an itemgroup, which is a collection of records.
 */
public interface ItemGroupReader extends StreamingReader<Object[]> {

    /**
     * Returns the clinical or reference data this reader references.
     */
    DatasetJsonData getData();

    /**
     * Returns the OID of the current itemgroup.
     */
    String getItemGroupOid();

    /**
     * Returns the metadata of the current itemgroup, as read from the Dataset-JSON source.
     *
     * This method will return <code>null</code> when the metadata cannot be found in the source. If this reader has not
     * been advanced via the {@link #read()} method yet, this method should return <code>null</code>.
     *
     */
    ItemGroup getItemGroup();

    /**
     * Reads and parses the ItemGroup.
     *
     * @return true when the itemgroup metadata has been found, false otherwise.
     */
    boolean readMetadata();

    /**
     * Advances to the next record of this itemgroup, which getCurrent() then returns.
     */
    @Override
    boolean read() throws DatasetJsonException;

    /**
     * The record reached by the last successful read().
     */
    @Override
    Object[] getCurrent();

    /**
     * Declares only DatasetJsonException, so callers holding this type need not handle a broader
     * exception from close().
     */
    @Override
    void close() throws DatasetJsonException;

    long getRecordNumber();
}
