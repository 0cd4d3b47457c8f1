/*
 * Derives Dataset-JSON item group metadata from the records of a dataset, optionally enriched by
 * an ODM item group. The constructor creates one ItemMetadataExtractor per variable name, in
 * iteration order. accept() hands each record's value at position i to the i-th extractor and
 * counts the record. getItemGroup() reflects only the records accepted so far, since the record
 * count and each item's type and length come from the values seen.
 */
package net.sollatro.drawsome.datasets.datasetjson;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sollatro.drawsome.datasets.datasetjson.models.enums.DataType;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.MetadataVersion;

public final class ItemGroupMetadataExtractor {

    private final ItemGroup itemGroup;
    private final String datasetName;
    private final List<ItemMetadataExtractor> itemExtractors;

    private long recordCount;

    ItemGroupMetadataExtractor(MetadataVersion metadataVersion, ItemGroup itemGroup, String itemGroupName,
            Collection<String> variableNames, boolean isParsingEnabled) {
        this.itemGroup = itemGroup;
        // The ODM item group's name wins over itemGroupName when present, yet the item extractors
        // still receive itemGroupName, which they use for generated OIDs.
        this.datasetName = itemGroup == null ? itemGroupName : itemGroup.getName();
        this.itemExtractors = variableNames
                        .stream()
                        .map(n -> createItemExtractor(metadataVersion, itemGroup, itemGroupName, n, isParsingEnabled))
                        .collect(Collectors.toList());
    }

    private static ItemMetadataExtractor createItemExtractor(MetadataVersion version,
            ItemGroup itemGroup,
            String itemGroupName,
            String variableName,
            boolean isParsingEnabled) {

        // Without a metadata version or ODM item group, the variable gets no reference or item, so
        // its OID is generated and its label stays null.
        if (version == null || itemGroup == null) {
            return new ItemMetadataExtractor(null, null, itemGroupName, variableName, isParsingEnabled);
        } else {
            // Picks the first reference whose resolved item carries this variable name. Later
            // matches are ignored, and no match falls back to the metadata-free extractor.
            ItemReference itemReference =
                    itemGroup.getItemReferences()
                            .stream()
                            .filter(r -> isItemReferenceFor(version, r, variableName))
                            .findFirst()
                            .orElse(null);

            if (itemReference == null) {
                return new ItemMetadataExtractor(null, null, itemGroupName, variableName, isParsingEnabled);
            } else {
                Item item = version.getItem(itemReference);
                return new ItemMetadataExtractor(itemReference, item, itemGroupName, variableName, isParsingEnabled);
            }
        }
    }

    private static boolean isItemReferenceFor(MetadataVersion version, ItemReference reference, String name) {
        Item item = version.getItem(reference);
        // References that resolve to no item never match.
        return item != null && Objects.equals(item.getName(), name);
    }

    public void accept(Object[] values) {

        // A record longer than the variable list makes List.get throw. A shorter record leaves the
        // trailing extractors without a value, though it is still counted.
        for (int index = 0; index != values.length; index++) {
            Object value = values[index];
            ItemMetadataExtractor extractor = itemExtractors.get(index);
            extractor.accept(value);
        }

        recordCount++;
    }

    public net.sollatro.drawsome.datasets.datasetjson.models.ItemGroup getItemGroup() {

        net.sollatro.drawsome.datasets.datasetjson.models.ItemGroup result =
                new net.sollatro.drawsome.datasets.datasetjson.models.ItemGroup();

        result.setName(datasetName);
        result.setLabel(itemGroup == null ? null : LocalizedTextElement.toString(itemGroup.getDescription()));
        result.setRecordCount(recordCount);
        // The record identifier item comes first, followed by the variables in constructor order.
        // For example, variables [USUBJID, AGE] give ITEMGROUPDATASEQ, USUBJID, AGE.
        result.addItem(createSequenceNumberItem());

        for (ItemMetadataExtractor extractor : itemExtractors) {
            result.addItem(extractor.getItem());
        }

        return result;
    }

    private net.sollatro.drawsome.datasets.datasetjson.models.Item createSequenceNumberItem() {
        net.sollatro.drawsome.datasets.datasetjson.models.Item item =
                                    new net.sollatro.drawsome.datasets.datasetjson.models.Item();

        item.setOid("ITEMGROUPDATASEQ");
        item.setName("ITEMGROUPDATASEQ");
        item.setLabel("Record identifier");
        item.setType(DataType.INTEGER.getLiteral());
        return item;
    }
}
