package net.sollatro.drawsome.datasets.datasetjson;

import net.sollatro.drawsome.datasets.datasetjson.models.ReferenceData;

/**
 * A writer for for streaming reference data.
 */
public interface ReferenceDataWriter extends DatasetJsonDataWriter {

	/**
	 * Narrows the return type so callers get reference data without a cast.
	 */
	@Override
	ReferenceData getData();
}
