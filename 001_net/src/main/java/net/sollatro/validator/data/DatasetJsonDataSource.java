package net.sollatro.validator.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.data.models.Item;
import net.sollatro.validator.data.models.ItemGroup;
import net.sollatro.validator.data.models.enums.DataType;
import net.sollatro.validator.util.StringMap;
import net.sollatro.validator.util.Values;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a Dataset-JSON file and exposes only its first item group. The ITEMGROUPDATASEQ column is
 * left out of both the variables and the records.
 */
public final class DatasetJsonDataSource extends AbstractDataSource
{
    // Constants

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasetJsonDataSource.class);

    // Fields

    private final DatasetJsonReader reader;
    /**
     * Assigned by test() when it reaches the first table; stays null until then.
     */
    private ItemGroupReader itemGroupReader;

    // Constructors

    public DatasetJsonDataSource(SourceOptions options, DataEntryFactory factory) throws InvalidDataException {
        super(options, factory, StandardCharsets.ISO_8859_1);

        Path source = Paths.get(options.getSource());

        if (!Files.isRegularFile(source)) {
            LOGGER.debug("Failed to create source because {} does not exist", source);

            throw new InvalidDataException(
                InvalidDataException.Codes.MissingSource, "The source file is missing or is not a file");
        }

        try {
            long bytesTotal = Files.size(source);
            entity.setProperty(SourceDetails.Property.FileSize, bytesTotal);

            // This stream is not closed here; close() closes the reader built on it.
            InputStream inputStream = Files.newInputStream(source);
            reader = JacksonDatasetJsonReader.newInstance(inputStream);
        } catch (IOException exception) {
            // The constructor only declares InvalidDataException, so I/O failures from size or
            // open are rethrown unchecked.
            throw new UncheckedIOException(exception);
        }
    }

    // Overrides

    @Override
    protected void parseVariables() {
        // Runs test() lazily to load the first table's metadata. If that fails, no variables are
        // added.
        if (itemGroupReader == null && !test()) {
            return;
        }

        // Set the dataset label.
        setDatasetLabel();

        // Loop over all the variables.
        ItemGroup itemGroup = itemGroupReader.getItemGroup();
        // This skip must match the one in parseRecord so that variable names and record keys line
        // up.
        for (Item column : itemGroup.getItems()) {
            // Skip over the ITEMGROUPDATASEQ column.
            if ("ITEMGROUPDATASEQ".equals(column.getName()))
                continue;

            // Add the variable.
            metadata.add(
                column.getName(),
                getTypeName(column.getType()),
                column.getLength(),
                column.getLabel(),
                column.getDisplayFormat(),
                column.getDisplayFormat()
            );
        }
    }

    private void setDatasetLabel() {
        // Set the dataset label.
        ItemGroup itemGroup = itemGroupReader.getItemGroup();
        String label = itemGroup.getLabel();
        entity.setProperty(SourceDetails.Property.Label, label);
        entity.setProperty(SourceDetails.Property.DatasetLabel, label);
    }

    /**
     * Only the four numeric types map to "Num"; any other or unrecognised type falls back to
     * "Char".
     */
    private static String getTypeName(String type) {
        // Convert from:
        //   ["integer", "float", "double", "decimal", "string"]
        // To:
        //   ["Num", "Char"]

        DataType dataType = DataType.parseIgnoreCase(type);
        if (dataType == null)
            return "Char";

        switch (dataType) {
            case FLOAT:
            case DOUBLE:
            case INTEGER:
            case DECIMAL:
                return "Num";
            default:
                return "Char";
        }
    }

    @Override
    protected List<DataRecord> parseRecords(int recordCount) throws InvalidDataException {
        // Overriding this instead of parseRecord (singular) since we're eliding each row while reading.

        try {
            // Consume remaining bytes in the ItemGroup array up to the expected row count.
            List<DataRecord> records = new ArrayList<>(recordCount);
            // Reads at most recordCount rows. When the data runs out first, fewer are returned and
            // the source is marked complete.
            for (int recordIndex = 0; recordIndex < recordCount; recordIndex++) {
                // Finish if the stream is closed or there is no more data.
                if (itemGroupReader == null || !itemGroupReader.read()) {
                    super.markComplete();
                    return records;
                }

                // Parse the record.
                Object[] data = itemGroupReader.getCurrent();
                DataRecord record = parseRecord(data);
                records.add(record);
                // Advances the base class position once for each record delivered.
                super.next();
            }

            return records;
        } catch (DatasetJsonException exception) {
            // Any reader failure during row parsing is reported as CannotParseSource.
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource);
        }
    }

    private DataRecord parseRecord(Object[] data) {
        StringMap.Builder<DataEntry> values = StringMap.builder();

        ItemGroup itemGroup = itemGroupReader.getItemGroup();
        List<Item> columns = itemGroup.getItems();

        int length = columns.size();
        // Index over the full column list, including ITEMGROUPDATASEQ, so data[variableIndex]
        // stays aligned with the row array even though that column is skipped.
        for (int variableIndex = 0; variableIndex < length; variableIndex++) {
            Item column = columns.get(variableIndex);

            // Skip the ITEMGROUPDATASEQ column.
            if ("ITEMGROUPDATASEQ".equals(column.getName()))
                continue;

            // Get the value.
            Object value = data[variableIndex];
            DataEntry entry = prepareValue(value);

            // Add the value. Even if this is a duplicate, let the caller deal with it.
            values.put(column.getName(), entry);
        }

        // Assemble and return the data record.
        return super.newRecord(values.build());
    }

    /**
     * Numbers become rounded doubles. Everything else becomes a string entry, and a null value
     * gives a null string.
     */
    private DataEntry prepareValue(Object value) {
        if (value instanceof Number) {
            // Round to a given number of decimal places.
            Number numericValue = (Number)value;
            Double converted = convert(numericValue);
            return factory.create(converted);
        }

        // Otherwise, create a string entity.
        String converted = Objects.toString(value, null);
        return factory.create(converted);
    }

    private Double convert(Number numericValue) {
        // Convert from Number to Double.
        double value = numericValue.doubleValue();
        // NaN becomes null, a missing value. Other values are rounded to factory.getDecimalCount()
        // places, so a count of 2 keeps two decimals.
        return Double.isNaN(value) ? null : Double.valueOf(Values.round(value, factory.getDecimalCount()));
    }

    @Override
    public void close() {
        try {
            // Failures on close are logged rather than thrown.
            reader.close();
        } catch (DatasetJsonException exception) {
            LOGGER.error("Unexpected IOException", exception);
        }
    }

    /**
     * Opens a fresh reader over the same file and options, starting again from the beginning.
     */
    @Override
    public DataSource replicate() throws InvalidDataException {
        return new DatasetJsonDataSource(options, factory);
    }

    /**
     * Reads only the first table's metadata, and any exception counts as failure. Returns true
     * only if every column has a non-blank name and some column other than ITEMGROUPDATASEQ
     * exists. Each call calls reader.read() again, so a repeat call moves to the next table.
     */
    @Override
    public boolean test() {
        try {
            LOGGER.debug("Testing to see if we can extract the schema from the DatasetJson file");

            // Read the first table. We may mistakenly reject a file with multiple tables,
            // but we don't want to read the entire thing if we can't even process the first table.
            if (!reader.read())
                return false;

            itemGroupReader = reader.getCurrent();
            if (!itemGroupReader.readMetadata())
                return false;

            // Figure out if we can actually process the metadata.
            ItemGroup itemGroup = itemGroupReader.getItemGroup();
            boolean anyMissingName = itemGroup
                .getItems()
                .stream()
                .anyMatch(i -> StringUtils.isBlank(i.getName()));

            if (anyMissingName)
                return false;

            // Make sure there's something other than ITEMGROUPDATASEQ.
            return itemGroup
                .getItems()
                .stream()
                .anyMatch(i -> !"ITEMGROUPDATASEQ".equals(i.getName()));
        } catch (Exception exception) {
            // If we encounter an exception, this is probably an invalid file.
            return false;
        }
    }
}
