/*
 * Sets the shared contract for v1 clinical and reference data sections: a writer exposes its
 * section's data, opens ItemGroupWriter instances by OID and ItemGroup definition, and can be
 * completed and closed.
 */
package net.sollatro.drawsome.datasets.datasetjson.v1;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.DatasetJsonData;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup;

public interface DatasetJsonDataWriter extends AutoCloseable {
    @Nonnull
    DatasetJsonData getData();

    @Nonnull
    ItemGroupWriter createItemGroup(@Nonnull String itemGroupOid, @Nonnull ItemGroup itemGroup)
            throws DatasetJsonException;

    void complete() throws DatasetJsonException;

    /**
     * Narrows AutoCloseable's throws Exception to DatasetJsonException, so try-with-resources
     * callers have only that checked type to handle.
     */
    @Override
    void close() throws DatasetJsonException;
}
