package net.sollatro.drawsome.datasets.datasetjson.jackson.v1;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ValueConverter;
import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ClinicalData;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.DatasetJsonData;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.Document;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.Item;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ReferenceData;
import net.sollatro.drawsome.datasets.datasetjson.v1.ClinicalDataWriter;
import net.sollatro.drawsome.datasets.datasetjson.v1.DatasetJsonDataWriter;
import net.sollatro.drawsome.datasets.datasetjson.v1.DatasetJsonWriter;
import net.sollatro.drawsome.datasets.datasetjson.v1.ItemGroupWriter;
import net.sollatro.drawsome.datasets.datasetjson.v1.ReferenceDataWriter;
import net.sollatro.drawsome.utils.TransferableOwnership;

import static java.util.Objects.requireNonNull;

/**
 * A streaming writer to generate Dataset-JSON v1 with Jackson.
 *
 */
public final class JacksonDatasetJsonWriter implements DatasetJsonWriter {
    /**
     * The JSON generator with its specified output, format, and state.
     */
    @Nonnull
    private final JsonGenerator generator;

    /**
     * A number formatter to convert floating point values to strings for the JSON.
     */
    @Nonnull
    private final NumberFormat numberFormatter = ValueConverter.createNumberFormatter();

    /**
     * Tracks whether the file has any metadata.
     */
    private boolean metadataWritten;

    /**
     * Tracks whether the Dataset-JSON contains any clinical data.
     */
    private boolean clinicalDataPresent;

    /**
     * Tracks whether the Dataset-JSON contains any reference data.
     */
    private boolean referenceDataPresent;

    /**
     * The data section writer that is currently open, if any.
     */
    @Nullable
    private DatasetJsonDataWriter dataWriter;

    /**
     * Tracks whether the Dataset-JSON has been completed.
     */
    private boolean complete;

    /**
     * Creates a new instance of {@link JacksonDatasetJsonWriter}.
     *
     * @param generator
     *     The Jackson JSON generator to write to.
     */
    private JacksonDatasetJsonWriter(@Nonnull JsonGenerator generator) {
        // Private, so instances come only from the newInstance factories.
        this.generator = generator;
    }

    /**
     * Creates a new instance of {@link JacksonDatasetJsonWriter}.
     *
     * @param path
     *     The output Dataset-JSON.
     *
     * @return A {@link JacksonDatasetJsonWriter} to generate the output Dataset-JSON.
     *
     * @throws DatasetJsonException
     *     If the file cannot be created.
     */

    @Nonnull
    public static JacksonDatasetJsonWriter newInstance(@Nonnull Path path) throws DatasetJsonException {
        // Checked outside the try, so a null path fails with NullPointerException rather than
        // DatasetJsonException.
        requireNonNull(path);

        // transfer() runs only after the writer exists, so if building the generator throws, the
        // stream still belongs to this try-with-resources block.
        try (var outputStream = new TransferableOwnership<>(Files.newOutputStream(path))) {
            var writer = newInstance(outputStream.get());
            outputStream.transfer();
            return writer;
        }
        catch (DatasetJsonException exception) {
            // Rethrown as is so the catch-all below does not wrap a failure that already carries
            // its own message.
            throw exception;
        }
        catch (Exception exception) {
            // Wraps an IOException from Files.newOutputStream, or anything raised while the try
            // block closes its resource.
            throw new DatasetJsonException("Failed to create the Dataset-JSON writer.", exception);
        }
    }

    /**
     * Creates a new instance of {@link JacksonDatasetJsonWriter}.
     *
     * @param outputStream
     *     The output stream to write the Dataset-JSON to.
     *
     * @return A {@link JacksonDatasetJsonWriter} to generate the output Dataset-JSON.
     *
     * @throws DatasetJsonException
     *     If the file cannot be created.
     */

    @Nonnull
    public static JacksonDatasetJsonWriter newInstance(@Nonnull OutputStream outputStream) throws DatasetJsonException {
        requireNonNull(outputStream);

        try {
            // If this throws, the stream is not closed here and stays with the caller.
            var generator = JacksonHelpers.createJsonGenerator(outputStream);
            return new JacksonDatasetJsonWriter(generator);
        }
        catch (IOException exception) {
            throw new DatasetJsonException("Failed to create the Dataset-JSON writer.", exception);
        }
    }

