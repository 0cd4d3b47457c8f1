package net.sollatro.drawsome.datasets.datasetjson;

import net.sollatro.drawsome.datasets.datasetjson.models.ClinicalData;
import net.sollatro.drawsome.datasets.datasetjson.models.Document;
import net.sollatro.drawsome.datasets.datasetjson.models.ReferenceData;

/**
 * A writer for Dataset-JSON data.
 *
 * This interface defines the behavior of all Dataset-JSON data writers.
 *
 */
public interface DatasetJsonWriter extends AutoCloseable {

    /**
     * Writes the metadata for a Dataset-JSON resource.
     *
     * When the document indicates that the
     * Dataset-JSON resource contains standalone datasets,  the
     * {@link Document#getData()} is expected to be <code>null</code>.
     *
     * @param metadata the metadata to write.
     *
     * @throws DatasetJsonException if that fails
     */
    void writeMetadata(Document metadata) throws DatasetJsonException;

    /**
     * Creates a new clinical data writer and returns it.
     *
     * @param clinicalData the metadata that will be used for the new clinical data.
     *
     * @return the created writer
     *
     * @throws DatasetJsonException if that fails.
     */
    ClinicalDataWriter createClinicalData(ClinicalData clinicalData) throws  DatasetJsonException;

    /**
     * Creates a new reference data writer and returns it.
     *
     * @param referenceData the metadata that will be used for the new reference data.
     *
     * @return the created writer
     *
     * @throws DatasetJsonException if that fails.
     */
    ReferenceDataWriter createReferenceData(ReferenceData referenceData) throws  DatasetJsonException;

    /**
     * Closes this writer, it's children and the underlying file in an orderly manner.
     *
     * @throws DatasetJsonException if that fails.
     */
    void complete() throws DatasetJsonException;

    /**
     * Closes this writer, it's children and any 'parent' resources (such as the underlying file) in an orderly manner.
     *
     * This method will also automatically complete this writer.
     */
    @Override
    void close() throws  DatasetJsonException ;
}
