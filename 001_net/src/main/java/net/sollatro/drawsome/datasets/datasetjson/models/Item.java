package net.sollatro.drawsome.datasets.datasetjson.models;

import java.util.Set;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * Represents items underneath the items call in the metadata object.
 * 
 *
 */
public final class Item implements Bag, ReadonlyBag {

	/**
	 * These two constants are not keys in the property bag and are not read anywhere in this
	 * class.
	 */
	public static final String ITEM_GROUP_DATA_SEQUENCE_NAME = "ITEMGROUPDATASEQ";
	public static final String ITEM_GROUP_DATA_SEQUENCE_LABEL = "Record identifier";

	/**
	 * Keys for the property bag. The Bag methods reach the same entries, so
	 * setObject(TYPE_FIELD_NAME, x) is what getType reads back, and remove(TYPE_FIELD_NAME) makes
	 * it absent again.
	 */
	public static final String OID_FIELD_NAME = "OID";
	public static final String NAME_FIELD_NAME = "name";
	public static final String LABEL_FIELD_NAME = "label";
	public static final String TYPE_FIELD_NAME = "type";
	public static final String LENGTH_FIELD_NAME = "length";
	public static final String DISPLAY_FORMAT_FIELD_NAME = "displayFormat";
	public static final String KEY_SEQUENCE_FIELD_NAME = "keySequence";

	private final DefaultBag properties = new DefaultBag();

	/**
	 * Gets the OID field.
	 * 
	 * @return The OID.
	 */
	public String getOid() {
		return this.properties.getString(OID_FIELD_NAME);
	}

	/**
	 * Sets the OID field.
	 * 
	 * @param oid The OID.
	 */
	public void setOid(String oid) {
		this.properties.setObject(OID_FIELD_NAME, oid);
	}

	/**
	 * Gets the name field.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return this.properties.getString(NAME_FIELD_NAME);
	}

	/**
	 * Sets the name field.
	 * 
	 * @param name The name.
	 */
	public void setName(String name) {
		this.properties.setObject(NAME_FIELD_NAME, name);
	}

	/**
	 * Gets the label field.
	 * 
	 * @return The label.
	 */
	public String getLabel() {
		return this.properties.getString(LABEL_FIELD_NAME);
	}

	/**
	 * Sets the label field.
	 * 
	 * @param label The label.
	 */
	public void setLabel(String label) {
		this.properties.setObject(LABEL_FIELD_NAME, label);
	}

	/**
	 * Gets the type field.
	 * 
	 * @return The type.
	 */
	public String getType() {
		return this.properties.getString(TYPE_FIELD_NAME);
	}

	/**
	 * Sets the type field.
	 * 
	 * @param type The type.
	 */
	public void setType(String type) {
		this.properties.setString(TYPE_FIELD_NAME, type);
	}

	/**
	 * Gets the length field.
	 * 
	 * @return The length.
	 */
	public Integer getLength() {
		// Length and keySequence use boxed Integer in both directions, so callers can pass and
		// receive null rather than a primitive default.
		return this.properties.getInteger(LENGTH_FIELD_NAME);
	}

	/**
	 * Sets the length field.
	 * 
	 * @param length The length.
	 */
	public void setLength(Integer length) {
		this.properties.setInteger(LENGTH_FIELD_NAME, length);
	}

	/**
	 * Gets the displayFormat field.
	 * 
	 * @return The displayFormat.
	 */
	public String getDisplayFormat() {
		return this.properties.getString(DISPLAY_FORMAT_FIELD_NAME);
	}

	/**
	 * Sets the displayFormat field.
	 * 
	 * @param format The displayFormat.
	 */
	public void setDisplayFormat(String format) {
		this.properties.setString(DISPLAY_FORMAT_FIELD_NAME, format);
	}

	/**
	 * Gets the keySequence field.
	 * 
	 * @return The keySequence.
	 */
	public Integer getKeySequence() {
		return this.properties.getInteger(KEY_SEQUENCE_FIELD_NAME);
	}

	/**
	 * Sets the keySequence field.
	 * 
	 * @param keySequence The keySequence.
	 */
	public void setKeySequence(Integer keySequence) {
		this.properties.setInteger(KEY_SEQUENCE_FIELD_NAME, keySequence);
	}

	/*
	 * Bag and ReadonlyBag implementation members
	 */

	@Override
	public void setObject(String name, Object value) {
		this.properties.setObject(name, value);
	}

	@Override
	public boolean remove(String name) {
		return this.properties.remove(name);
	}

	@Override
	public int size() {
		return this.properties.size();
	}

	@Override
	public Set<String> getPropertyKeys() {
		return this.properties.getPropertyKeys();
	}

	@Override
	public Object getObject(String name) {
		return this.properties.getObject(name);
	}

}
