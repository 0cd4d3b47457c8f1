package net.sollatro.drawsome.datasets.datasetjson.models;

import java.util.Set;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * Represents the data from the clinicalData or referenceData objects in the
 * Dataset JSON structure.
 * 
 *
 */
public abstract class DatasetJsonData implements Bag, ReadonlyBag {

	/**
	 * These keys are shared by the typed accessors and the generic Bag methods.
	 * setObject("studyOID", x) changes what getStudyOid returns, and remove with the same key
	 * clears it.
	 */
	public static final String STUDY_OID_FIELD_NAME = "studyOID";
	public static final String METADATA_VERSION_OID_FIELD_NAME = "metaDataVersionOID";
	public static final String METADATA_REF_FIELD_NAME = "metaDataRef";
	public static final String ITEM_GROUP_DATA_FIELD_NAME = "itemGroupData";

	private final DefaultBag properties = new DefaultBag();
	/**
	 * Held outside the property bag, so size and getPropertyKeys never count it and
	 * getObject(ITEM_GROUP_DATA_FIELD_NAME) does not return it.
	 */
	private ItemGroupData itemGroupData;

	/**
	 * Only subclasses can build this type. ClinicalData and ReferenceData add nothing, so the two
	 * differ only by class.
	 */
	protected DatasetJsonData() {
		// Intentionally empty.
	}

	/**
	 * Gets the studyOID field.
	 * 
	 * @return The studyOID.
	 */
	public String getStudyOid() {
		return this.properties.getString(STUDY_OID_FIELD_NAME);
	}

	/**
	 * Sets the studyOID field.
	 * 
	 * @param oid The studyOID.
	 */
	public void setStudyOid(String oid) {
		this.properties.setString(STUDY_OID_FIELD_NAME, oid);
	}

	/**
	 * Gets the metaDataVersionOID field.
	 * 
	 * @return The metaDataVersionOID.
	 */
	public String getMetadataVersionOid() {
		return this.properties.getString(METADATA_VERSION_OID_FIELD_NAME);
	}

	/**
	 * Sets the metaDataVersionOID field.
	 * 
	 * @param oid The metaDataVersionOID.
	 */
	public void setMetadataVersionOid(String oid) {
		this.properties.setString(METADATA_VERSION_OID_FIELD_NAME, oid);
	}

	/**
	 * Gets the metaDataRef field.
	 * 
	 * @return The metaDataRef.
	 */
	public String getMetadataRef() {
		return this.properties.getString(METADATA_REF_FIELD_NAME);
	}

	/**
	 * Sets the metaDataRef field.
	 * 
	 * @param ref The metaDataRef.
	 */
	public void setMetadataRef(String ref) {
		this.properties.setString(METADATA_REF_FIELD_NAME, ref);
	}

	/**
	 * Gets the itemGroupData object.
	 * 
	 * @return The itemGroupData object.
	 */
	public ItemGroupData getItemGroupData() {
		return this.itemGroupData;
	}

	/**
	 * Sets the itemGroupData object.
	 * 
	 * @param data The itemGroupData object.
	 */
	public void setItemGroupData(ItemGroupData data) {
		this.itemGroupData = data;
	}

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
