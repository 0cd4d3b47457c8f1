/*
 * Holds the top-level metadata of a dataset document and renders it as a Jackson tree. Scalar
 * fields live in a private key-value bag under the string constants, while the source system and
 * the column list are kept in separate fields. As a result, the Bag methods (size,
 * getPropertyKeys, getObject, setObject, remove) see only the scalar entries. asJson walks a fixed
 * list of keys, skipping absent scalar values, nesting the source system as an object and always
 * emitting the columns as an array. Entries stored under any other key through setObject stay in
 * the bag but are never written by asJson.
 */
package net.sollatro.drawsome.datasets.datasetjson.models.v1_1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers;

/**
 * Contains the dataset and column metadata of a Dataset JSON document.
 */
public final class Document implements Bag {
    public static final String CREATION_DATE_TIME_FIELD_NAME = "datasetJSONCreationDateTime";

    /**
     * The version of the DatasetJSON document.
     */
    public static final String DATASET_JSON_VERSION_FIELD_NAME = "datasetJSONVersion";

    /**
     * Unique identifier for a composition of data that will be transported in this dataset.
     */
    public static final String FILE_OID_FIELD_NAME = "fileOID";

    /**
     * The date and time the source database was last modified.
     */
    public static final String LAST_MODIFIED_DATE_TIME_FIELD_NAME = "dbLastModifiedDateTime";

    /**
     * The person or organization which originated the file.
     */
    public static final String ORIGINATOR_FIELD_NAME = "originator";

    /**
     * The system that generated this dataset.
     */
    public static final String SOURCE_SYSTEM_FIELD_NAME = "sourceSystem";

    /**
     * Reference to the study to which this dataset belongs.
     */
    public static final String STUDY_OID_FIELD_NAME = "studyOID";

    /**
     * Reference to a version of study metadata.
     */
    public static final String METADATA_VERSION_OID_FIELD_NAME = "metaDataVersionOID";

    /**
     * Reference to the metadata for this dataset.
     */
    public static final String METADATA_REFERENCE_FIELD_NAME = "metaDataRef";

    /**
     * Reference to the item group definition for this dataset.
     */
    public static final String ITEM_GROUP_OID_FIELD_NAME = "itemGroupOID";

    /**
     * The number of records within this dataset.
     */
    public static final String RECORDS_FIELD_NAME = "records";

    /**
     * The unique and unambiguous name of the dataset.
     */
    public static final String NAME_FIELD_NAME = "name";

    /**
     * A human-readable description for the dataset.
     */
    public static final String LABEL_FIELD_NAME = "label";

    /**
     * Metadata about each column of data included in this dataset.
     */
    public static final String COLUMNS_FIELD_NAME = "columns";

    /**
     * The actual data records for this dataset.
     */
    public static final String ROWS_FIELD_NAME = "rows";

    /**
     * Backs every scalar getter and setter; marked ignored so Jackson does not treat the bag
     * itself as a property, and asJson reads it key by key instead.
     */
    @Nonnull
    @JsonIgnore
    private final Bag properties = new DefaultBag();

    /**
     * Kept outside the bag, so it is absent from getPropertyKeys and size; asJson writes it from
     * this field, never from a bag entry named "sourceSystem".
     */
    @Nullable
    @JsonProperty(SOURCE_SYSTEM_FIELD_NAME)
    private SourceSystem sourceSystem;

    /**
     * Final and never null, kept in insertion order; callers reach it read-only through getColumns
     * and grow it only through addColumn.
     */
    @Nonnull
    @JsonProperty(COLUMNS_FIELD_NAME)
    private final List<Column> columns = new ArrayList<>();

    @Nullable
    @JsonIgnore
    public String getCreationDateTime() {
        return properties.getString(CREATION_DATE_TIME_FIELD_NAME);
    }

    @JsonIgnore
    public void setCreationDateTime(@Nullable String creationDateTime) {
        properties.setString(CREATION_DATE_TIME_FIELD_NAME, creationDateTime);
    }

    @Nullable
    @JsonIgnore
    public String getDatasetJsonVersion() {
        return properties.getString(DATASET_JSON_VERSION_FIELD_NAME);
    }

    @JsonIgnore
    public void setDatasetJsonVersion(@Nullable String version) {
        properties.setString(DATASET_JSON_VERSION_FIELD_NAME, version);
    }

    @Nullable
    @JsonIgnore
    public String getFileOid() {
        return properties.getString(FILE_OID_FIELD_NAME);
    }

