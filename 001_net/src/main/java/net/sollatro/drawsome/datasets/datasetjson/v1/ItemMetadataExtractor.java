package net.sollatro.drawsome.datasets.datasetjson.v1;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.DataTypeExtractor;
import net.sollatro.drawsome.datasets.datasetjson.DefineItemDataTypes;
import net.sollatro.drawsome.datasets.datasetjson.LengthExtractor;
import net.sollatro.drawsome.datasets.datasetjson.models.enums.DataType;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Represents a class for extracting metadata about an item from its values.
 */
public final class ItemMetadataExtractor {
    @Nullable
    private final ItemReference itemReference;
    @Nullable
    private final Item item;
    @Nullable
    private final String datasetName;
    @Nonnull
    private final String variableName;
    @Nonnull
    private final DataTypeExtractor dataTypeExtractor;
    @Nonnull
    private final LengthExtractor lengthExtractor;

    /**
     * Initializes a new instance of the {@link ItemMetadataExtractor} class.
     *
     * @param itemReference
     *      The nullable ItemReference metadata.
     * @param item
     *      The nullable Item metadata.
     * @param datasetName
     *      The name of the dataset.
     * @param variableName
     *      The name of the runtime variable/column.
     * @param isParsingEnabled
     *      A value indicating whether data type extraction will attempt to parse data.
     */
    public ItemMetadataExtractor(
            @Nullable final ItemReference itemReference,
            @Nullable final Item item,
            @Nullable final String datasetName,
            @Nonnull final String variableName,
            final boolean isParsingEnabled) {
        this.itemReference = itemReference;
        this.item = item;
        this.datasetName = datasetName;
        this.variableName = variableName;
        this.dataTypeExtractor = new DataTypeExtractor(isParsingEnabled);
        this.lengthExtractor = new LengthExtractor();
    }

    /**
     * Processes the next runtime value.
     *
     * @param value
     *      The runtime value.
     */
    public void accept(@Nullable final Object value) {
        // Both extractors see every value, nulls included, so the type and length reflect the same
        // set of rows.
        this.dataTypeExtractor.accept(value);
        this.lengthExtractor.accept(value);
    }

    /**
     * Creates a new {@link net.sollatro.drawsome.datasets.datasetjson.models.v1.Item} from the data read.
     *
     * @return A new {@link net.sollatro.drawsome.datasets.datasetjson.models.v1.Item}.
     */
    @Nonnull
    public net.sollatro.drawsome.datasets.datasetjson.models.v1.Item getItem() {
        final net.sollatro.drawsome.datasets.datasetjson.models.v1.Item result = new net.sollatro.drawsome.datasets.datasetjson.models.v1.Item();
        // The define OID is used when an item exists. Otherwise one is generated from the dataset
        // and variable names.
        result.setOid(this.item == null ? generateOid() : this.item.getOid());
        result.setName(this.variableName);
        result.setLabel(this.item == null ? null : LocalizedTextElement.toString(this.item.getDescription()));

        final DataType inferred = this.dataTypeExtractor.getDataType();
        final DataType defineType = DefineItemDataTypes.toDatasetJsonDataType(this.item);
        // The type inferred from the data and the type from the define item are reconciled here.
        // When there is no item, the define side is derived from null.
        final DataType actualDataType = DefineItemDataTypes.resolveColumnDataType(
                inferred,
                defineType,
                this.variableName);

        result.setType(actualDataType.getLiteral());

        result.setLength(determineLength(actualDataType));
        result.setDisplayFormat(this.item == null ? null : this.item.getDisplayFormat());
        // Key sequence comes only from the item reference, never from the item.
        result.setKeySequence(this.itemReference == null ? null : this.itemReference.getKeySequence());

        return result;
    }

    @Nonnull
    private String generateOid() {
        // Blank parts are dropped before joining with dots. For example, dataset "DM" and variable
        // "AGE" give "IT.DM.AGE", and a blank dataset name gives "IT.AGE".
        return Stream.of("IT", datasetName, variableName)
                .filter(n -> !StringSupport.isBlank(n))
                .collect(Collectors.joining("."));
    }

    @Nullable
    private Integer determineLength(@Nullable final DataType dataType) {
        // Length is reported only for string columns. Every other type gets null, even if values
        // were seen.
        if (dataType != DataType.STRING) {
            return null;
        }

        // A length declared on the define item takes precedence over the longest observed length.
        if (this.item != null && this.item.getLength() != null) {
            return this.item.getLength();
        }

        return this.lengthExtractor.getLength();
    }
}
