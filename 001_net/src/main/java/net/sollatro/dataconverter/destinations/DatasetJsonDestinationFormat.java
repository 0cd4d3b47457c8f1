/*
 * Writes one dataset as a Dataset-JSON 1.1 file in two passes. During preprocessing, each record's
 * values are fed to a document extractor built from the dataset name and variable names, which
 * builds the column metadata. preprocessingComplete then picks a numeric or text value writer for
 * each column. The write pass opens <outputPath>/<name>.json on the first record, writes the
 * metadata document and then one row per record. close rewrites the finished file when its
 * top-level label is missing or is the text "null".
 */
package net.sollatro.dataconverter.destinations;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonMetadataExtractor;
import net.sollatro.drawsome.datasets.datasetjson.jackson.v1_1.JacksonDatasetJsonWriter;
import net.sollatro.drawsome.datasets.datasetjson.models.enums.DataType;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Column;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.SourceSystem;
import net.sollatro.drawsome.datasets.datasetjson.v1_1.DatasetJsonWriter;
import net.sollatro.drawsome.datasets.datasetjson.v1_1.DocumentMetadataExtractor;
import net.sollatro.validator.data.DataEntry;
import net.sollatro.validator.data.DataRecord;

import org.apache.commons.lang3.StringUtils;

public final class DatasetJsonDestinationFormat extends AbstractDestinationFormat {

	/**
	 * Used only to read back and rewrite the written file in close.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	private final DatasetJsonMetadataExtractor extractor;
	/**
	 * Null until the first preprocessed record, and still null when the source had no records;
	 * preprocessingComplete and buildDocument both allow for that.
	 */
	private DocumentMetadataExtractor documentExtractor;

	private DatasetJsonWriter writer;
	/**
	 * One writer per document column, set by preprocessingComplete; writeRecord reads it, so the
	 * preprocess pass must finish first.
	 */
	private List<Function<DataEntry, Object>> valueWriters;
	private Path datasetOutputPath;

	private DatasetJsonDestinationFormat(Path outputPath, DatasetJsonMetadataExtractor extractor) {
		super(outputPath.toString());
		this.extractor = extractor;
	}

	public static DatasetJsonDestinationFormat newInstance(Path outputPath, DatasetJsonMetadataExtractor extractor) {
		// Fails fast with NullPointerException on a null path or extractor.
		Objects.requireNonNull(outputPath);
		Objects.requireNonNull(extractor);
		return new DatasetJsonDestinationFormat(outputPath, extractor);
	}

	@Override
	public boolean isPreprocessRequired() {
		return true;
	}

	@Override
	public boolean preprocess(DataRecord record) {
		if (documentExtractor == null) {
			Set<String> variableNames = getVariableNames();
			// The variable set keeps variableMetadata order, so the values built below line up
			// with it.
			documentExtractor = extractor.createDocumentExtractor(name, variableNames, false);
		}

		Object[] values = getPreprocessedValues(record);
		documentExtractor.accept(values);

		return true;
	}

	private Object[] getPreprocessedValues(DataRecord record) {
		int size = variableMetadata.size();
		Object[] values = new Object[size];

		int valueIndex = 0;
		for (VariableMetadata variable : variableMetadata) {
			DataEntry entry = record.getValue(variable.getName());
			Object value = getValue(entry, variable);
			values[valueIndex] = value;

			valueIndex++;
		}

		return values;
	}

	/**
	 * A missing value becomes null. A number declared with type "Char" becomes its text, so a
	 * character column gets a string. Other numbers pass through as numbers, and everything else
	 * becomes text.
	 */
	private static Object getValue(DataEntry entry, VariableMetadata variable) {
		if (!entry.hasValue()) {
			return null;
		}

		if (entry.isNumeric()) {
			if ("Char".equals(variable.getType())) {
				return entry.toString();
			}

			return entry.getValue();
		}

		return entry.toString();
	}

	@Override
	public void preprocessingComplete() {
		if (documentExtractor == null) {
			// With no preprocessed records there are no columns to type, so the list is left
			// empty.
			valueWriters = Collections.emptyList();
			return;
		}

		Document document = documentExtractor.getDocument();

		valueWriters = document.getColumns().stream()
			.map(this::getValueWriter)
			.collect(Collectors.toList());
	}

	private Function<DataEntry, Object> getValueWriter(Column column) {
		DataType dataType = DataType.parse(column.getDataType());
		if (dataType != null && dataType.isNumeric()) {
			return getNumericWriter();
		}

		return getTextWriter();
	}

	/**
	 * Numeric columns keep numbers, write a missing value as null, and fall back to text for a
	 * non-numeric entry.
	 */
	private static Function<DataEntry, Object> getNumericWriter() {
		return (entry) -> {
			if (!entry.hasValue()) {
				return null;
			}

			if (entry.isNumeric()) {
				return entry.getValue();
			}

			return entry.toString();
		};
	}

