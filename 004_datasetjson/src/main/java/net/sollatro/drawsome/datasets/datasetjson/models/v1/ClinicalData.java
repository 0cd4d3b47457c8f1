package net.sollatro.drawsome.datasets.datasetjson.models.v1;

/**
 * Clinical data object model.
 */
public final class ClinicalData extends DatasetJsonData {

  // currently inherits all functionality

}