    @JsonIgnore
    public void setFileOid(@Nullable String oid) {
        properties.setString(FILE_OID_FIELD_NAME, oid);
    }

    @Nullable
    @JsonIgnore
    public String getLastModifiedDateTime() {
        return properties.getString(LAST_MODIFIED_DATE_TIME_FIELD_NAME);
    }

    @JsonIgnore
    public void setLastModifiedDateTime(@Nullable String modifiedDateTime) {
        properties.setString(LAST_MODIFIED_DATE_TIME_FIELD_NAME, modifiedDateTime);
    }

    @JsonIgnore
    public @Nullable String getOriginator() {
        return properties.getString(ORIGINATOR_FIELD_NAME);
    }

    @JsonIgnore
    public void setOriginator(@Nullable String originator) {
        properties.setString(ORIGINATOR_FIELD_NAME, originator);
    }

    @Nullable
    @JsonIgnore
    public SourceSystem getSourceSystem() {
        return sourceSystem;
    }

    @JsonIgnore
    public void setSourceSystem(@Nullable SourceSystem sourceSystem) {
        this.sourceSystem = sourceSystem;
    }

    @Nullable
    @JsonIgnore
    public String getStudyOid() {
        return properties.getString(STUDY_OID_FIELD_NAME);
    }

    @JsonIgnore
    public void setStudyOid(@Nullable String studyOid) {
        properties.setString(STUDY_OID_FIELD_NAME, studyOid);
    }

    @Nullable
    @JsonIgnore
    public String getMetadataVersionOid() {
        return properties.getString(METADATA_VERSION_OID_FIELD_NAME);
    }

    @JsonIgnore
    public void setMetadataVersionOid(@Nullable String oid) {
        properties.setString(METADATA_VERSION_OID_FIELD_NAME, oid);
    }

    @Nullable
    @JsonIgnore
    public String getMetadataReference() {
        return properties.getString(METADATA_REFERENCE_FIELD_NAME);
    }

    @JsonIgnore
    public void setMetadataReference(@Nullable String reference) {
        properties.setString(METADATA_REFERENCE_FIELD_NAME, reference);
    }

    @Nullable
    @JsonIgnore
    public String getItemGroupOid() {
        return properties.getString(ITEM_GROUP_OID_FIELD_NAME);
    }

    @JsonIgnore
    public void setItemGroupOid(@Nullable String oid) {
        properties.setString(ITEM_GROUP_OID_FIELD_NAME, oid);
    }

    /**
     * The count is stored under "records"; getRecordCountOrElse returns a primitive long so
     * callers avoid unboxing this possibly null Long.
     */
    @Nullable
    @JsonIgnore
    public Long getRecordCount() {
        return properties.getLong(RECORDS_FIELD_NAME);
    }

    @JsonIgnore
    public long getRecordCountOrElse(long defaultValue) {
        return properties.getLongOrElse(RECORDS_FIELD_NAME, defaultValue);
    }

    @JsonIgnore
    public void setRecordCount(@Nullable Long count) {
        properties.setLong(RECORDS_FIELD_NAME, count);
    }

    @Nullable
    @JsonIgnore
    public String getName() {
        return properties.getString(NAME_FIELD_NAME);
    }

    @JsonIgnore
    public void setName(@Nullable String name) {
        properties.setString(NAME_FIELD_NAME, name);
    }

    @Nullable
    @JsonIgnore
    public String getLabel() {
        return properties.getString(LABEL_FIELD_NAME);
    }

    @JsonIgnore
    public void setLabel(@Nullable String label) {
        properties.setString(LABEL_FIELD_NAME, label);
    }

    /**
     * Returns a read-only view, not a copy: columns added later through addColumn appear in a list
     * obtained earlier, modifying it throws UnsupportedOperationException, and the Column objects
     * inside stay mutable.
     */
    @Nonnull
    @JsonIgnore
    public List<Column> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    /**
     * Throws NullPointerException before touching the list, so the list never holds null;
     * duplicates are not checked, so adding the same Column twice lists it twice.
     */
    public void addColumn(@Nonnull Column column) {
        Objects.requireNonNull(column);
        columns.add(column);
    }

    /**
     * Adds one element at a time through addColumn, so a null element throws after the elements
     * before it are already added: for [a, null, b], a stays in the list and b is never added.
     */
    public void addColumns(@Nonnull Collection<Column> columns) {
        for (Column column : columns) {
            addColumn(column);
        }
    }

