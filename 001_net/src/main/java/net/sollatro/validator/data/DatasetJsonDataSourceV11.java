/*
 * Reads a Dataset-JSON version 1.1 file, either as one JSON document or as newline-delimited
 * lines, and feeds its columns and rows into the AbstractDataSource base. The constructor records
 * the file size and opens one reader. parseVariables calls test to load the metadata, then checks
 * the column names and registers each column. parseRecords pulls rows in batches and turns each
 * row array into a record keyed by column name. close releases the reader, and replicate opens a
 * fresh instance on the same file and format.
 */
package net.sollatro.validator.data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.jackson.v1_1.JacksonDatasetJsonLineReader;
import net.sollatro.drawsome.datasets.datasetjson.jackson.v1_1.JacksonDatasetJsonReader;
import net.sollatro.drawsome.datasets.datasetjson.models.enums.DataType;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Column;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;
import net.sollatro.drawsome.datasets.datasetjson.v1_1.DatasetJsonReader;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.util.StringMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DatasetJson version 1.1 data source for tabular data.
 */
public final class DatasetJsonDataSourceV11 extends AbstractDataSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatasetJsonDataSourceV11.class);

    /**
     * One reader serves every method here: it supplies the document metadata after readMetadata
     * and the rows through read and getCurrent.
     */
    private final DatasetJsonReader reader;
    /**
     * Kept so that replicate can open a copy with the same kind of reader.
     */
    private final boolean isNewlineDelimited;

    /**
     * Creates a DatasetJson data source using the provided {@link SourceOptions}.
     *
     * @param options
     *            the configured source options
     * @param factory
     *            a data entry factory instance for generating values
     * @param isNewlineDelimited
     *            indicates if the format is JSON Lines, a newline delimited listing of objects.
     *
     *
     * @throws InvalidDataException
     *            thrown if an error occurs while initializing
     */
    public DatasetJsonDataSourceV11(SourceOptions options, DataEntryFactory factory, boolean isNewlineDelimited) throws InvalidDataException {
        // The base class is given UTF-8 as the encoding for this source.
        super(options, factory, StandardCharsets.UTF_8);
        try {
            // detect and use the appropriate reader
            //
            final Path source = Paths.get(options.getSource());
            // The size is read before the reader is opened, so a missing or unreadable file fails
            // here with an IOException, which is reported as CannotParseSource.
            final long bytesTotal = Files.size(source);
            this.entity.setProperty(SourceDetails.Property.FileSize, bytesTotal);
            this.reader = isNewlineDelimited
                ? JacksonDatasetJsonLineReader.newInstance(source)
                : JacksonDatasetJsonReader.newInstance(source);
            this.isNewlineDelimited = isNewlineDelimited;
        } catch (DatasetJsonException | IOException exception) {
            // Both failure types map to the same CannotParseSource code and fixed message.
            throw new InvalidDataException(
                InvalidDataException.Codes.CannotParseSource, "Failed to open the Dataset-JSON file.");
        }
    }

    @Override
    protected void parseVariables() throws InvalidDataException {
        // test() loads the metadata. When it fails, the checks below raise the error rather than
        // returning with no variables.
        test();

        // The document may be null when test returned false before the metadata was read, and that
        // case becomes an error here.
        Document document = this.reader.getDocument();
        if (document == null) {
            String message = "Failed to read the Dataset-JSON metadata.";
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource, message);
        }

        // Document label
        setDatasetLabel(document);

        // Tracks the names seen so far, so a repeat is caught on its second occurrence; comparison
        // is case-sensitive, so AGE and age both pass.
        Set<String> variableNames = new HashSet<>();

        for (Column column : document.getColumns()) {
            final String columnName = column.getName();

            // Check for bad column names
            //
            if (StringUtils.isBlank(columnName)) {
                String message = "The Dataset-JSON contained a blank column name.";
                throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource, message);
            } else if (!variableNames.add(columnName)) {
                // add returns false when the name is already in the set; for example, columns A,
                // B, A fail at the third column with DuplicateVariable.
                String message = "The Dataset-JSON contained a duplicate column name.";
                throw new InvalidDataException(InvalidDataException.Codes.DuplicateVariable, message);
            }

            // The display format is passed in both of the last two positions, and the type is
            // reduced to Num or Char by getTypeName.
            this.metadata.add(
                columnName,
                getTypeName(column.getDataType()),
                column.getLength(),
                column.getLabel(),
                column.getDisplayFormat(),
                column.getDisplayFormat());
        }

        // Reached with an empty set only when the column list is empty, since every loop pass
        // either adds a name or throws.
        if (variableNames.isEmpty()) {
            String message = "The Dataset-JSON did not have any columns.";
            throw new InvalidDataException(InvalidDataException.Codes.NoVariables, message);
        }
    }

    /**
     * The same label is stored under both Label and DatasetLabel; a null label is stored as is.
     */
    private void setDatasetLabel(Document document) {
        final String label = document.getLabel();

        // metadata level, as well as source details ...
        //
        this.entity.setProperty(SourceDetails.Property.Label, label);
        this.entity.setProperty(SourceDetails.Property.DatasetLabel, label);
    }

    private static String getTypeName(String type) {
        // A type string that the enum does not recognise falls back to Char rather than failing.
        final DataType dataType = DataType.parseIgnoreCase(type);
        if (dataType == null) {
            return "Char";
        }

        // Only these four numeric kinds map to Num; every other recognised type maps to Char.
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
        try {
            // Capacity matches the requested batch, but fewer records come back when the file ends
            // first.
            List<DataRecord> records = new ArrayList<>(recordCount);

            for (int iRecord = 0; iRecord < recordCount; iRecord++) {
                // no more records to read, so mark the source complete
                if (!this.reader.read()) {
                    super.markComplete();
                    return records;
                }

                // copy data
                //
                Object[] data = this.reader.getCurrent();
                DataRecord record = parseRecord(data);

                records.add(record);
                // Called once for each record added to the batch.
                super.next();
            }

            return records;
        } catch (DatasetJsonException exception) {
            // A read failure in the middle of the stream becomes CannotParseSource without a
            // message.
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource);
        }
    }

    /**
     * Pairs values with columns by position, so data[i] belongs to columns.get(i). The row must
     * hold at least as many elements as there are columns, and any extra trailing elements are
     * ignored.
     */
    private DataRecord parseRecord(Object[] data) {
        final StringMap.Builder<DataEntry> values = StringMap.builder();

        final Document document = this.reader.getDocument();
        assert document != null;

        List<Column> columns = document.getColumns();
        final int length = columns.size();

        for (int iVar = 0; iVar < length; iVar++) {
            final Column column = columns.get(iVar);
            final Object value = data[iVar];
            // The factory turns each raw JSON value into a DataEntry, stored under its column
            // name.
            final DataEntry entry = this.factory.create(value);
            values.put(column.getName(), entry);
        }

        return super.newRecord(values.build());
    }

    @Override
    public void close() {
        try {
            // Close failures are logged and not rethrown, so close never throws a
            // DatasetJsonException.
            this.reader.close();
        } catch (DatasetJsonException exception) {
            LOGGER.error("Unexpected IOException", exception);
        }
    }

    @Override
    public DataSource replicate() throws InvalidDataException {
        // The copy opens its own reader on the same file, so reading from it does not move this
        // instance's position.
        return new DatasetJsonDataSourceV11(this.options, this.factory, this.isNewlineDelimited);
    }

    /**
     * Returns true only when the metadata loads, there is at least one column, no name is blank
     * and no name repeats; any exception yields false instead of propagating.
     */
    @Override
    public boolean test() {
        try {
            LOGGER.debug("Testing to see if we can extract the schema from the DatasetJson file");
            if (!this.reader.readMetadata()) {
                return false;
            }

            Document document = this.reader.getDocument();
            assert document != null;

            final int columnCount = document.getColumns().size();
            if (columnCount == 0) {
                return false;
            }

            // Blank means null, empty or whitespace only, as StringUtils.isBlank defines it.
            final boolean anyMissingName = document.getColumns()
                .stream()
                .anyMatch(c -> StringUtils.isBlank(c.getName()));

            if (anyMissingName) {
                return false;
            }

            // must have distinct names
            //
            final Set<String> uniqueNames = document.getColumns().stream()
                .map(Column::getName)
                .collect(Collectors.toSet());

            // A set smaller than the column count means at least one name repeats; for example, A,
            // B, A gives 2 against 3.
            return uniqueNames.size() == columnCount;
        } catch (Exception exception) {
            return false;
        }
    }
}
