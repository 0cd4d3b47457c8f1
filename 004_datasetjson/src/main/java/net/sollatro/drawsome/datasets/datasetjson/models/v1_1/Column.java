/*
 * Models one column definition whose values all live in a single private key-value bag, keyed by
 * the string constants below. Each typed getter and setter reads or writes one of those keys. The
 * generic Bag methods act on the same store, so named accessors and key-based access see the same
 * entries. Document keeps these objects in its column list and serializes them through the mapper.
 */
package net.sollatro.drawsome.datasets.datasetjson.models.v1_1;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;

/**
 * Represents a single column definition in the Dataset JSON model.
 */
public final class Column implements Bag {
    /**
     * Keys under which each accessor stores its value in the bag; renaming one changes which entry
     * the matching getter and setter reach, and entries already stored under the old key are no
     * longer found by them.
     */
    public static final String ITEM_OID_FIELD_NAME = "itemOID";
    public static final String NAME_FIELD_NAME = "name";
    public static final String LABEL_FIELD_NAME = "label";
    public static final String DATA_TYPE_FIELD = "dataType";
    public static final String TARGET_DATA_TYPE_FIELD_NAME = "targetDataType";
    public static final String LENGTH_FIELD_NAME = "length";
    public static final String DISPLAY_FORMAT_FIELD_NAME = "displayFormat";
    public static final String KEY_SEQUENCE_FIELD_NAME = "keySequence";

    /**
     * Sole state of the object: created with it and final, so it is never null, and size,
     * getPropertyKeys and getObject report only what is stored here.
     */
    @Nonnull
    private final Bag properties = new DefaultBag();

    @Nullable
    @JsonIgnore
    public String getItemOid() {
        return properties.getString(ITEM_OID_FIELD_NAME);
    }

    @JsonIgnore
    public void setItemOid(@Nullable String oid) {
        properties.setString(ITEM_OID_FIELD_NAME, oid);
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

    @Nullable
    @JsonIgnore
    public String getDataType() {
        return properties.getString(DATA_TYPE_FIELD);
    }

    @JsonIgnore
    public void setDataType(@Nullable String type) {
        properties.setString(DATA_TYPE_FIELD, type);
    }

    @Nullable
    public String getTargetDataType() {
        return properties.getString(TARGET_DATA_TYPE_FIELD_NAME);
    }

    @JsonIgnore
    public void setTargetDataType(@Nullable String type) {
        properties.setString(TARGET_DATA_TYPE_FIELD_NAME, type);
    }

    @Nullable
    @JsonIgnore
    public Integer getLength() {
        return properties.getInteger(LENGTH_FIELD_NAME);
    }

    /**
     * Returns a primitive int by leaving the fallback to the bag, so callers avoid unboxing the
     * possibly null Integer from getLength; getLengthOrElse(0) always yields an int where
     * getLength may yield null.
     */
    public int getLengthOrElse(int defaultValue) {
        return properties.getIntegerOrElse(LENGTH_FIELD_NAME, defaultValue);
    }

    @JsonIgnore
    public void setLength(@Nullable Integer length) {
        properties.setInteger(LENGTH_FIELD_NAME, length);
    }

    @Nullable
    @JsonIgnore
    public String getDisplayFormat() {
        return properties.getString(DISPLAY_FORMAT_FIELD_NAME);
    }

    @JsonIgnore
    public void setDisplayFormat(@Nullable String displayFormat) {
        properties.setString(DISPLAY_FORMAT_FIELD_NAME, displayFormat);
    }

    @Nullable
    @JsonIgnore
    public Integer getKeySequence() {
        return properties.getInteger(KEY_SEQUENCE_FIELD_NAME);
    }

    /**
     * Same pattern as getLengthOrElse, applied to the key sequence entry.
     */
    public int getKeySequenceOrElse(int defaultValue) {
        return properties.getIntegerOrElse(KEY_SEQUENCE_FIELD_NAME, defaultValue);
    }

    @JsonIgnore
    public void setKeySequence(@Nullable Integer keySequence) {
        properties.setInteger(KEY_SEQUENCE_FIELD_NAME, keySequence);
    }

    /**
     * Accepts any key, not only the constants above; a write under one of them, such as "name",
     * lands in the same entry that getName reads.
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
}
