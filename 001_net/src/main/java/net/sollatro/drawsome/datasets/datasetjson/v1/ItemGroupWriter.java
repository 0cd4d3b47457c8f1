package net.sollatro.drawsome.datasets.datasetjson.v1;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup;
import net.sollatro.drawsome.streaming.StreamingWriter;

/**
 * Represents a writer interface for writing an ItemGroup model, which represents a data set, to a Dataset
 * JSON document.
 */
public interface ItemGroupWriter extends StreamingWriter<Object[]> {

    /**
     * Gets the ItemGroupOID of the current data set being written to.
     *
     * @return The ItemGroupOID of the current data set being written to.
     */
    @Nonnull
    String getItemGroupOid();

    /**
     * Gets the ItemGroup metadata for the data set that is being written to.
     *
     * @return The {@link ItemGroup} metadata for the data set that is being written to.
     */
    @Nonnull
    ItemGroup getItemGroup();

    /**
     * Writes the next row of data.
     *
     * @param row
     *      The next row to write.
     */
    @Override
    void write(@Nonnull Object[] row) throws DatasetJsonException;

    /**
     * Performs some sort of final action that completes the write operation.
     *
     * @throws DatasetJsonException
     *      If an exception occurs upon completing the write operation.
     */
    @Override
    void complete() throws DatasetJsonException;

    /**
     * Closes the writer.
     */
    @Override
    void close() throws DatasetJsonException;
}
