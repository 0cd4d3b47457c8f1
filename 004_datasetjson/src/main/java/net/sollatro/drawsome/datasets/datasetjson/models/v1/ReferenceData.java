package net.sollatro.drawsome.datasets.datasetjson.models.v1;

/**
 * Reference data object model.
 */
public final class ReferenceData extends DatasetJsonData {

  // currently inherits all functionality

}
