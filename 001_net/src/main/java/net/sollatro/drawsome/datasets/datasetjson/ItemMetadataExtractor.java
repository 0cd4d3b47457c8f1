/*
 * Collects the Dataset-JSON metadata of one variable. accept() passes each value to a type
 * extractor and a length extractor, and getItem() merges what they observed with the optional ODM
 * item and item reference.
 */
package net.sollatro.drawsome.datasets.datasetjson;

import net.sollatro.drawsome.datasets.datasetjson.models.enums.DataType;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;

final class ItemMetadataExtractor {

    private final ItemReference itemReference;
    private final Item item;
    private final String datasetName;
    private final String variableName;
    private final DataTypeExtractor dataTypeExtractor;
    private final LengthExtractor lengthExtractor;

    public ItemMetadataExtractor(ItemReference itemReference,
            Item item,
            String datasetName,
            String variableName,
            boolean isParsingEnabled) {
        this.itemReference = itemReference;
        this.item = item;
        this.datasetName = datasetName;
        this.variableName = variableName;
        this.dataTypeExtractor = new DataTypeExtractor(isParsingEnabled);
        this.lengthExtractor = new LengthExtractor();
    }

    public void accept(Object value) {
        dataTypeExtractor.accept(value);
        lengthExtractor.accept(value);
    }

    public net.sollatro.drawsome.datasets.datasetjson.models.Item getItem() {

        net.sollatro.drawsome.datasets.datasetjson.models.Item result =
                new net.sollatro.drawsome.datasets.datasetjson.models.Item();

        // Without an ODM item, the OID is built from the dataset and variable names, e.g. dataset
        // DM and variable AGE give IT.DM.AGE.
        result.setOid(item == null ? generateOid() : item.getOid());
        result.setName(variableName);
        result.setLabel(item == null ? null : LocalizedTextElement.toString(item.getDescription()));

        DataType dataType = dataTypeExtractor.getDataType();
        // When the type extractor reports no type, the variable is written as a string.
        DataType actualDataType = dataType == null ? DataType.STRING : dataType;

        result.setType(actualDataType.getLiteral());
        result.setLength(determineLength(actualDataType));
        result.setDisplayFormat(item == null ? null : item.getDisplayFormat());
        // The key sequence comes only from the ODM item reference; without one it stays null.
        result.setKeySequence(itemReference == null ? null : itemReference.getKeySequence());


        return result;
    }

    private String generateOid() {
        return "IT." + datasetName + "." + variableName;
    }

    /**
     * Length is set only for strings, and a length declared on the ODM item takes precedence over
     * the length observed from the values.
     */
    private Integer determineLength(DataType dataType) {
        if (dataType != DataType.STRING) {
            return null;
        } else if (item == null || item.getLength() == null) {
            return lengthExtractor.getLength();
        } else {
            return item.getLength();
        }
    }
}
