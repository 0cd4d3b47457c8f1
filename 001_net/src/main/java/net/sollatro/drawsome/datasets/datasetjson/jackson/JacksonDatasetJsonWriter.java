/*
 * Streams a Dataset-JSON document to an output stream through one Jackson JsonGenerator. The outer
 * writer and its nested section and item-group writers all share that generator, and each of them
 * tracks which JSON structure is still open so that completing it emits the matching end tokens.
 * Callers write the top-level metadata first, then optionally a clinical data section, then
 * optionally a reference data section. Within a section, item groups are opened one at a time and
 * each record is written as a JSON array. Opening a new section or item group completes the
 * previous one, and close() finishes the open structures when metadata was written, then closes
 * the generator.
 */
package net.sollatro.drawsome.datasets.datasetjson.jackson;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Objects;

import net.sollatro.drawsome.data.ValueConverter;
import net.sollatro.drawsome.datasets.datasetjson.ClinicalDataWriter;
import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonDataWriter;
import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonWriter;
import net.sollatro.drawsome.datasets.datasetjson.ItemGroupWriter;
import net.sollatro.drawsome.datasets.datasetjson.ReferenceDataWriter;
import net.sollatro.drawsome.datasets.datasetjson.models.ClinicalData;
import net.sollatro.drawsome.datasets.datasetjson.models.DatasetJsonData;
import net.sollatro.drawsome.datasets.datasetjson.models.Document;
import net.sollatro.drawsome.datasets.datasetjson.models.Item;
import net.sollatro.drawsome.datasets.datasetjson.models.ItemGroup;
import net.sollatro.drawsome.datasets.datasetjson.models.ReferenceData;

/**
 * Top-level writer; the nested writers call its private helpers, so every token goes through the
 * single generator in document order.
 */
public final class JacksonDatasetJsonWriter implements DatasetJsonWriter {
	/**
	 * Shared by every nested writer; calls must follow JSON nesting order or Jackson rejects them
	 * with an IOException.
	 */
	private final JsonGenerator generator;
	/**
	 * Formats every Number value in a record row (see writeValues).
	 */
	private final NumberFormat numberFormatter;
	
	private boolean metadataWritten;
	private boolean clinicalDataPresent;
	private boolean referenceDataPresent;
	/**
	 * The section that is currently open, or null once completeDatasetJsonData has closed it, so a
	 * later complete() does not close it a second time.
	 */
	private DatasetJsonDataWriter dataWriter;
	/**
	 * Set only after the root end token is written successfully, so a failed completion leaves it
	 * false.
	 */
	private boolean complete;
	
	private JacksonDatasetJsonWriter(JsonGenerator generator) {
		this.generator = generator;
		this.numberFormatter = ValueConverter.createNumberFormatter();
	}
	
	/**
	 * AUTO_CLOSE_TARGET makes generator.close() also close the given stream, so the writer takes
	 * ownership of the stream; a generator creation failure is wrapped in DatasetJsonException.
	 */
	public static JacksonDatasetJsonWriter newInstance(OutputStream outputStream) throws DatasetJsonException {
		try {
			JsonFactory jsonFactory = new JsonFactory();
			JsonGenerator jsonGenerator = jsonFactory.createGenerator(outputStream, JsonEncoding.UTF8);
			jsonGenerator.enable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
			return new JacksonDatasetJsonWriter(jsonGenerator);
		} catch (final IOException e) {
			throw new DatasetJsonException("Failed to create the Dataset-JSON writer.", e);
		}
	}
	
	/**
	 * Opens the root JSON object and leaves it open until complete(). Null properties are omitted
	 * rather than written as JSON null.
	 */
	public void writeMetadata(final Document metadata) throws DatasetJsonException {
		Objects.requireNonNull(metadata);
		
		if (metadataWritten) {
			throw new DatasetJsonException("The Dataset-JSON metadata has already been written.");
		}
		
		try {
			generator.writeStartObject();
			writeStringField("creationDateTime", metadata.getCreationDateTime());
			writeStringField("datasetJSONVersion", metadata.getDatasetJsonVersion());
			writeStringField("fileOID", metadata.getFileOid());
			writeStringField("asOfDateTime", metadata.getAsOfDateTime());
			writeStringField("originator", metadata.getOriginator());
			writeStringField("sourceSystem", metadata.getSourceSystem());
			writeStringField("sourceSystemVersion", metadata.getSourceSystemVersion());
			// Reached only if every field was written; on an IOException the flag stays false, so
			// complete() refuses to run and close() skips completion.
			metadataWritten = true;
		} catch (final IOException e) {
			throw new DatasetJsonException("Failed to write the Dataset-JSON metadata.", e);
		}
	}
	