    /**
     * Writes only to the bag: a value set under "sourceSystem" or "columns" here does not replace
     * the fields of those names and is not emitted by asJson.
     */
    @Override
    public void setObject(@Nonnull String key, @Nullable Object value) {
        properties.setObject(key, value);
    }

    @Override
    public boolean remove(@Nonnull String key) {
        return properties.remove(key);
    }

    // region BAG IMPLEMENTATION

    @Override
    public int size() {
        return properties.size();
    }

    @Override
    @Nonnull
    public Set<String> getPropertyKeys() {
        return properties.getPropertyKeys();
    }

    @Override
    @Nullable
    public Object getObject(@Nonnull String key) {
        return properties.getObject(key);
    }

    // endregion

    @Nonnull
    public JsonNode asJson(@Nonnull ObjectMapper mapper) {
        // Jackson object nodes keep insertion order, so the field order of the output follows the
        // order of the calls below.
        ObjectNode result = mapper.createObjectNode();

        writeValue(mapper, result, CREATION_DATE_TIME_FIELD_NAME);
        writeValue(mapper, result, DATASET_JSON_VERSION_FIELD_NAME);
        writeValue(mapper, result, FILE_OID_FIELD_NAME);
        writeValue(mapper, result, LAST_MODIFIED_DATE_TIME_FIELD_NAME);
        writeValue(mapper, result, ORIGINATOR_FIELD_NAME);
        // The source system comes from its own field and is nested as an object between the
        // originator and the study reference.
        writeObject(mapper, result, SOURCE_SYSTEM_FIELD_NAME, this.sourceSystem);
        writeValue(mapper, result, STUDY_OID_FIELD_NAME);
        writeValue(mapper, result, METADATA_VERSION_OID_FIELD_NAME);
        writeValue(mapper, result, METADATA_REFERENCE_FIELD_NAME);
        writeValue(mapper, result, ITEM_GROUP_OID_FIELD_NAME);
        // Written from the raw value the bag returns, so its JSON form follows that value's type
        // as the mapper converts it.
        writeValue(mapper, result, RECORDS_FIELD_NAME);
        writeValue(mapper, result, NAME_FIELD_NAME);
        writeValue(mapper, result, LABEL_FIELD_NAME);
        // Unlike the scalar fields, the columns are written even when empty: an empty list
        // converts to an empty array node, which passes the isArray check and yields "columns":
        // [].
        writeArray(mapper, result, COLUMNS_FIELD_NAME, this.columns);

        return result;
    }

    /**
     * Skips the key when getObject returns null, so a missing entry produces no field rather than
     * a JSON null; otherwise the mapper converts the value and JacksonHelpers.putValue places it
     * under the same key.
     */
    private void writeValue(@Nonnull ObjectMapper mapper, @Nonnull ObjectNode parent, @Nonnull String fieldName) {
        Object value = properties.getObject(fieldName);

        if (value == null) {
            return;
        }

        JsonNode node = mapper.convertValue(value, JsonNode.class);
        JacksonHelpers.putValue(parent, fieldName, node);
    }

    /**
     * A null value writes nothing, and so does a value the mapper converts to anything other than
     * a JSON object; otherwise a fresh child object is created under fieldName and every field of
     * the converted node is copied into it.
     */
    private void writeObject(
            @Nonnull ObjectMapper mapper,
            @Nonnull ObjectNode parent,
            @Nonnull String fieldName,
            @Nullable Object value) {
        if (value == null) {
            return;
        }

        // The mapper's serialization configuration decides which properties of the value appear in
        // the converted node.
        JsonNode node = mapper.convertValue(value, JsonNode.class);

        if (!node.isObject()) {
            return;
        }

        ObjectNode objectNode = parent.putObject(fieldName);
        objectNode.setAll((ObjectNode) node);
    }

    /**
     * Converts the whole collection in one call; a result that is not a JSON array is dropped
     * without writing the field. Otherwise its elements are copied, in the collection's order,
     * into a new array created under fieldName.
     */
    private void writeArray(
            @Nonnull ObjectMapper mapper,
            @Nonnull ObjectNode parent,
            @Nonnull String fieldName,
            @Nonnull Collection<?> value) {
        JsonNode node = mapper.convertValue(value, JsonNode.class);

        if (!node.isArray()) {
            return;
        }

        ArrayNode arrayNode = parent.putArray(fieldName);
        arrayNode.addAll((ArrayNode) node);
    }
}
