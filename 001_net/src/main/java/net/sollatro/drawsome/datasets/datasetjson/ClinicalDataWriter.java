package net.sollatro.drawsome.datasets.datasetjson;

import net.sollatro.drawsome.datasets.datasetjson.models.ClinicalData;

/**
 * A writer for for streaming clinical data.
 */
public interface ClinicalDataWriter extends DatasetJsonDataWriter {

    /**
     * Narrows the return type so callers get clinical data without a cast.
     */
    @Override
    ClinicalData getData();
}
