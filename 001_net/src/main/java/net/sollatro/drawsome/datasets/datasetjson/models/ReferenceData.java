package net.sollatro.drawsome.datasets.datasetjson.models;

/**
 * Represents the data from the referenceData object in the Dataset JSON
 * structure. This class has no members of its own; all inherited members
 * available.
 * 
 *
 */
public final class ReferenceData extends DatasetJsonData {

}