	/**
	 * Text columns write a missing value as an empty string rather than null.
	 */
	private Function<DataEntry, Object> getTextWriter() {
		return (entry) -> {
			if (!entry.hasValue()) {
				return "";
			}

			return entry.toString();
		};
	}

	@Override
	public boolean writeRecord(DataRecord record) throws IOException {
		if (writer == null) {
			// The file is created on the first record, so a source with no records makes no file
			// and close does nothing.
			datasetOutputPath = Paths.get(outputPath, name + ".json");

			OutputStream outputStream = Files.newOutputStream(datasetOutputPath);
			writer = JacksonDatasetJsonWriter.newInstance(outputStream);

			Document document = buildDocument();
			writer.writeMetadata(document);
		}

		Object[] data = getValues(record);
		writer.write(data);

		return true;
	}

	/**
	 * Starts from the extracted document, or from an empty one when nothing was preprocessed. It
	 * fills in creation and modification times (the same local time, with no offset) and a random
	 * file OID. It also sets the originator, the source system, and the study, metadata version
	 * and item group OIDs from the extractor.
	 */
	private Document buildDocument() {
		final Document document = (documentExtractor != null)
			? documentExtractor.getDocument()
			: new Document();

		final LocalDateTime now = LocalDateTime.now();
		final String iso = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now);

		document.setCreationDateTime(iso);
		document.setDatasetJsonVersion("1.1.0");
		document.setFileOid(UUID.randomUUID().toString());
		document.setLastModifiedDateTime(iso);
		document.setOriginator("Pinnacle 21");

		final SourceSystem sourceSystem = new SourceSystem();
		sourceSystem.setName("Pinnacle 21 Community");
		// The version comes from a system property, or is "unknown" when the property is unset or
		// blank.
		sourceSystem.setVersion(resolveSourceSystemVersion());

		document.setSourceSystem(sourceSystem);
		document.setStudyOid(extractor.getStudyOid());
		document.setMetadataVersionOid(extractor.getMetadataVersionOid());

		String itemGroupOid = extractor.getItemGroupOid(name);
		document.setItemGroupOid(itemGroupOid);

		String label = document.getLabel();
		boolean hasDefineMetadata = StringUtils.isNotBlank(document.getStudyOid())
			|| StringUtils.isNotBlank(document.getMetadataVersionOid());

		// Keep a non-blank label only for Define-metadata-backed outputs.
		// Without Define metadata the top-level dataset label is always null.
		if (hasDefineMetadata) {
			if (StringUtils.isBlank(label)) {
				document.setLabel(null);
			}
		} else {
			document.setLabel(null);
		}

		return document;
	}

	private static String resolveSourceSystemVersion() {
		String version = System.getProperty("pinnacle.software.version");
		return StringUtils.defaultIfBlank(version, "unknown");
	}

	private Set<String> getVariableNames() {
		return variableMetadata.stream()
			.map(VariableMetadata::getName)
			.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	private Object[] getValues(DataRecord record) {
		// Values are matched by position: the i-th variable goes through the i-th column's writer,
		// so the document's columns must match variableMetadata in count and order.
		int n = valueWriters.size();
		Object[] values = new Object[n];

		int i = 0;
		for (VariableMetadata variable : variableMetadata) {
			DataEntry entry = record.getValue(variable.getName());
			values[i] = valueWriters.get(i).apply(entry);
			i++;
		}
		return values;
	}

	@Override
	public void close() throws DatasetJsonException {
		if (writer != null) {
			writer.close();
			// Runs after writer.close, so it reads the complete file.
			ensureTopLevelNullLabel();
		}
	}

	private void ensureTopLevelNullLabel() throws DatasetJsonException {
		if (datasetOutputPath == null || !Files.isRegularFile(datasetOutputPath)) {
			return;
		}

		try {
			JsonNode rootNode = OBJECT_MAPPER.readTree(datasetOutputPath.toFile());
			if (!(rootNode instanceof ObjectNode)) {
				throw new DatasetJsonException("Failed to normalize top-level Dataset-JSON label: root is not a JSON object.");
			}

			ObjectNode root = (ObjectNode) rootNode;

			// An absent label key is added as a JSON null, and the file is rewritten.
			if (!root.has("label")) {
				root.set("label", NullNode.getInstance());
				OBJECT_MAPPER.writeValue(datasetOutputPath.toFile(), root);
				return;
			}

			// A label stored as the text "null", in any case, is also replaced by a JSON null; any
			// other label is left as written.
			if (root.path("label").isTextual() && "null".equalsIgnoreCase(root.path("label").asText())) {
				root.set("label", NullNode.getInstance());
				OBJECT_MAPPER.writeValue(datasetOutputPath.toFile(), root);
			}
		} catch (IOException exception) {
			throw new DatasetJsonException("Failed to normalize top-level Dataset-JSON label.", exception);
		}
	}

}