    /**
     * Writes the elements of the root Dataset-JSON object.
     *
     * @param document
     *     The document metadata values to include.
     */
    @Override
    public void writeMetadata(@Nonnull Document document) throws DatasetJsonException {
        requireNonNull(document);

        if (metadataWritten)
            throw new DatasetJsonException("The Dataset-JSON metadata has already been written.");

        try {
            // Opens the root object that complete() closes, so metadata must be written before any
            // section.
            generator.writeStartObject();

            writeStringField("creationDateTime", document.getCreationDateTime());
            writeStringField("datasetJSONVersion", document.getDatasetJsonVersion());
            writeStringField("fileOID", document.getFileOid());
            writeStringField("asOfDateTime", document.getAsOfDateTime());
            writeStringField("originator", document.getOriginator());
            writeStringField("sourceSystem", document.getSourceSystem());
            writeStringField("sourceSystemVersion", document.getSourceSystemVersion());

            // Set only after every field is written, so a failed write leaves it false and close()
            // will not try to complete the document.
            metadataWritten = true;
        }
        catch (IOException exception) {
            throw new DatasetJsonException("Failed to write the Dataset-JSON metadata.", exception);
        }
    }

    /**
     * Writes the beginning of the root clinicalData element.
     *
     * @param data
     *     The metadata for the root Dataset-JSON {@code clinicalData} element.
     *
     * @return A clinical data writer to write item group records with.
     *
     * @throws DatasetJsonException
     *     If obtaining the {@link ClinicalDataWriter} fails or ends prematurely.
     */

    @Override
    @Nonnull
    public ClinicalDataWriter createClinicalData(@Nonnull ClinicalData data) throws DatasetJsonException {
        requireNonNull(data);

        if (complete)
            throw new DatasetJsonException("The Dataset-JSON has already been marked complete.");

        if (clinicalDataPresent)
            throw new DatasetJsonException("Attempting to write multiple clinical data sections.");

        // Clinical data must come before reference data, and a second clinical section is refused
        // above.
        if (referenceDataPresent)
            throw new DatasetJsonException("Attempting to write clinical data after reference data.");

        // The section writer is stored and the flag is set only after its header is written, so a
        // failed header leaves both unchanged.
        var dataWriter = new DefaultClinicalDataWriter(this, data);
        dataWriter.writeMetadata();

        this.dataWriter = dataWriter;
        clinicalDataPresent = true;

        return dataWriter;
    }

    /**
     * Writes the beginning of the root referenceData element.
     * <p>
     * This method can be called once and the reference data must be the last section in the Dataset-JSON.
     *
     * @param data
     *     The metadata for the root Dataset-JSON {@code referenceData} element.
     *
     * @return A reference data writer to write item group records with.
     *
     * @throws DatasetJsonException
     *     If obtaining the {@link ReferenceDataWriter} fails or ends prematurely.
     */

    @Override
    @Nonnull
    public ReferenceDataWriter createReferenceData(@Nonnull ReferenceData data) throws DatasetJsonException {
        requireNonNull(data);

        if (complete)
            throw new DatasetJsonException("The Dataset-JSON has already been marked complete.");

        // Reference data may also be the only section, since clinical data is not required before
        // it.
        if (referenceDataPresent)
            throw new DatasetJsonException("Attempting to write multiple reference data sections.");

        // Closes the open clinical section and any open item group, so the clinicalData object
        // ends before the referenceData key starts.
        if (dataWriter != null)
            dataWriter.complete();

        var dataWriter = new DefaultReferenceDataWriter(this, data);
        dataWriter.writeMetadata();

        this.dataWriter = dataWriter;
        referenceDataPresent = true;

        return dataWriter;
    }

    /**
     * Writes the beginning of the root {@code clinicalData} or {@code referenceData} element.
     * <p>
     * The section's item groups are written afterwards through the data section writer.
     *
     * @param sectionName
     *     The property name of the current section.
     *
     * @param data
     *     The metadata of the data section.
     *
     * @throws IOException
     *     If there is an issue writing to the JSON stream.
     */

    private void writeDatasetJsonData(@Nonnull String sectionName, @Nonnull DatasetJsonData data) throws IOException {
        generator.writeObjectFieldStart(sectionName);
        writeStringField("studyOID", data.getStudyOid());
        writeStringField("metaDataVersionOID", data.getMetadataVersionOid());
        writeStringField("metaDataRef", data.getMetadataRef());
        // The itemGroupData object is left open for the item groups, and completeDatasetJsonData
        // closes it.
        generator.writeObjectFieldStart("itemGroupData");
    }

    /**
     * Marks the end of the current data section.
     *
     * @param sectionName
     *     The section name for error messages.
     *
     * @throws DatasetJsonException
     *     If there is an issue closing the data section.
     */