	/**
	 * Clinical data must come before reference data and may appear once. Its section header and
	 * the opening of "itemGroupData" are written immediately, before the writer is returned.
	 */
	public ClinicalDataWriter createClinicalData(final ClinicalData data) throws DatasetJsonException {
		Objects.requireNonNull(data);
		
		if (complete) {
			throw new DatasetJsonException("The Dataset-JSON has already been marked complete.");
		}
		
		if (clinicalDataPresent) {
			throw new DatasetJsonException("Attempting to write multiple clinical data sections.");
		}
		
		if (referenceDataPresent) {
			throw new DatasetJsonException("Attempting to write clinical data after reference data.");
		}
		
		DefaultClinicalDataWriter writer = new DefaultClinicalDataWriter(this, data);
		writer.writeMetadata();
		dataWriter = writer;
		clinicalDataPresent = true;
		return writer;
	}
	
	/**
	 * Reference data may follow an open clinical section, which is completed first so its object
	 * is closed before the new key is written.
	 */
	public ReferenceDataWriter createReferenceData(final ReferenceData data) throws DatasetJsonException {
		Objects.requireNonNull(data);
		
		if (complete) {
			throw new DatasetJsonException("The Dataset-JSON has already been marked complete.");
		}
		
		if (referenceDataPresent) {
			throw new DatasetJsonException("Attempting to write multiple reference data sections.");
		}
		
		// Non-null only while a section is still open, because completing a section through its
		// own writer clears this field.
		if (dataWriter != null) {
			dataWriter.complete();
		}
		
		DefaultReferenceDataWriter writer = new DefaultReferenceDataWriter(this, data);
		writer.writeMetadata();
		dataWriter = writer;
		referenceDataPresent = true;
		return writer;
	}
	
	/**
	 * Order matters: the open section (and any open item group inside it) is closed first, then
	 * the root object. Calling this twice throws.
	 */
	@Override
	public void complete() throws DatasetJsonException {
		if (complete) {
			throw new DatasetJsonException("The Dataset-JSON has already been marked complete.");
		}
		
		if (!metadataWritten) {
			throw new DatasetJsonException("Attempting to mark the Dataset-JSON complete without first writing metadata.");
		}
		
		if (dataWriter != null) {
			dataWriter.complete();
		}
		
		try {
			generator.writeEndObject();
			complete = true;
		} catch (final IOException e) {
			throw new DatasetJsonException("Failed to mark the Dataset-JSON complete.", e);
		}
	}
	
	@Override
	public void close() throws DatasetJsonException {
		// A writer whose root object was never opened only closes the generator. Otherwise any
		// open item group, section and root object are closed before the stream.
		if (!complete && metadataWritten) {
			complete();
		}
		
		try {
			generator.close();
		} catch (IOException e) {
			throw new DatasetJsonException("Failed to close the Dataset-JSON file.", e);
		}
	}
	
	/**
	 * Leaves two objects open, the section object and its "itemGroupData" object;
	 * completeDatasetJsonData closes both.
	 */
	private void writeDatasetJsonData(String datasetJsonDataKey, DatasetJsonData data) throws IOException {
		generator.writeObjectFieldStart(datasetJsonDataKey);
		writeStringField("studyOID", data.getStudyOid());
		writeStringField("metaDataVersionOID", data.getMetadataVersionOid());
		writeStringField("metaDataRef", data.getMetadataRef());
		generator.writeObjectFieldStart("itemGroupData");
	}
	
	private void completeDatasetJsonData(String datasetJsonDataKey) throws DatasetJsonException {
		try {
			// Closes the "itemGroupData" object and then the section object itself.
			generator.writeEndObject();
			generator.writeEndObject();
			dataWriter = null;
		} catch (final IOException e) {
			throw new DatasetJsonException("Failed to close the " + datasetJsonDataKey + " section.", e);
		}
	}
	
