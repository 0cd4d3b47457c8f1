/*
 * Reads a Dataset-JSON stream laid out as a sequence of JSON values, where the first value is the
 * metadata document and each later value is one record array. A Jackson iterator yields the values
 * one at a time: the first is turned into a Document, which fixes the column count and optional
 * per-column conversions, and later values become fixed-width rows. Calling read without
 * readMetadata is allowed, because read parses the metadata itself first. A parse or conversion
 * failure sets a corrupt flag, after which every readMetadata or read call throws.
 */
package net.sollatro.drawsome.datasets.datasetjson.jackson.v1_1;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;
import net.sollatro.drawsome.datasets.datasetjson.v1_1.DatasetJsonReader;
import net.sollatro.drawsome.utils.TransferableOwnership;

public final class JacksonDatasetJsonLineReader implements DatasetJsonReader {

    @Nonnull
    private final JsonMapper mapper;

    @Nonnull
    private final MappingIterator<JsonNode> iterator;

    private final boolean targetConversionEnabled;

    @Nullable
    private Document document;

    /**
     * Null when target conversion is disabled or the metadata has not been parsed yet.
     */
    @Nullable
    private List<UnaryOperator<Object>> targetConversions;

    /**
     * Stays -1 until the metadata is parsed; rows are only read after that point.
     */
    private int columnCount = -1;

    @Nullable
    private Object[] current;

    /**
     * Sticky: once set, readMetadata and read refuse to continue rather than resume from an
     * unknown position in the stream.
     */
    private boolean corrupt;

    /**
     * Counts the records returned so far, so it is 0 before the first successful read and 1 after
     * it.
     */
    private long recordNumber;


    private JacksonDatasetJsonLineReader(
            @Nonnull final JsonMapper mapper,
            @Nonnull final MappingIterator<JsonNode> iterator,
            @Nonnull final DatasetJsonReaderOptions options) {
        this.mapper = mapper;
        this.iterator = iterator;

        targetConversionEnabled = options.isTargetConversionEnabled();
    }


    @Nonnull
    public static JacksonDatasetJsonLineReader newInstance(@Nonnull final Path path)
            throws DatasetJsonException {
        return newInstance(path, null);
    }

    @Nonnull
    public static JacksonDatasetJsonLineReader newInstance(
            @Nonnull final Path path,
            @Nullable final DatasetJsonReaderOptions options)
            throws DatasetJsonException {
        Objects.requireNonNull(path);

        // The stream is opened here, and transfer is reached only after the reader has been built,
        // so any failure in between skips it.
        try (final var owned = new TransferableOwnership<>(Files.newInputStream(path))) {
            final var reader = newInstance(owned.get(), options);
            owned.transfer();
            return reader;
        } catch (final DatasetJsonException exception) {
            throw exception;
        } catch (final Exception exception) {
            throw new DatasetJsonException("Failed to open the Dataset-JSON document.", exception);
        }
    }

    @Nonnull
    public static JacksonDatasetJsonLineReader newInstance(@Nonnull final InputStream inputStream)
            throws DatasetJsonException {
        return newInstance(inputStream, null);
    }

    @Nonnull
    public static JacksonDatasetJsonLineReader newInstance(
            @Nonnull final InputStream inputStream, @Nullable final DatasetJsonReaderOptions options)
            throws DatasetJsonException {
        Objects.requireNonNull(inputStream);

        // A null options argument means the builder defaults, which leave target conversion off.
        final var actualOptions = Optional.ofNullable(options)
                .orElseGet(() -> DatasetJsonReaderOptions.builder().build());

        try {
            final var mapper = new JsonMapper();
            final var iterator = mapper
                    .readerFor(JsonNode.class).<JsonNode>readValues(inputStream);
            return new JacksonDatasetJsonLineReader(mapper, iterator, actualOptions);
        } catch (final IOException exception) {
            throw new DatasetJsonException("Failed to open the Dataset-JSON document.", exception);
        }
    }


    @Nullable
    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public boolean readMetadata() throws DatasetJsonException {
        if (corrupt) {
            throw JacksonHelpers.createCorruptionDetectedException();
        }

        return parseMetadata();
    }

    private boolean parseMetadata() throws DatasetJsonException {
        // Makes metadata parsing run only once, so read can call this before every record without
        // consuming a record as metadata.
        if (document != null) {
            return true;
        }

        try {
            if (!iterator.hasNextValue()) {
                return false;
            }

            final var metadata = iterator.next();
            // The first JSON value in the stream is always treated as the metadata object.
            document = mapper.convertValue(metadata, Document.class);

            // A JSON null as the first value leaves the document unset and reports no metadata.
            if (document == null) {
                return false;
            }

            columnCount = document.getColumns().size();
            targetConversions = targetConversionEnabled
                    ? JacksonHelpers.createTargetConverters(document) : null;

            return true;
        } catch (final DatasetJsonException exception) {
            corrupt = true;
            throw exception;
        } catch (final IOException exception) {
            corrupt = true;
            throw new DatasetJsonException("Failed to read the Dataset-JSON metadata.", exception);
        }
    }

    @Override
    public boolean read() throws DatasetJsonException {
        if (corrupt) {
            throw JacksonHelpers.createCorruptionDetectedException();
        }

        // Reads the metadata first if the caller has not, so the first value is never returned as
        // a record.
        if (!parseMetadata()) {
            return false;
        }


        try {
            if (!iterator.hasNextValue()) {
                // Clears the previous row so getCurrent returns null once the stream is exhausted.
                current = null;
                return false;
            }

            final var next = iterator.next();

            var workingCurrent = mapper
                    .convertValue(next, Object[].class);
            // Rows are forced to the metadata's width: with 3 columns, [1, 2] becomes [1, 2, null]
            // and [1, 2, 3, 4] becomes [1, 2, 3].
            if (workingCurrent.length != columnCount) {
                workingCurrent = Arrays.copyOf(workingCurrent, columnCount);
            }
            JacksonHelpers.applyConversions(workingCurrent, targetConversions);

            current = workingCurrent;
            ++recordNumber;

            return true;
        } catch (final IllegalArgumentException | DatasetJsonException exception) {
            corrupt = true;
            throw exception;
        } catch (final IOException exception) {
            throw new DatasetJsonException("Failed to read the next Dataset-JSON record.", exception);
        }
    }


    @Nullable
    @Override
    public Object[] getCurrent() {
        return current;
    }

    @Override
    public void close() throws DatasetJsonException {
        try {
            iterator.close();
        } catch (final IOException exception) {
            throw new DatasetJsonException("Failed to close the Dataset-JSON reader.");
        }
    }


    @Override
    public long getRecordNumber() {
        return recordNumber;
    }

}
