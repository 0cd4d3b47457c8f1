/*
 * Writes the rows of one v1 item group as Object[] values and exposes a non-null OID and ItemGroup
 * definition for the group.
 */
package net.sollatro.drawsome.datasets.datasetjson.v1;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup;
import net.sollatro.drawsome.streaming.StreamingWriter;

public interface ItemGroupWriter extends StreamingWriter<Object[]> {
    @Nonnull
    String getItemGroupOid();

    @Nonnull
    ItemGroup getItemGroup();

    /**
     * Each item is one row, and the override narrows the thrown type to DatasetJsonException.
     */
    @Override
    void write(@Nonnull Object[] item) throws DatasetJsonException;

    void complete() throws DatasetJsonException;

    void close() throws DatasetJsonException;
}
