package net.sollatro.drawsome.datasets.datasetjson.v1;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.models.enums.DataType;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.MetadataVersion;

/**
 * Represents a class for extracting metadata about an item group from its values.
 */
public final class ItemGroupMetadataExtractor {
    @Nullable
    private final ItemGroup itemGroup;
    @Nullable
    private final String datasetName;

    @Nonnull
    private final List<ItemMetadataExtractor> itemExtractors;

    private long recordCount;

    /**
     * Initializes a new instance of the {@link ItemGroupMetadataExtractor} class.
     *
     * @param metadataVersion
     *      The nullable metadata version from which to resolve item metadata.
     * @param itemGroup
     *      The nullable item group from which to resolve individual item metadata.
     * @param datasetName
     *      The dataset's name, which is used as a backup if {@code itemGroup} is {@code null}.
     * @param variableNames
     *      The variable names within the dataset.
     * @param isParsingEnabled
     *      A value indicating whether parsing is enabled.
     */
    public ItemGroupMetadataExtractor(
            @Nullable final MetadataVersion metadataVersion,
            @Nullable final ItemGroup itemGroup,
            @Nonnull final String datasetName,
            @Nonnull final Collection<String> variableNames,
            final boolean isParsingEnabled) {
        this.itemGroup = itemGroup;
        // When an item group is given, its name replaces the passed dataset name, and generated
        // item OIDs are built from it too.
        this.datasetName = itemGroup == null ? datasetName : itemGroup.getName();

        // There is one extractor per variable name, in collection order. accept() matches values
        // to extractors by position, so this order must match the column order of each row.
        this.itemExtractors = variableNames
                .stream()
                .map(n -> createItemExtractor(metadataVersion, itemGroup, this.datasetName, n, isParsingEnabled))
                .collect(Collectors.toList());
    }

    private static ItemMetadataExtractor createItemExtractor(
            @Nullable final MetadataVersion version,
            @Nullable final ItemGroup itemGroup,
            @Nullable final String datasetName,
            @Nonnull final String variableName,
            final boolean isParsingEnabled) {
        // Without both a metadata version and an item group, no define metadata applies, and the
        // type and length come only from the observed values.
        if (version == null || itemGroup == null) {
            return new ItemMetadataExtractor(null, null, datasetName, variableName, isParsingEnabled);
        }

        // The first reference whose resolved item name equals the variable name exactly
        // (case-sensitive) wins. Any later duplicates are ignored.
        final ItemReference itemReference = itemGroup
                .getItemReferences()
                .stream()
                .filter(r -> isItemReferenceFor(version, r, variableName))
                .findFirst()
                .orElse(null);

        // A variable with no matching reference is handled the same as having no metadata at all.
        if (itemReference == null) {
            return new ItemMetadataExtractor(null, null, datasetName, variableName, isParsingEnabled);
        }

        final Item item = version.getItem(itemReference);

        return new ItemMetadataExtractor(
                itemReference,
                item,
                datasetName,
                variableName,
                isParsingEnabled);
    }

    private static boolean isItemReferenceFor(
            @Nonnull final MetadataVersion version,
            @Nonnull final ItemReference reference,
            @Nonnull final String name) {
        // References that do not resolve to an item never match.
        final Item item = version.getItem(reference);
        return item != null && Objects.equals(item.getName(), name);
    }

    /**
     * Processes the next row of values within the item group.
     *
     * @param values
     *      The values.
     */
    public void accept(@Nonnull final Object[] values) {
        // A row longer than the variable list throws from List.get. A shorter row leaves the
        // trailing extractors without a value for that row.
        for (int index = 0; index != values.length; ++index) {
            final Object value = values[index];
            final ItemMetadataExtractor extractor = this.itemExtractors.get(index);
            extractor.accept(value);
        }

        // Counts every accepted row, including an empty array.
        ++this.recordCount;
    }

    /**
     * Creates a new {@link net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup} from the data read.
     *
     * @return A new {@link net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup}.
     */
    @Nonnull
    public net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup getItemGroup() {
        final net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup result = new net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup();
        result.setName(this.datasetName);
        // The label is null when there is no item group.
        result.setLabel(this.itemGroup == null ? null : LocalizedTextElement.toString(this.itemGroup.getDescription()));
        result.setRecordCount(this.recordCount);
        // The record identifier item always comes first, so the result holds one more item than
        // there are variables.
        result.addItem(createSequenceNumberItem());

        for (final ItemMetadataExtractor extractor : this.itemExtractors) {
            result.addItem(extractor.getItem());
        }

        return result;
    }

    @Nonnull
    private net.sollatro.drawsome.datasets.datasetjson.models.v1.Item createSequenceNumberItem() {
        final net.sollatro.drawsome.datasets.datasetjson.models.v1.Item item = new net.sollatro.drawsome.datasets.datasetjson.models.v1.Item();
        item.setOid("ITEMGROUPDATASEQ");
        item.setName("ITEMGROUPDATASEQ");
        item.setLabel("Record identifier");
        item.setType(DataType.INTEGER.getLiteral());
        return item;
    }
}
