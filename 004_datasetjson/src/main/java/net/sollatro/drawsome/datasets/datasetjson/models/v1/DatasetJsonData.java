package net.sollatro.drawsome.datasets.datasetjson.models.v1;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * Dataset JSON data object model.
 */
public abstract class DatasetJsonData implements Bag, ReadonlyBag {

  /**
   * These are the bag keys for the scalar properties. Calling setObject with the same name reads
   * and writes the same entry as the typed accessors.
   */
  public static final String STUDY_OID_FIELD_NAME = "studyOID";
  public static final String METADATA_VERSION_OID_FIELD_NAME = "metaDataVersionOID";
  public static final String METADATA_REF_FIELD_NAME = "metaDataRef";
  public static final String ITEM_GROUP_DATA_FIELD_NAME = "itemGroupData";

  @Nonnull
  private final DefaultBag properties = new DefaultBag();

  /**
   * This is held outside the property bag, so size and getPropertyKeys never include it.
   */
  @Nullable
  private ItemGroupData itemGroupData;

  /**
   * Protected so that only subclasses such as ClinicalData and ReferenceData are created.
   */
  protected DatasetJsonData() {
  }

  /**
   * @return the study OID of the data
   */
  @Nullable
  public String getStudyOid() {
    return this.properties.getString(STUDY_OID_FIELD_NAME);
  }

  /**
   * Sets the study OID of the data
   *
   * @param oid study OID
   */
  public void setStudyOid(@Nullable String oid) {
    this.properties.setString(STUDY_OID_FIELD_NAME, oid);
  }

  /**
   * @return the metadata version OID of the data
   */
  @Nullable
  public String getMetadataVersionOid() {
    return this.properties.getString(METADATA_VERSION_OID_FIELD_NAME);
  }

  /**
   * Sets the metadata version OID of the data
   *
   * @param oid metadata version OID
   */
  public void setMetadataVersionOid(@Nullable String oid) {
    this.properties.setString(METADATA_VERSION_OID_FIELD_NAME, oid);
  }

  /**
   * @return the metadata ref of the data
   */
  @Nullable
  public String getMetadataRef() {
    return this.properties.getString(METADATA_REF_FIELD_NAME);
  }

  /**
   * Sets the metadata ref of the data
   *
   * @param ref metadata ref
   */
  public void setMetadataRef(@Nullable String ref) {
    this.properties.setString(METADATA_REF_FIELD_NAME, ref);
  }

  /**
   * @return item group data
   */
  @Nullable
  public ItemGroupData getItemGroupData() {
    return this.itemGroupData;
  }

  /**
   * Sets the item group data
   *
   * @param data item group data
   */
  public void setItemGroupData(@Nullable ItemGroupData data) {
    this.itemGroupData = data;
  }

  /**
   * Generic bag access goes straight to the property bag and cannot reach itemGroupData.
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
