package net.sollatro.drawsome.datasets.datasetjson;

import net.sollatro.drawsome.datasets.datasetjson.models.DatasetJsonData;
import net.sollatro.drawsome.datasets.datasetjson.models.ItemGroup;

/**
 * Base property for {@link ClinicalDataWriter} and {@link ReferenceDataWriter}.
 *
 * This interface defines the common behavior for both clinical and reference data writers.
 *
 */
public interface DatasetJsonDataWriter extends AutoCloseable {

    /**
     * Returns the data being written.
     */
    DatasetJsonData getData();

    /**
     * Creates a new item group writer and returns it.
     *
     * @param oid an optional OID for the itemgroup (can be null)
     * @param itemGroup the metadata that will be used for the new itemgroup.
     *
     * @return the created writer
     *
     * @throws DatasetJsonException if that fails.
     */
    ItemGroupWriter createItemGroup(String oid, ItemGroup itemGroup) throws  DatasetJsonException;

    /**
     * Closes this writer and its children in an orderly manner.
     *
     * @throws DatasetJsonException if that fails.
     */
    void complete() throws DatasetJsonException;

    /**
     * Closes this writer and any 'child' resources in an orderly manner.
     *
     * This method will also automatically complete this writer.
     */
    @Override
    void close() throws DatasetJsonException ;
}