    private void completeDatasetJsonData(@Nonnull String sectionName) throws DatasetJsonException {
        try {
            // The first end closes itemGroupData and the second closes the section object, the
            // reverse of the order they were opened in writeDatasetJsonData.
            generator.writeEndObject();
            generator.writeEndObject();
            // Cleared so that complete() and createReferenceData do not close the same section
            // again.
            dataWriter = null;
        }
        catch (IOException exception) {
            throw new DatasetJsonException("Failed to close the " + sectionName + " section.", exception);
        }
    }

    /**
     * Writes the item group header and its Item definitions for the Dataset-JSON file.
     *
     * @param oid
     *     The OID of the item group.
     *
     * @param itemGroup
     *     The item group being defined.
     *
     * @return The number of Items in the {@code itemGroup}.
     *
     * @throws IOException
     *     If there is an issue writing to the JSON stream.
     */

    private int writeItemGroup(@Nonnull String oid, @Nonnull ItemGroup itemGroup) throws IOException {
        generator.writeObjectFieldStart(oid);
        var recordCount = itemGroup.getRecordCount();
        // The record count comes from the item group metadata, written before any rows, and is not
        // checked against the rows later written.
        writeLongField("records", recordCount);
        writeStringField("name", itemGroup.getName());
        writeStringField("label", itemGroup.getLabel());

        generator.writeArrayFieldStart("items");

        var items = itemGroup.getItems();

        for (var item: items)
            writeItem(item);

        generator.writeEndArray();

        // DefaultItemGroupWriter uses this count to check the length of each record; for example,
        // 3 items means every row must hold 3 values.
        return items.size();
    }

    /**
     * Writes the beginning of the item group's {@code itemData} array.
     *
     * @throws IOException
     *     If there is an issue writing to the JSON stream.
     */

    private void writeItemData() throws IOException {
        // Left open for the rows, and completeItemGroup closes it.
        generator.writeArrayFieldStart("itemData");
    }

    /**
     * Writes a particular {@link Item} object to {@link #generator}.
     *
     * @param item
     *     The object to write.
     *
     * @throws IOException
     *     If there is an issue writing to the JSON stream.
     */

    private void writeItem(@Nonnull Item item) throws IOException {
        generator.writeStartObject();
        writeStringField("OID", item.getOid());
        writeStringField("name", item.getName());
        writeStringField("label", item.getLabel());
        writeStringField("type", item.getType());
        writeIntegerField("length", item.getLength());
        writeStringField("displayFormat", item.getDisplayFormat());
        writeIntegerField("keySequence", item.getKeySequence());
        generator.writeEndObject();
    }

    /**
     * Writes a long field to the JSON, accounting for nulls.
     */

    private void writeLongField(@Nonnull String fieldName, @Nullable Long value) throws IOException {
        JacksonHelpers.writeLongField(generator, fieldName, value);
    }

    /**
     * Writes an integer field to the JSON, accounting for nulls.
     */

    private void writeIntegerField(@Nonnull String fieldName, @Nullable Integer value) throws IOException {
        JacksonHelpers.writeIntegerField(generator, fieldName, value);
    }

    /**
     * Writes a {@link JsonGenerator#writeStringField} Jackson call accounting for nulls.
     */

    private void writeStringField(@Nonnull String fieldName, @Nullable String value) throws IOException {
        JacksonHelpers.writeStringField(generator, fieldName, value);
    }

    /**
     * Writes a sequence of values to the Dataset-JSON file.
     *
     * @param values
     *     The values to write.
     *
     * @throws DatasetJsonException
     *     If there is an issue writing to the JSON stream.
     */

    private void writeValues(@Nonnull Object[] values) throws DatasetJsonException {
        try {
            JacksonHelpers.writeValues(generator, numberFormatter, values);
        }
        catch (IOException exception) {
            throw new DatasetJsonException("Failed to write the Dataset-JSON values.", exception);
        }
    }

    /**
     * Writes the closing brackets of the current {@link #writeItemGroup} element and its {@code itemData}.
     */

    private void completeItemGroup() throws DatasetJsonException {
        try {
            // The array end closes itemData, then the object end closes the item group object
            // opened in writeItemGroup.
            generator.writeEndArray();
            generator.writeEndObject();
        }
        catch (IOException exception) {
            throw new DatasetJsonException("Failed to mark the current item group complete.", exception);
        }
    }

    /**
     * Marks the end of the Dataset-JSON file.
     *
     * @throws DatasetJsonException
     *     If the end of the JSON fails.
     */

