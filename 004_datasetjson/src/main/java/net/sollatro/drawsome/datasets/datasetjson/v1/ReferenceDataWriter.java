/*
 * Specializes the v1 data writer so its data accessor is typed as ReferenceData rather than
 * DatasetJsonData.
 */
package net.sollatro.drawsome.datasets.datasetjson.v1;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.datasets.datasetjson.models.v1.ReferenceData;

public interface ReferenceDataWriter extends DatasetJsonDataWriter {
    @Nonnull
    @Override
    ReferenceData getData();
}
