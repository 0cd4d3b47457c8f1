/*
 * Reads one v1 item group as a stream of Object[] rows. Alongside the row cursor it exposes the
 * group's OID, its ItemGroup definition and a DatasetJsonData.
 */
package net.sollatro.drawsome.datasets.datasetjson.v1;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.DatasetJsonData;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup;
import net.sollatro.drawsome.streaming.StreamingReader;

public interface ItemGroupReader extends StreamingReader<Object[]> {
    @Nonnull
    DatasetJsonData getData();

    @Nullable
    String getItemGroupOid();

    @Nullable
    ItemGroup getItemGroup();

    /**
     * Unlike read, this declares no checked DatasetJsonException, so callers need no try block for
     * it.
     */
    boolean readMetadata();

    boolean read() throws DatasetJsonException;

    @Nullable
    @Override
    Object[] getCurrent();

    void close() throws DatasetJsonException;

    long getRecordNumber();
}