    @Override
    public void complete() throws DatasetJsonException {
        if (complete)
            throw new DatasetJsonException("The Dataset-JSON has already been marked complete.");

        // Without metadata the root object was never opened, so there is nothing to close.
        if (!metadataWritten)
            throw new DatasetJsonException("Attempting to mark the Dataset-JSON complete without first writing metadata.");

        // Any open section, with its open item group, must end before the root object does.
        if (dataWriter != null)
            dataWriter.complete();

        try {
            generator.writeEndObject();
            // Set only after the root object is closed, so a failed write can be tried again
            // through complete().
            complete = true;
        }
        catch (IOException exception) {
            throw new DatasetJsonException("Failed to mark the Dataset-JSON complete.", exception);
        }
    }

    /**
     * Completes the Dataset-JSON if metadata was written but {@link #complete} has not been called, then closes
     * the generator.
     *
     * @throws DatasetJsonException
     *     If there is an issue closing the Dataset-JSON file.
     */

    @Override
    public void close() throws DatasetJsonException {
        // Finishes the JSON only when the root object was opened and not yet closed; otherwise the
        // generator is just closed.
        if (!complete && metadataWritten)
            complete();

        try {
            generator.close();
        }
        catch (IOException exception) {
            throw new DatasetJsonException("Failed to close the Dataset-JSON file.", exception);
        }
    }

    /**
     * A clinical data writer that manages the clinical data section of the Dataset-JSON file.
     */

    private static final class DefaultClinicalDataWriter extends BaseDatasetJsonDataWriter implements ClinicalDataWriter {
        /**
         * The metadata for the clinical data section.
         */

        @Nonnull
        private final ClinicalData data;

        /**
         * Creates a new instance of {@link DefaultClinicalDataWriter}.
         * @param writer
         *     The root Dataset-JSON writer.
         *
         * @param data
         *     The metadata for the clinical data section.
         */

        public DefaultClinicalDataWriter(@Nonnull JacksonDatasetJsonWriter writer, @Nonnull ClinicalData data) {
            super(writer);
            this.data = data;
        }

        @Nonnull
        @Override
        public ClinicalData getData() {
            return data;
        }

        @Nonnull
        @Override
        protected String getSectionName() {
            return "clinicalData";
        }
    }

    /**
     * A reference data writer that manages the reference data section of the Dataset-JSON file.
     */

    private static final class DefaultReferenceDataWriter extends BaseDatasetJsonDataWriter implements ReferenceDataWriter {
        /**
         * The metadata for the reference data section.
         */

        @Nonnull
        private final ReferenceData data;

        /**
         * Creates a new instance of {@link DefaultReferenceDataWriter}.
         * @param writer
         *     The root Dataset-JSON writer.
         *
         * @param data
         *     The metadata for the reference data section.
         */

        public DefaultReferenceDataWriter(@Nonnull JacksonDatasetJsonWriter writer, @Nonnull ReferenceData data) {
            super(writer);
            this.data = data;
        }

        @Nonnull
        @Override
        public ReferenceData getData() {
            return data;
        }

        @Nonnull
        @Override
        protected String getSectionName() {
            return "referenceData";
        }
    }

    /**
     * A data writer which represents the clinical data or reference data section of the Dataset-JSON file.
     */

    private abstract static class BaseDatasetJsonDataWriter implements DatasetJsonDataWriter {
        /**
         * The root Dataset-JSON writer.
         */

        @Nonnull
        private final JacksonDatasetJsonWriter writer;

        /**
         * The current item group writer.
         */

        @Nullable
        private DefaultItemGroupWriter itemGroupWriter;

        /**
         * Tracks whether the data section has been completed.
         */

        private boolean complete;

        /**
         * Creates a new instance of {@link BaseDatasetJsonDataWriter}.
         *
         * @param writer
         *     The root Dataset-JSON writer.
         */

        protected BaseDatasetJsonDataWriter(@Nonnull JacksonDatasetJsonWriter writer) {
            this.writer = writer;
        }

        /**
         * Writes the beginning of the root {@code clinicalData} or {@code referenceData} element.
         * @throws DatasetJsonException
         *     If there is a problem writing the data.
         */

        public void writeMetadata() throws DatasetJsonException {
            var sectionName = getSectionName();

            try {
                // Writes the section header and leaves itemGroupData open for the item groups.
                writer.writeDatasetJsonData(sectionName, getData());
            }
            catch (IOException exception) {
                throw new DatasetJsonException("Failed to write the " + sectionName + " section metadata.", exception);
            }
        }

        /**
         * The name of the current data section.
         */

        @Nonnull
        protected abstract String getSectionName();

