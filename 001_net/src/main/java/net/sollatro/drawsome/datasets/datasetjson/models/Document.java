package net.sollatro.drawsome.datasets.datasetjson.models;

import java.util.Set;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * Represents the top-level JSON object in the Dataset JSON structure.
 * 
 *
 */
public final class Document implements Bag, ReadonlyBag {

	/**
	 * Scalar fields live in one property bag under these keys. The typed getters and setters and
	 * the generic Bag methods read and write the same entries, so a value set through either path
	 * is visible through the other.
	 */
	public static final String FILE_OID_FIELD_NAME = "fileOID";
	public static final String CREATION_DATE_TIME_FIELD_NAME = "creationDateTime";
	public static final String AS_OF_DATE_TIME_FIELD_NAME = "asOfDateTime";
	public static final String DATASET_JSON_VERSION_FIELD_NAME = "datasetJSONVersion";
	public static final String ORIGINATOR_FIELD_NAME = "originator";
	public static final String SOURCE_SYSTEM_FIELD_NAME = "sourceSystem";
	public static final String SOURCE_SYSTEM_VERSION_FIELD_NAME = "sourceSystemVersion";
	/**
	 * These two keys name child objects that are kept in their own fields rather than in the bag.
	 * Because of that, size, getPropertyKeys and getObject never include them.
	 */
	public static final String CLINICAL_DATA_FIELD_NAME = "clinicalData";
	public static final String REFERENCE_DATA_FIELD_NAME = "referenceData";

	/**
	 * Every date/time and version value is stored here as a plain string; nothing in this class
	 * parses or checks its format.
	 */
	private final DefaultBag properties = new DefaultBag();
	private ClinicalData clinicalData;
	private ReferenceData referenceData;

	/**
	 * Gets the fileOID field.
	 * 
	 * @return The fileOID.
	 */
	public String getFileOid() {
		return this.properties.getString(FILE_OID_FIELD_NAME);
	}

	/**
	 * Sets the fileOID field.
	 * 
	 * @param oid The fileOID.
	 */
	public void setFileOid(String oid) {
		this.properties.setString(FILE_OID_FIELD_NAME, oid);
	}

	/**
	 * Gets the creationDateTime field.
	 * 
	 * @return The creationDateTime.
	 */
	public String getCreationDateTime() {
		return this.properties.getString(CREATION_DATE_TIME_FIELD_NAME);
	}

	/**
	 * Sets the creationDateTime field.
	 * 
	 * @param value The creationDateTime.
	 */
	public void setCreationDateTime(String value) {
		this.properties.setString(CREATION_DATE_TIME_FIELD_NAME, value);
	}

	/**
	 * Gets the asOfDateTime field.
	 * 
	 * @return The asOfDateTime.
	 */
	public String getAsOfDateTime() {
		return this.properties.getString(AS_OF_DATE_TIME_FIELD_NAME);
	}

	/**
	 * Sets the asOfDateTime field.
	 * 
	 * @param value The asOfDateTime.
	 */
	public void setAsOfDateTime(String value) {
		this.properties.setString(AS_OF_DATE_TIME_FIELD_NAME, value);
	}

	/**
	 * Gets the datasetJSONVersion field.
	 * 
	 * @return The datasetJSONVersion.
	 */
	public String getDatasetJsonVersion() {
		return this.properties.getString(DATASET_JSON_VERSION_FIELD_NAME);
	}

	/**
	 * Sets the datasetJSONVersion field.
	 * 
	 * @param version The datasetJSONVersion.
	 */
	public void setDatasetJsonVersion(String version) {
		this.properties.setString(DATASET_JSON_VERSION_FIELD_NAME, version);
	}

	/**
	 * Gets the originator field.
	 * 
	 * @return The originator.
	 */
	public String getOriginator() {
		return this.properties.getString(ORIGINATOR_FIELD_NAME);
	}

	/**
	 * Sets the originator field.
	 * 
	 * @param originator The originator.
	 */
	public void setOriginator(String originator) {
		this.properties.setString(ORIGINATOR_FIELD_NAME, originator);
	}

	/**
	 * Gets the sourceSystem field.
	 * 
	 * @return The sourceSystem.
	 */
	public String getSourceSystem() {
		return this.properties.getString(SOURCE_SYSTEM_FIELD_NAME);
	}

	/**
	 * Sets the sourceSystem field.
	 * 
	 * @param sourceSystem The sourceSystem.
	 */
	public void setSourceSystem(String sourceSystem) {
		this.properties.setString(SOURCE_SYSTEM_FIELD_NAME, sourceSystem);
	}

	/**
	 * Gets the sourceSystemVersion field.
	 * 
	 * @return The sourceSystemVersion.
	 */
	public String getSourceSystemVersion() {
		return this.properties.getString(SOURCE_SYSTEM_VERSION_FIELD_NAME);
	}

	/**
	 * Sets the sourceSystemVersion field.
	 * 
	 * @param version The sourceSystemVersion.
	 */
	public void setSourceSystemVersion(String version) {
		this.properties.setString(SOURCE_SYSTEM_VERSION_FIELD_NAME, version);
	}

	/**
	 * Gets the clinicalData object.
	 * 
	 * @return The clinicalData object.
	 */
	public ClinicalData getClinicalData() {
		// Null until setClinicalData is called. The same holds for referenceData, and either child
		// may be absent independently of the other.
		return this.clinicalData;
	}

	/**
	 * Sets the clinicalData object.
	 * 
	 * @param data The clinicalData object.
	 */
	public void setClinicalData(ClinicalData data) {
		// Replaces any earlier clinicalData object; passing null clears it.
		this.clinicalData = data;
	}

	/**
	 * Gets the referenceData object.
	 * 
	 * @return The referenceData object.
	 */
	public ReferenceData getReferenceData() {
		return this.referenceData;
	}

	/**
	 * Sets the referenceData object.
	 * 
	 * @param data The referenceData object.
	 */
	public void setReferenceData(ReferenceData data) {
		this.referenceData = data;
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
