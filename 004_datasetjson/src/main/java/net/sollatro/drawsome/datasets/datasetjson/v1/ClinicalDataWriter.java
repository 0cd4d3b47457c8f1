/*
 * Specializes the v1 data writer so its data accessor is typed as ClinicalData instead of the
 * general DatasetJsonData.
 */
package net.sollatro.drawsome.datasets.datasetjson.v1;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.datasets.datasetjson.models.v1.ClinicalData;

public interface ClinicalDataWriter extends DatasetJsonDataWriter {
    @Nonnull
    @Override
    ClinicalData getData();
}
