package net.sollatro.drawsome.datasets.datasetjson.v1;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.DatasetJsonData;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup;
import net.sollatro.drawsome.streaming.StreamingReader;

/**
 * Represents a reader interface for sequentially reading an ItemGroup model, which exposes a
 * data set, from a Dataset JSON document.
 */
public interface ItemGroupReader extends StreamingReader<Object[]> {

    /**
     * Gets the {@link DatasetJsonData} that is being read from.
     *
     * @return The {@link DatasetJsonData} that is being read from.
     */
    @Nonnull
    DatasetJsonData getData();

    /**
     * Gets the ItemGroupOID of the data set that is being read from.
     *
     * @return The ItemGroupOID of the data set that is being read from, or {@code null} if unknown.
     */
    @Nullable
    String getItemGroupOid();

    /**
     * Gets the {@link ItemGroup} metadata for the data set that is being read from.
     *
     * @return The {@link ItemGroup} metadata for the data set that is being read from, or
     * {@code null} if unknown.
     */
    @Nullable
    ItemGroup getItemGroup();

    /**
     * Reads the metadata of the data set.
     *
     * @return {@code true} if the operation succeeded; otherwise, {@code false}.
     */
    boolean readMetadata();

    /**
     * Moves to the next row of data within the data set.
     *
     * @return {@code true} if the operation succeeded; otherwise, {@code false}.
     */
    @Override
    boolean read() throws DatasetJsonException;

    /**
     * Obtains the current data row, or {@code null} if no item is being read.
     *
     * @return The current row, or {@code null} if no item is being read.
     */
    @Override
    @Nullable Object[] getCurrent();

    /**
     * Closes the reader.
     */
    @Override
    void close() throws DatasetJsonException;

    /**
     * Gets the record index of the current item within the reader's operation.
     *
     * @return A value representing the record index of the current item.
     */
    long getRecordNumber();
}
