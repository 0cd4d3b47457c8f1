/*
 * Writes a Dataset-JSON stream as JSON values separated by newlines: one metadata document, then
 * one array per record. Calls must go in order: writeMetadata exactly once, then any number of
 * write calls with exactly as many values as the metadata has columns, then complete, which
 * flushes and forbids further writes. close finishes the stream, calling complete first when
 * metadata was written but complete was not, and then closes the underlying Jackson sequence
 * writer.
 */
package net.sollatro.drawsome.datasets.datasetjson.jackson.v1_1;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SequenceWriter;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;
import net.sollatro.drawsome.datasets.datasetjson.v1_1.DatasetJsonWriter;
import net.sollatro.drawsome.utils.TransferableOwnership;

public final class JacksonDatasetJsonLineWriter implements DatasetJsonWriter {

    @Nonnull
    private final JsonMapper mapper;

    @Nonnull
    private final SequenceWriter writer;

    /**
     * Set only after the metadata has been written without error, so a failed attempt can be
     * retried.
     */
    private boolean metadataWritten;

    /**
     * Holds -1 until the metadata is written; write rejects records before that anyway.
     */
    private int columnCount = -1;

    /**
     * Once true, writeMetadata, write and complete all throw.
     */
    private boolean complete;


    private JacksonDatasetJsonLineWriter(
            @Nonnull final JsonMapper mapper, @Nonnull final SequenceWriter writer) {
        this.mapper = mapper;
        this.writer = writer;
    }


    @Nonnull
    public static JacksonDatasetJsonLineWriter newInstance(@Nonnull final Path path)
            throws DatasetJsonException {
        Objects.requireNonNull(path);

        // transfer is reached only after the writer has been built on the new stream, so any
        // failure before it skips the call.
        try (final var owner = new TransferableOwnership<>(Files.newOutputStream(path))) {
            final var writer = newInstance(owner.get());
            owner.transfer();
            return writer;
        } catch (final DatasetJsonException exception) {
            throw exception;
        } catch (final Exception exception) {
            throw new DatasetJsonException("Failed to open the Dataset-JSON file.", exception);
        }
    }

    @Nonnull
    public static JacksonDatasetJsonLineWriter newInstance(
            @Nonnull final OutputStream outputStream)
            throws DatasetJsonException {
        Objects.requireNonNull(outputStream);

        try {
            final var mapper = new JsonMapper();
            // Writes BigDecimal values in plain notation, so a value of 1E+3 is written as 1000
            // rather than in exponent form.
            mapper.enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);

            final var writer = mapper
                    .writer()
                    .withRootValueSeparator("\n")
                    .writeValues(outputStream);

            return new JacksonDatasetJsonLineWriter(mapper, writer);
        } catch (final Exception exception) {
            throw new DatasetJsonException("Failed to open the Dataset-JSON file.", exception);
        }
    }


    @Override
    public void writeMetadata(@Nonnull final Document document) throws DatasetJsonException {
        Objects.requireNonNull(document);
        verifyNotComplete();

        if (metadataWritten) {
            throw new DatasetJsonException(
                    "An attempt was made to write the Dataset-JSON metadata twice.");
        }

        try {
            // The metadata is turned into a JSON tree with this same mapper before it is written.
            writer.write(document.asJson(mapper));

            metadataWritten = true;
            columnCount = document.getColumns().size();
        } catch (final IOException exception) {
            throw new DatasetJsonException("Failed to write the Dataset-JSON metadata.");
        }
    }

    @Override
    public void write(@Nonnull final Object[] values) throws DatasetJsonException {
        Objects.requireNonNull(values);
        verifyNotComplete();

        if (!metadataWritten) {
            throw new DatasetJsonException("The Dataset-JSON metadata must be written before any records.");
        }
        // The width check is strict, unlike the reader, which pads or truncates: with 3 columns, a
        // 2-value or a 4-value record is rejected.
        if (values.length != columnCount) {
            throw new DatasetJsonException("The wrong number of record values were provided.");
        }

        try {
            writer.write(values);
        } catch (final IOException exception) {
            throw new DatasetJsonException("Failed to write the Dataset-JSON record.", exception);
        }
    }

    @Override
    public void complete() throws DatasetJsonException {
        verifyNotComplete();

        if (!metadataWritten) {
            throw new DatasetJsonException(
                    "The Dataset-JSON metadata must be written before marking the dataset complete.");
        }

        try {
            // complete only flushes; the stream stays open until close.
            writer.flush();
            complete = true;
        } catch (final IOException exception) {
            throw new DatasetJsonException("Failed to mark the Dataset-JSON file complete.", exception);
        }
    }

    private void verifyNotComplete() throws DatasetJsonException {
        if (complete) {
            throw new DatasetJsonException(
                    "The Dataset-JSON file has already been marked complete.");
        }
    }

    @Override
    public void close() throws DatasetJsonException {
        // A writer that never wrote metadata is closed without completing, because complete would
        // reject it.
        if (!complete && metadataWritten) {
            complete();
        }

        try {
            writer.close();
        } catch (final IOException exception) {
            throw new DatasetJsonException("Failed to close the Dataset-JSON writer.", exception);
        }
    }

}
