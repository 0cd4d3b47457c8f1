package net.sollatro.drawsome.datasets.datasetjson.v1_1;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.DataTypeExtractor;
import net.sollatro.drawsome.datasets.datasetjson.DefineItemDataTypes;
import net.sollatro.drawsome.datasets.datasetjson.LengthExtractor;
import net.sollatro.drawsome.datasets.datasetjson.models.enums.DataType;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Column;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Represents a class for extracting metadata about a column from its values.
 */
public final class ColumnMetadataExtractor {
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
     * Initializes a new instance of the {@link ColumnMetadataExtractor} class.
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
    public ColumnMetadataExtractor(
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
        // Every value, including null, goes to both extractors so that type and length are based
        // on the same rows.
        this.dataTypeExtractor.accept(value);
        this.lengthExtractor.accept(value);
    }

    /**
     * Creates a new {@link Column} from the data read.
     *
     * @return A new {@link Column}.
     */
    @Nonnull
    public Column getColumn() {
        final Column result = new Column();
        // Uses the define item's OID when available. Otherwise the OID is generated from the
        // dataset and variable names.
        result.setItemOid(this.item == null ? generateOid() : this.item.getOid());
        result.setName(this.variableName);
        result.setLabel(this.item == null ? null : LocalizedTextElement.toString(this.item.getDescription()));

        final DataType inferred = this.dataTypeExtractor.getDataType();
        final DataType defineType = DefineItemDataTypes.toDatasetJsonDataType(this.item);
        // Reconciles the type inferred from values with the type declared on the define item. Both
        // are evaluated even when the item is null.
        final DataType actualDataType = DefineItemDataTypes.resolveColumnDataType(
                inferred,
                defineType,
                this.variableName);

        result.setDataType(actualDataType.getLiteral());

        result.setLength(determineLength(actualDataType));
        result.setDisplayFormat(this.item == null ? null : this.item.getDisplayFormat());
        // Key sequence is taken only from the item reference.
        result.setKeySequence(this.itemReference == null ? null : this.itemReference.getKeySequence());

        return result;
    }

    @Nonnull
    private String generateOid() {
        // Joins the non-blank parts with dots. For example, "AE" and "AETERM" become
        // "IT.AE.AETERM", and a blank dataset name yields "IT.AETERM".
        return Stream.of("IT", datasetName, variableName)
                .filter(n -> !StringSupport.isBlank(n))
                .collect(Collectors.joining("."));
    }

    @Nullable
    private Integer determineLength(@Nullable final DataType dataType) {
        // Non-string types never carry a length.
        if (dataType != DataType.STRING) {
            return null;
        }

        // A declared item length wins over the length measured from the data.
        if (this.item != null && this.item.getLength() != null) {
            return this.item.getLength();
        }

        return this.lengthExtractor.getLength();
    }
}
