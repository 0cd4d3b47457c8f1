package net.sollatro.drawsome.datasets.datasetjson.models.v1;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * Dataset JSON document object model.
 */
public final class Document implements Bag, ReadonlyBag {

  /**
   * These are the bag keys for the document-level scalars. Calling setObject with these names
   * shares the entries used by the typed setters.
   */
  public static final String FILE_OID_FIELD_NAME = "fileOID";
  public static final String CREATION_DATE_TIME_FIELD_NAME = "creationDateTime";
  public static final String AS_OF_DATE_TIME_FIELD_NAME = "asOfDateTime";
  public static final String DATASET_JSON_VERSION_FIELD_NAME = "datasetJSONVersion";
  public static final String ORIGINATOR_FIELD_NAME = "originator";
  public static final String SOURCE_SYSTEM_FIELD_NAME = "sourceSystem";
  public static final String SOURCE_SYSTEM_VERSION_FIELD_NAME = "sourceSystemVersion";
  public static final String CLINICAL_DATA_FIELD_NAME = "clinicalData";
  public static final String REFERENCE_DATA_FIELD_NAME = "referenceData";

  @Nonnull
  private final DefaultBag properties = new DefaultBag();

  /**
   * The two data sections are plain fields, not bag entries, so they never show up in size or
   * getPropertyKeys.
   */
  @Nullable
  private ClinicalData clinicalData;

  @Nullable
  private ReferenceData referenceData;

  /**
   * @return the file OID of the document.
   */
  @Nullable
  public String getFileOid() {
    return this.properties.getString(FILE_OID_FIELD_NAME);
  }

  /**
   * Sets the file OID of the document.
   *
   * @param oid file OID
   */
  public void setFileOid(@Nullable String oid) {
    this.properties.setString(FILE_OID_FIELD_NAME, oid);
  }

  /**
   * @return the creation date time of the document.
   */
  @Nullable
  public String getCreationDateTime() {
    // Stored as text, with no date parsing or format check on get or set.
    return this.properties.getString(CREATION_DATE_TIME_FIELD_NAME);
  }

  /**
   * Sets the creation date time of the document
   *
   * @param value creation date time
   */
  public void setCreationDateTime(@Nullable String value) {
    this.properties.setString(CREATION_DATE_TIME_FIELD_NAME, value);
  }

  /**
   * @return the as of date time of the document
   */
  @Nullable
  public String getAsOfDateTime() {
    return this.properties.getString(AS_OF_DATE_TIME_FIELD_NAME);
  }

  /**
   * Sets the as of date time of the document
   *
   * @param value as of date time
   */
  public void setAsOfDateTime(@Nullable String value) {
    this.properties.setString(AS_OF_DATE_TIME_FIELD_NAME, value);
  }

  /**
   * @return the Dataset JSON version string of the document
   */
  @Nullable
  public String getDatasetJsonVersion() {
    // Kept as the raw string; it is not matched against DatasetJsonVersion here.
    return this.properties.getString(DATASET_JSON_VERSION_FIELD_NAME);
  }

  /**
   * Sets the Dataset JSON version string of the document
   *
   * @param version Dataset JSON version string
   */
  public void setDatasetJsonVersion(@Nullable String version) {
    this.properties.setString(DATASET_JSON_VERSION_FIELD_NAME, version);
  }

  /**
   * @return the originator of the document
   */
  @Nullable
  public String getOriginator() {
    return this.properties.getString(ORIGINATOR_FIELD_NAME);
  }

  /**
   * Sets the originator of the document
   *
   * @param originator document originator
   */
  public void setOriginator(@Nullable String originator) {
    this.properties.setString(ORIGINATOR_FIELD_NAME, originator);
  }

  /**
   * @return the source system of the document
   */
  @Nullable
  public String getSourceSystem() {
    return this.properties.getString(SOURCE_SYSTEM_FIELD_NAME);
  }

  /**
   * Sets the source system of the document
   *
   * @param sourceSystem source system
   */
  public void setSourceSystem(@Nullable String sourceSystem) {
    this.properties.setString(SOURCE_SYSTEM_FIELD_NAME, sourceSystem);
  }

  /**
   * @return the source system version of the document
   */
  @Nullable
  public String getSourceSystemVersion() {
    return this.properties.getString(SOURCE_SYSTEM_VERSION_FIELD_NAME);
  }

  /**
   * Sets the source system version of the document
   *
   * @param version source system version
   */
  public void setSourceSystemVersion(@Nullable String version) {
    this.properties.setString(SOURCE_SYSTEM_VERSION_FIELD_NAME, version);
  }

  /**
   * @return the clinical data of the document
   */
  @Nullable
  public ClinicalData getClinicalData() {
    return this.clinicalData;
  }

  /**
   * Sets the clinical data of the document
   *
   * @param data clinical data
   */
  public void setClinicalData(@Nullable ClinicalData data) {
    // The reference is stored as given, so later changes to the ClinicalData are visible through
    // this document.
    this.clinicalData = data;
  }

  /**
   * @return the reference data of the document
   */
  @Nullable
  public ReferenceData getReferenceData() {
    return this.referenceData;
  }

  /**
   * Sets the reference data of the document
   *
   * @param data reference data
   */
  public void setReferenceData(@Nullable ReferenceData data) {
    this.referenceData = data;
  }

  /**
   * Bag operations act only on the scalar properties. clinicalData and referenceData are left
   * unaffected, even by remove.
   */
  @Override
  public void setObject(@Nonnull String name, @Nullable Object value) {
    this.properties.setObject(name, value);
  }

  @Override
  public boolean remove(@Nonnull String name) {
    return this.properties.remove(name);
  }

  @Override
  public int size() {
    return this.properties.size();
  }

  @Override
  @Nonnull
  public Set<String> getPropertyKeys() {
    return this.properties.getPropertyKeys();
  }

  @Override
  @Nullable
  public Object getObject(@Nonnull String name) {
    return this.properties.getObject(name);
  }

}
