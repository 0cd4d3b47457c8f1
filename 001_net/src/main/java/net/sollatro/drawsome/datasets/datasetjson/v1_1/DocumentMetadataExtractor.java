package net.sollatro.drawsome.datasets.datasetjson.v1_1;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.MetadataVersion;

/**
 * Represents a class for extracting metadata about a Dataset-JSON document from values.
 */
public final class DocumentMetadataExtractor {
    @Nullable
    private final ItemGroup itemGroup;
    @Nullable
    private final String datasetName;

    @Nonnull
    private final List<ColumnMetadataExtractor> columnExtractors;

    private long recordCount;

    /**
     * Initializes a new instance of the {@link DocumentMetadataExtractor} class.
     *
     * @param metadataVersion
     *      The nullable metadata version from which to resolve column metadata.
     * @param itemGroup
     *      The nullable item group from which to resolve individual column metadata.
     * @param datasetName
     *      The dataset's name, which is used as a backup if {@code itemGroup} is {@code null}.
     * @param variableNames
     *      The variable names within the dataset.
     * @param isParsingEnabled
     *      A value indicating whether parsing is enabled.
     */
    public DocumentMetadataExtractor(
            @Nullable final MetadataVersion metadataVersion,
            @Nullable final ItemGroup itemGroup,
            @Nonnull final String datasetName,
            @Nonnull final Collection<String> variableNames,
            final boolean isParsingEnabled) {
        this.itemGroup = itemGroup;
        // A non-null item group's name overrides the given dataset name. That name then feeds the
        // document name and the generated column OIDs.
        this.datasetName = itemGroup == null ? datasetName : itemGroup.getName();

        // Extractors follow the variable-name order. Rows passed to accept() must list their
        // values in that same order, because matching is by index.
        this.columnExtractors = variableNames
                .stream()
                .map(n -> createColumnExtractor(metadataVersion, itemGroup, this.datasetName, n, isParsingEnabled))
                .collect(Collectors.toList());
    }

    private static ColumnMetadataExtractor createColumnExtractor(
            @Nullable final MetadataVersion version,
            @Nullable final ItemGroup itemGroup,
            @Nullable final String datasetName,
            @Nonnull final String variableName,
            final boolean isParsingEnabled) {
        // With no metadata version or no item group, every column relies purely on its values.
        if (version == null || itemGroup == null) {
            return new ColumnMetadataExtractor(null, null, datasetName, variableName, isParsingEnabled);
        }

        // Picks the first reference whose item name equals the variable name exactly. Duplicate
        // matches after it are ignored.
        final ItemReference itemReference = itemGroup
                .getItemReferences()
                .stream()
                .filter(r -> isItemReferenceFor(version, r, variableName))
                .findFirst()
                .orElse(null);

        // An unmatched variable gets no reference and no item, just like the no-metadata case.
        if (itemReference == null) {
            return new ColumnMetadataExtractor(null, null, datasetName, variableName, isParsingEnabled);
        }

        final Item item = version.getItem(itemReference);

        return new ColumnMetadataExtractor(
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
        // A reference that resolves to no item never matches.
        final Item item = version.getItem(reference);
        return item != null && Objects.equals(item.getName(), name);
    }

    /**
     * Processes the next row of values within the document.
     *
     * @param values
     *      The values.
     */
    public void accept(@Nonnull final Object[] values) {
        // Extra values beyond the column count cause List.get to throw. Missing trailing values
        // simply leave those columns unfed for this row.
        for (int index = 0; index != values.length; ++index) {
            final Object value = values[index];
            final ColumnMetadataExtractor extractor = this.columnExtractors.get(index);
            extractor.accept(value);
        }

        // The record count includes every call, even for empty rows.
        ++this.recordCount;
    }

    /**
     * Creates a new {@link Document} from the data read.
     *
     * @return A new {@link Document}.
     */
    @Nonnull
    public Document getDocument() {
        final Document result = new Document();
        result.setName(this.datasetName);
        result.setLabel(this.itemGroup == null ? null : LocalizedTextElement.toString(this.itemGroup.getDescription()));
        result.setRecordCount(this.recordCount);

        // Columns are added in the variable-name order given to the constructor.
        for (final ColumnMetadataExtractor extractor : this.columnExtractors) {
            result.addColumn(extractor.getColumn());
        }

        return result;
    }
}
