/*
 * Writes a v1 Dataset-JSON document. Metadata goes through writeMetadata, and clinical and
 * reference sections each get their own sub-writer. Each sub-writer in turn opens ItemGroupWriter
 * instances that accept rows.
 */
package net.sollatro.drawsome.datasets.datasetjson.v1;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ClinicalData;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.Document;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ReferenceData;

public interface DatasetJsonWriter extends AutoCloseable {
    void writeMetadata(@Nonnull Document document) throws DatasetJsonException;

    /**
     * The returned writer's getData is typed as ClinicalData, so callers can reach
     * section-specific fields without a cast.
     */
    @Nonnull
    ClinicalDataWriter createClinicalData(@Nonnull ClinicalData clinicalData) throws DatasetJsonException;

    @Nonnull
    ReferenceDataWriter createReferenceData(@Nonnull ReferenceData referenceData) throws DatasetJsonException;

    void complete() throws DatasetJsonException;

    @Override
    void close() throws DatasetJsonException;
}
