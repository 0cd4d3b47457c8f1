package net.sollatro.drawsome.datasets.datasetjson.models;

/**
 * Represents the data from the clinicalData object in the Dataset JSON
 * structure. This class has no members of its own; all inherited members
 * available.
 * 
 *
 */
public final class ClinicalData extends DatasetJsonData {

}