        @Nonnull
        @Override
        public ItemGroupWriter createItemGroup(@Nonnull String oid, @Nonnull ItemGroup itemGroup)
            throws DatasetJsonException
        {
            requireNonNull(oid);
            requireNonNull(itemGroup);

            if (complete)
                throw new DatasetJsonException("The " + getSectionName() + " section has already been marked complete.");

            // Starting a new item group closes the previous one's itemData array and object first.
            if (itemGroupWriter != null)
                itemGroupWriter.complete();

            try {
                var itemCount = writer.writeItemGroup(oid, itemGroup);
                writer.writeItemData();
                // Stored only after the header and itemData opening are written; an IOException
                // leaves the previous value in place.
                itemGroupWriter = new DefaultItemGroupWriter(writer, this, oid, itemGroup, itemCount);
            }
            catch (IOException exception) {
                throw new DatasetJsonException("Failed to write the Dataset-JSON item group.", exception);
            }

            return itemGroupWriter;
        }

        /**
         * Marks the current item group as complete.
         */

        private void completeItemGroup() throws DatasetJsonException {
            // Clears the open item group after closing it, so complete() will not close it a
            // second time.
            writer.completeItemGroup();
            itemGroupWriter = null;
        }

        @Override
        public void complete() throws DatasetJsonException {
            if (complete)
                throw new DatasetJsonException("The item group has already been marked complete.");

            // An item group still open is closed before the section's two objects end.
            if (itemGroupWriter != null)
                completeItemGroup();

            // This also clears the root writer's reference to this section, so the root's
            // complete() will not close it again.
            writer.completeDatasetJsonData(getSectionName());

            // Set only after the section has closed without error.
            complete = true;
        }

        @Override
        public void close() throws DatasetJsonException {
            // Closes the whole document through the root writer, not only this section.
            writer.close();
        }
    }

    /**
     * A item group writer which writes records for the current item group.
     */

    private static final class DefaultItemGroupWriter implements ItemGroupWriter {
        /**
         * The root Dataset-JSON writer.
         */

        @Nonnull
        private final JacksonDatasetJsonWriter writer;

        /**
         * The current data section writer.
         */

        @Nonnull
        private final BaseDatasetJsonDataWriter dataWriter;

        /**
         * The OID of the current item group being written.
         */

        @Nonnull
        private final String itemGroupOid;

        /**
         * The current item group being written.
         */

        @Nonnull
        private final ItemGroup itemGroup;

        /**
         * The number of items in the current item group.
         */

        private final int itemCount;

        /**
         * Tracks if the current item group is complete.
         */

        private boolean complete;

        /**
         * Creates a new instance of {@link DefaultItemGroupWriter}.
         *
         * @param writer
         *     The root Dataset-JSON writer.
         *
         * @param dataWriter
         *     The data section writer.
         *
         * @param itemGroupOid
         *     The current item group OID.
         *
         * @param itemGroup
         *     The current item group metadata.
         *
         * @param itemCount
         *     The number of Items in the data stream.
         */

        public DefaultItemGroupWriter(@Nonnull JacksonDatasetJsonWriter writer, @Nonnull BaseDatasetJsonDataWriter dataWriter, @Nonnull String itemGroupOid, @Nonnull ItemGroup itemGroup, int itemCount) {
            this.writer = writer;
            this.dataWriter = dataWriter;
            this.itemGroupOid = itemGroupOid;
            this.itemGroup = itemGroup;
            this.itemCount = itemCount;
        }

        @Nonnull
        @Override
        public String getItemGroupOid() {
            return itemGroupOid;
        }

        @Nonnull
        @Override
        public ItemGroup getItemGroup() {
            return itemGroup;
        }

        @Override
        public void write(@Nonnull Object[] objects) throws DatasetJsonException {
            // Writing after complete() is refused, because the itemData array has already been
            // closed.
            if (complete)
                throw new DatasetJsonException("Attempting to write to an item group that was marked complete.");

            // Each record needs one value per item in the group's header; a shorter or longer
            // array is refused before anything is written.
            if (objects.length != itemCount)
                throw new DatasetJsonException("The wrong number of record values were provided for '" + itemGroupOid + "'.");

            writer.writeValues(objects);
        }

        @Override
        public void complete() throws DatasetJsonException {
            if (complete)
                throw new DatasetJsonException("The item group has already been marked complete.");

            // Goes through the section writer so its open item group reference is cleared as well
            // as the JSON closed.
            dataWriter.completeItemGroup();
            complete = true;
        }

        @Override
        public void close() throws DatasetJsonException {
            // Closing an item group writer closes the whole document, not only this item group.
            dataWriter.close();
        }
    }
}
