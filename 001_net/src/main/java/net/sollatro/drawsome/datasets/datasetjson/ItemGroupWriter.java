package net.sollatro.drawsome.datasets.datasetjson;

import net.sollatro.drawsome.datasets.datasetjson.models.ItemGroup;
import net.sollatro.drawsome.streaming.StreamingWriter;

/**
 * Streams the records of one itemgroup. Each record is an Object[] of column values.
 */
public interface ItemGroupWriter extends StreamingWriter<Object[]> {

    /**
     * Returns the OID of the current itemgroup.
     */
    String getItemGroupOid();

    /**
     * Returns the metadata of the current itemgroup, as given during creation of the itemgroup.
     *
     * This method may return <code>null</code> when the metadata cannot be found.
     *
     */
    ItemGroup getItemGroup();

    /**
     * Writes one record, given as an array of its column values.
     */
    @Override
    void write(Object[] item) throws DatasetJsonException;

    /**
     * Closes this writer and its children in an orderly manner.
     *
     * @throws DatasetJsonException if that fails.
     */
    @Override
    void complete() throws DatasetJsonException;

    /**
     * Closes this writer and any 'child' resources in an orderly manner.
     *
     * This method will also automatically complete this writer.
     */
    @Override
    void close() throws DatasetJsonException;
}