	/**
	 * Opens the item group object, writes its header and a complete "items" array, and leaves the
	 * object open for "itemData". The returned size fixes the row width; for example, three items
	 * means every record must hold three values.
	 */
	private int writeItemGroup(final String itemGroupOid, final ItemGroup itemGroup) throws IOException {
		generator.writeObjectFieldStart(itemGroupOid);
		Long recordCount = itemGroup.getRecordCount();
		// A null record count omits "records" entirely.
		writeNumberField("records", recordCount);
		writeStringField("name", itemGroup.getName());
		writeStringField("label", itemGroup.getLabel());
		generator.writeArrayFieldStart("items");
		Collection<Item> items = itemGroup.getItems();
		
		for (Item item : items) {
			writeItem(item);
		}
		
		generator.writeEndArray();
		return items.size();
	}
	
	/**
	 * The array stays open across all record writes until completeItemGroup closes it.
	 */
	private void writeItemData() throws IOException {
		generator.writeArrayFieldStart("itemData");
	}
	
	private void writeItem(final Item item) throws IOException {
		generator.writeStartObject();
		writeStringField("OID", item.getOid());
		writeStringField("name", item.getName());
		writeStringField("label", item.getLabel());
		writeStringField("type", item.getType());
		writeNumberField("length", item.getLength());
		writeStringField("displayFormat", item.getDisplayFormat());
		writeNumberField("keySequence", item.getKeySequence());
		generator.writeEndObject();
	}
	
	/**
	 * Both overloads skip null values, so optional numeric properties are absent from the JSON
	 * rather than null.
	 */
	private void writeNumberField(String fieldName, Long value) throws IOException {
		if (value == null) {
			return;
		}
		
		generator.writeNumberField(fieldName, value);
	}
	
	private void writeNumberField(String fieldName, Integer value) throws IOException {
		if (value == null) {
			return;
		}
		
		generator.writeNumberField(fieldName, value);
	}
	
	private void writeStringField(String fieldName, String value) throws IOException {
		if (value == null) {
			return;
		}
		
		generator.writeStringField(fieldName, value);
	}
	
	/**
	 * Writes one record as a JSON array, mapping each value by its runtime type. Null is checked
	 * first, and any other type (for example a java.util.Date) raises DatasetJsonException.
	 */
	private void writeValues(Object[] values) throws DatasetJsonException {
		try {
			generator.writeStartArray();
			
			for (Object value : values) {
				if (value == null) {
					generator.writeNull();
				} else if (value instanceof String) {
					generator.writeString((String)value);
				} else if (value instanceof Boolean) {
					generator.writeBoolean((Boolean)value);
				} else if (value instanceof Number) {
					// Numbers are written raw so the formatter's textual representation is kept as-is.
					String formattedNumber = numberFormatter.format(value);
					generator.writeRawValue(formattedNumber);
				} else {
					throw new DatasetJsonException("Encountered a value that could not be serialized to JSON.");
				}
			}
			
			generator.writeEndArray();
		} catch (final IOException e) {
			throw new DatasetJsonException("Failed to write the Dataset-JSON values.", e);
		}
	}
	
	/**
	 * Closes the "itemData" array and then the item group object, mirroring writeItemGroup and
	 * writeItemData.
	 */
	private void completeItemGroup() throws DatasetJsonException {
		try {
			generator.writeEndArray();
			generator.writeEndObject();
		} catch (final IOException e) {
			throw new DatasetJsonException("Failed to mark the current item group complete.", e);
		}
	}
	
	/**
	 * Shared state machine for a section. Subclasses supply only the JSON key and the data object,
	 * while all token output is delegated to the outer writer.
	 */
	private static abstract class BaseDatasetJsonDataWriter implements DatasetJsonDataWriter {
		private final JacksonDatasetJsonWriter writer;
		private DefaultItemGroupWriter itemGroupWriter;
		private boolean complete;
		
		protected BaseDatasetJsonDataWriter(final JacksonDatasetJsonWriter writer) {
			this.writer = writer;
		}
		
		/**
		 * Called by the outer create methods right after construction, so the section header
		 * precedes any item group.
		 */
		public void writeMetadata() throws DatasetJsonException {
			String datasetJsonDataKey = getSectionName();
			
			try {
				writer.writeDatasetJsonData(datasetJsonDataKey, getData());
			} catch (final IOException e) {
				throw new DatasetJsonException("Failed to write the " + datasetJsonDataKey + " section metadata.", e);
			}
		}
		
		protected abstract String getSectionName();
		
