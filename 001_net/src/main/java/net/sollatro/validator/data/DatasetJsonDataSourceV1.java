/*
 * Reads a Dataset-JSON 1.0 file as a data source. test advances the streaming reader to the first
 * item group and checks its metadata, leaving itemGroupReader set. parseVariables runs test if
 * needed and turns the column definitions into variable metadata, and parseRecords then pulls rows
 * in batches, each keyed by column name. The ITEMGROUPDATASEQ column is dropped from both
 * variables and records.
 */
package net.sollatro.validator.data;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.jackson.v1.JacksonDatasetJsonReader;
import net.sollatro.drawsome.datasets.datasetjson.models.enums.DataType;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.Item;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup;
import net.sollatro.drawsome.datasets.datasetjson.v1.DatasetJsonReader;
import net.sollatro.drawsome.datasets.datasetjson.v1.ItemGroupReader;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.util.StringMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DatasetJsonDataSourceV1 extends AbstractDataSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatasetJsonDataSourceV1.class);

    /**
     * Streaming file reader, opened once and closed by close.
     */
    private final DatasetJsonReader reader;

    /**
     * Reader for the first item group, null until test runs; only that first group's columns and
     * rows are ever read.
     */
    private ItemGroupReader itemGroupReader;

    public DatasetJsonDataSourceV1(final SourceOptions options, final DataEntryFactory factory)
            throws InvalidDataException {
        // UTF-8 is the charset given to the base source.
        super(options, factory, StandardCharsets.UTF_8);
        try {
            final Path source = Paths.get(options.getSource());
            final long byteTotal = Files.size(source);
            this.entity.setProperty(SourceDetails.Property.FileSize, byteTotal);
            final InputStream inputStream = Files.newInputStream(source);
            this.reader = JacksonDatasetJsonReader.newInstance(inputStream);
        } catch (final DatasetJsonException | IOException exception) {
            // Both I/O and parser failures while opening surface as CannotParseSource.
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource, "Failed to open the Dataset-JSON file.");
        }
    }

    @Override
    protected void parseVariables() throws InvalidDataException {
        // test() positions itemGroupReader on the first item group and is run here only if that
        // has not happened yet. When the test fails, the checks below raise the error rather than
        // returning with no metadata.
        if (itemGroupReader == null) {
            test();
        }
        // Null-safe because test can fail before it sets the reader or before the metadata is
        // available.
        final ItemGroup itemGroup = itemGroupReader == null ? null : itemGroupReader.getItemGroup();
        if (itemGroup == null) {
            final String message = "Failed to read the Dataset-JSON metadata.";
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource, message);
        }
        // The group label fills both Label and DatasetLabel.
        this.setDatasetLabel(itemGroup);
        final Set<String> variableNames = new HashSet<>();
        for (final Item column : itemGroup.getItems()) {
            final String columnName = column.getName();
            if (StringUtils.isBlank(columnName)) {
                final String message = "The Dataset-JSON contained a blank column name.";
                throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource, message);
            }
            // Checked before the ITEMGROUPDATASEQ skip, so any repeated name fails; for example,
            // two USUBJID columns give DuplicateVariable.
            if (!variableNames.add(columnName)) {
                final String message = "The Dataset-JSON contained a duplicate column name.";
                throw new InvalidDataException(InvalidDataException.Codes.DuplicateVariable, message);
            }
            if ("ITEMGROUPDATASEQ".equals(columnName)) {
                continue;
            }
            // The display format fills both format arguments.
            this.metadata.add(columnName, getTypeName(column.getType()), column.getLength(), column.getLabel(), column.getDisplayFormat(), column.getDisplayFormat());
        }
        // Reached, for example, when ITEMGROUPDATASEQ is the only column.
        if (getVariables().isEmpty()) {
            final String message = "The Dataset-JSON did not have any columns.";
            throw new InvalidDataException(InvalidDataException.Codes.NoVariables, message);
        }
    }

    private void setDatasetLabel(final ItemGroup itemGroup) {
        final String label = itemGroup.getLabel();
        entity.setProperty(SourceDetails.Property.Label, label);
        entity.setProperty(SourceDetails.Property.DatasetLabel, label);
    }

    /**
     * Matching ignores case. FLOAT, DOUBLE, INTEGER and DECIMAL become Num; every other type, or
     * text that does not parse, becomes Char.
     */
    private static String getTypeName(final String type) {
        final DataType dataType = DataType.parseIgnoreCase(type);
        if (dataType == null) return "Char";
        switch (dataType) {
            case FLOAT: case DOUBLE: case INTEGER: case DECIMAL:
                return "Num";
            default:
                return "Char";
        }
    }

    @Override
    protected List<DataRecord> parseRecords(final int count) throws InvalidDataException {
        try {
            final List<DataRecord> records = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // A missing reader or exhausted rows end the batch early and mark the source
                // complete; asking for 100 records with 30 rows left returns those 30.
                if (itemGroupReader == null || !itemGroupReader.read()) {
                    super.markComplete();
                    return records;
                }
                final ItemGroup itemGroup = itemGroupReader.getItemGroup();
                assert itemGroup != null;
                final Object[] data = itemGroupReader.getCurrent();
                final DataRecord record = parseRecord(itemGroup, data);
                records.add(record);
                super.next();
            }
            return records;
        } catch (final DatasetJsonException exception) {
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource);
        }
    }

    /**
     * Data values are positional, so column i pairs with data[i], and skipping ITEMGROUPDATASEQ by
     * index keeps the rest aligned. Columns [ITEMGROUPDATASEQ, STUDYID, USUBJID] with row [1, S1,
     * 01] give STUDYID=S1 and USUBJID=01.
     */
    private DataRecord parseRecord(final ItemGroup itemGroup, final Object[] data) {
        final StringMap.Builder<DataEntry> values = StringMap.builder();
        final List<Item> columns = itemGroup.getItems();
        final int size = columns.size();
        for (int i = 0; i < size; i++) {
            final Item column = columns.get(i);
            if ("ITEMGROUPDATASEQ".equals(column.getName())) {
                continue;
            }
            final Object value = data[i];
            final DataEntry entry = factory.create(value);
            values.put(column.getName(), entry);
        }
        return super.newRecord(values.build());
    }

    @Override
    public void close() {
        try {
            this.reader.close();
        } catch (final DatasetJsonException exception) {
            LOGGER.error("Unexpected IOException", exception);
        }
    }

    @Override
    public DataSource replicate() throws InvalidDataException {
        // A fresh instance reopens the file, so it starts from the beginning and shares no reading
        // state.
        return new DatasetJsonDataSourceV1(this.options, this.factory);
    }

    /** Reads the metadata of the first {@link ItemGroup} to check that its columns are named and usable. */
    @Override
    public boolean test() {
        try {
            LOGGER.debug("Testing to see if we can extract the schema from the DatasetJson file");
            // A file with no item group fails the test.
            if (!reader.read()) return false;
            // Kept even if later checks fail, so parseVariables does not run test again.
            this.itemGroupReader = reader.getCurrent();
            assert itemGroupReader != null;
            if (!itemGroupReader.readMetadata()) return false;
            final ItemGroup itemGroup = itemGroupReader.getItemGroup();
            assert itemGroup != null;
            final boolean anyMissingName = itemGroup.getItems().stream().anyMatch(i -> StringUtils.isBlank(i.getName()));
            if (anyMissingName) return false;
            // At least one column besides ITEMGROUPDATASEQ is required.
            return itemGroup.getItems().stream().anyMatch(i -> !"ITEMGROUPDATASEQ".equals(i.getName()));
        } catch (final Exception exception) {
            return false;
        }
    }
}
