/*
 * Writes a Dataset-JSON document to a stream through a Jackson generator, in three phases that
 * must come in order. writeMetadata() emits the top-level fields, the source system and the
 * columns, and leaves the rows array open. write() appends one record per call, and complete()
 * closes the rows array and the top-level object. Three fields tie the phases together:
 * metadataWritten gates records and completion, itemCount fixes the record width from the column
 * list, and complete blocks any write after the document is closed. close() finishes the document
 * itself when metadata was written but complete() was not called.
 */
package net.sollatro.drawsome.datasets.datasetjson.jackson.v1_1;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.data.ValueConverter;
import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Column;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.SourceSystem;
import net.sollatro.drawsome.datasets.datasetjson.v1_1.DatasetJsonWriter;
import net.sollatro.drawsome.utils.TransferableOwnership;

/**
 * An implementation of {@link DatasetJsonWriter} using the Jackson generator.
 * 
 */
public final class JacksonDatasetJsonWriter implements DatasetJsonWriter
{
    @Nonnull
    private final JsonGenerator generator;
    /**
     * One formatter per writer, reused for every record.
     */
    @Nonnull
    private final NumberFormat numberFormatter =
        ValueConverter.createNumberFormatter();
    /**
     * Set only after the whole header, including the opening of the rows array, has been written.
     */
    private boolean metadataWritten;
    /**
     * Record width taken from the column list. The -1 is never compared, because write() checks
     * metadataWritten first.
     */
    private int itemCount = -1;
    /**
     * Set once the closing tokens are written, after which verifyNotComplete() rejects any further
     * output.
     */
    private boolean complete;
    
    private JacksonDatasetJsonWriter(@Nonnull JsonGenerator generator)
    {
        this.generator = generator;
    }
    
    /**
     * Creates a new {@link JacksonDatasetJsonWriter} writing to the file at the
     * specified path.
     * 
     * @param path
     *            The path to the file to be written.
     * @return The created {@link JacksonDatasetJsonWriter}.
     * @throws NullPointerException
     *             If the specified path is null.
     * @throws DatasetJsonException
     *             If an I/O exception occurs while creating the file.
     */
    @Nonnull
    public static JacksonDatasetJsonWriter newInstance(@Nonnull Path path)
        throws DatasetJsonException
    {
        // Checked before the file is created, so a null path fails with NullPointerException
        // instead of being wrapped below.
        Objects.requireNonNull(path);
        try (
            var outputStream =
                new TransferableOwnership<>(Files.newOutputStream(path))
        )
        {
            // transfer() runs only after the writer exists, so a failure while building it leaves
            // the stream to be closed by the try block.
            var writer = newInstance(outputStream.get());
            outputStream.transfer();
            return writer;
        }
        catch (DatasetJsonException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new DatasetJsonException(
                "Failed to create the Dataset-JSON writer.",
                ex
            );
        }
    }
    
    /**
     * Creates a new {@link JacksonDatasetJsonWriter} writing to the specified
     * output stream.
     * 
     * <p>Closing the returned {@link JacksonDatasetJsonWriter} instance will
     * also close the provided {@link OutputStream}.
     * 
     * @param outputStream
     *            The output stream to be written.
     * @return The created {@link JacksonDatasetJsonWriter}.
     * @throws NullPointerException
     *             If the specified output stream is null.
     * @throws DatasetJsonException
     *             If an I/O exception occurs while writing to the output
     *             stream.
     */
    @Nonnull
    public static JacksonDatasetJsonWriter newInstance(
        @Nonnull OutputStream outputStream
    )
        throws DatasetJsonException
    {
        Objects.requireNonNull(outputStream);
        try
        {
            var generator = JacksonHelpers.createJsonGenerator(outputStream);
            return new JacksonDatasetJsonWriter(generator);
        }
        catch (IOException ex)
        {
            throw new DatasetJsonException(
                "Failed to create the Dataset-JSON writer.",
                ex
            );
        }
    }
    