		@Override
		public ItemGroupWriter createItemGroup(String itemGroupOid, ItemGroup itemGroup) throws DatasetJsonException {
			Objects.requireNonNull(itemGroupOid);
			Objects.requireNonNull(itemGroup);
			
			if (complete) {
				throw new DatasetJsonException("The " + getSectionName() + " section has already been marked complete.");
			}
			
			if (itemGroupWriter != null) {
				itemGroupWriter.complete();
			}
			
			try {
				int itemCount = writer.writeItemGroup(itemGroupOid, itemGroup);
				writer.writeItemData();
				itemGroupWriter = new DefaultItemGroupWriter(writer, this, itemGroupOid, itemGroup, itemCount);
				return itemGroupWriter;
			} catch (final IOException e) {
				throw new DatasetJsonException("Failed to write the Dataset-JSON item group.", e);
			}
		}
		
		/**
		 * Clearing the reference keeps complete() from closing the same group twice.
		 */
		private void completeItemGroup() throws DatasetJsonException {
			writer.completeItemGroup();
			itemGroupWriter = null;
		}
		
		/**
		 * Closes any open item group before the section, because the JSON tokens must end
		 * innermost first.
		 */
		@Override
		public void complete() throws DatasetJsonException {
			if (complete) {
				throw new DatasetJsonException("The item group has already been marked complete.");
			}
			
			if (itemGroupWriter != null) {
				completeItemGroup();
			}
			
			writer.completeDatasetJsonData(getSectionName());
			complete = true;
		}
		
		/**
		 * Delegates to the outer writer, so closing a section writer finishes and closes the whole
		 * document.
		 */
		@Override
		public void close() throws DatasetJsonException {
			writer.close();
		}
	}
	
	/**
	 * Writes its data under the "clinicalData" key.
	 */
	private static final class DefaultClinicalDataWriter extends BaseDatasetJsonDataWriter implements ClinicalDataWriter {
		private final ClinicalData data;
		
		public DefaultClinicalDataWriter(final JacksonDatasetJsonWriter writer, final ClinicalData data) {
			super(writer);
			this.data = data;
		}
		
		@Override
		public ClinicalData getData() {
			return data;
		}
		
		@Override
		protected String getSectionName() {
			return "clinicalData";
		}
	}
	
	/**
	 * Writes its data under the "referenceData" key.
	 */
	private static final class DefaultReferenceDataWriter extends BaseDatasetJsonDataWriter implements ReferenceDataWriter {
		private final ReferenceData data;
		
		public DefaultReferenceDataWriter(final JacksonDatasetJsonWriter writer, final ReferenceData data) {
			super(writer);
			this.data = data;
		}
		
		@Override
		public ReferenceData getData() {
			return data;
		}
		
		@Override
		protected String getSectionName() {
			return "referenceData";
		}
	}
	
	/**
	 * Writer for one item group's records. It holds the item count from the header so that each
	 * row can be checked against it.
	 */
	private static final class DefaultItemGroupWriter implements ItemGroupWriter {
		private final JacksonDatasetJsonWriter writer;
		private final BaseDatasetJsonDataWriter dataWriter;
		private final String itemGroupOid;
		private final ItemGroup itemGroup;
		private final int itemCount;
		private boolean complete;
		
		public DefaultItemGroupWriter(final JacksonDatasetJsonWriter writer, final BaseDatasetJsonDataWriter dataWriter, final String itemGroupOid,
				final ItemGroup itemGroup, final int itemCount) {
			this.writer = writer;
			this.dataWriter = dataWriter;
			this.itemGroupOid = itemGroupOid;
			this.itemGroup = itemGroup;
			this.itemCount = itemCount;
		}
		
		public String getItemGroupOid() {
			return itemGroupOid;
		}
		
		public ItemGroup getItemGroup() {
			return itemGroup;
		}
		
		/**
		 * A row whose length differs from the item count throws before anything is written, so the
		 * output is never given a partial record.
		 */
		public void write(Object[] values) throws DatasetJsonException {
			if (complete) {
				throw new DatasetJsonException("Attempting to write to an item group that was marked complete.");
			}
			
			if (values.length != itemCount) {
				throw new DatasetJsonException("The wrong number of record values were provided for '" + itemGroupOid + "'.");
			}
			
			writer.writeValues(values);
		}
		
		/**
		 * Delegates to the section, which closes the JSON structures and clears its reference to
		 * this group.
		 */
		@Override
		public void complete() throws DatasetJsonException {
			if (complete) {
				throw new DatasetJsonException("The item group has already been marked complete.");
			}
			
			dataWriter.completeItemGroup();
			complete = true;
		}
		
		/**
		 * Closing an item group writer closes the section writer, and through it the whole
		 * document and its stream.
		 */
		public void close() throws DatasetJsonException {
			dataWriter.close();
		}
	}
}