    @Override
    public void writeMetadata(@Nonnull Document document)
        throws DatasetJsonException
    {
        Objects.requireNonNull(document);
        verifyNotComplete();
        // The rows array is already open, so a second header would land inside it. The call is
        // refused.
        if (metadataWritten)
        {
            throw new DatasetJsonException(
                "An attempt was made to write the Dataset-JSON "
                    + "metadata twice."
            );
        }
        
        try
        {
            // Fields go out in this fixed order whatever the Document holds. Columns come before
            // rows, which the reader in this package requires.
            generator.writeStartObject();
            writeStringField(
                "datasetJSONCreationDateTime",
                document.getCreationDateTime()
            );
            writeStringField(
                "datasetJSONVersion",
                document.getDatasetJsonVersion()
            );
            writeStringField("fileOID", document.getFileOid());
            writeStringField(
                "dbLastModifiedDateTime",
                document.getLastModifiedDateTime()
            );
            writeStringField("originator", document.getOriginator());
            writeSourceSystem(document.getSourceSystem());
            writeStringField("studyOID", document.getStudyOid());
            writeStringField(
                "metaDataVersionOID",
                document.getMetadataVersionOid()
            );
            writeStringField("metaDataRef", document.getMetadataReference());
            writeStringField("itemGroupOID", document.getItemGroupOid());
            // The record count is copied from the Document, not counted from write() calls, and
            // nothing here checks that the two agree.
            writeLongField("records", document.getRecordCount());
            writeStringField("name", document.getName());
            writeStringField("label", document.getLabel());
            writeColumns(document.getColumns());
            // The rows array is left open for write(), and complete() closes it.
            generator.writeArrayFieldStart("rows");
            
            // Both are set only after every header write has succeeded. An IOException above
            // leaves records and completion refused.
            itemCount = document.getColumns().size();
            metadataWritten = true;
        }
        catch (IOException ex)
        {
            throw new DatasetJsonException(
                "Failed to write the Dataset-JSON metadata.",
                ex
            );
        }
    }
    
    private void writeSourceSystem(SourceSystem sourceSystem)
        throws IOException
    {
        // A missing source system leaves the field out entirely.
        if (sourceSystem == null)
            return;
        generator.writeObjectFieldStart("sourceSystem");
        writeStringField("name", sourceSystem.getName());
        writeStringField("version", sourceSystem.getVersion());
        generator.writeEndObject();
    }
    
    private void writeColumns(Collection<Column> columns)
        throws IOException
    {
        generator.writeArrayFieldStart("columns");
        for (var column : columns)
            writeColumn(column);
        generator.writeEndArray();
    }
    
    private void writeColumn(Column column)
        throws IOException
    {
        generator.writeStartObject();
        writeStringField("itemOID", column.getItemOid());
        writeStringField("name", column.getName());
        writeStringField("label", column.getLabel());
        writeStringField("dataType", column.getDataType());
        writeStringField("targetDataType", column.getTargetDataType());
        // length and keySequence go through the integer helper, and the other column attributes
        // through the string helper.
        writeIntegerField("length", column.getLength());
        writeStringField("displayFormat", column.getDisplayFormat());
        writeIntegerField("keySequence", column.getKeySequence());
        generator.writeEndObject();
    }
    
    private void writeStringField(String fieldName, String value)
        throws IOException
    {
        JacksonHelpers.writeStringField(generator, fieldName, value);
    }
    
    private void writeLongField(String fieldName, Long value)
        throws IOException
    {
        JacksonHelpers.writeLongField(generator, fieldName, value);
    }
    
    private void writeIntegerField(String fieldName, Integer value)
        throws IOException
    {
        JacksonHelpers.writeIntegerField(generator, fieldName, value);
    }
    
    @Override
    public void write(@Nonnull Object[] values)
        throws DatasetJsonException
    {
        Objects.requireNonNull(values);
        verifyNotComplete();
        if (!metadataWritten)
        {
            throw new DatasetJsonException(
                "The Dataset-JSON metadata must be written prior to the first "
                    + "record."
            );
        }
        // Each record must match the column count exactly. With three columns, a two-value array
        // is rejected before anything is written.
        if (values.length != itemCount)
        {
            throw new DatasetJsonException(
                "The wrong number of record values were provided."
            );
        }
        
        try
        {
            // The writer's single formatter is passed to the helper with each record.
            JacksonHelpers.writeValues(generator, numberFormatter, values);
        }
        catch (IOException ex)
        {
            throw new DatasetJsonException(
                "Failed to write the Dataset-JSON record.",
                ex
            );
        }
    }
    
    @Override
    public void complete()
        throws DatasetJsonException
    {
        verifyNotComplete();
        // Without metadata there is no open object or rows array to close.
        if (!metadataWritten)
        {
            var message =
                "The Dataset-JSON metadata must be written before marking the "
                    + "dataset complete.";
            throw new DatasetJsonException(message);
        }
        
        try
        {
            // Closes the rows array opened in writeMetadata(), then the top-level object.
            generator.writeEndArray();
            generator.writeEndObject();
            complete = true;
        }
        catch (IOException ex)
        {
            throw new DatasetJsonException(
                "Failed to mark the Dataset-JSON complete.",
                ex
            );
        }
    }
    
    private void verifyNotComplete()
    {
        if (complete)
        {
            throw new DatasetJsonException(
                "Attempting to write to the Dataset-JSON file after marking it "
                    + "complete."
            );
        }
    }
    
    @Override
    public void close()
        throws DatasetJsonException
    {
        // Finishes the document on close if the header was started. Without metadata nothing more
        // is written, and only the generator is closed.
        if (!complete && metadataWritten)
            complete();
        
        try
        {
            generator.close();
        }
        catch (IOException ex)
        {
            throw new DatasetJsonException(
                "Failed to close the Dataset-JSON writer.",
                ex
            );
        }
    }
}
