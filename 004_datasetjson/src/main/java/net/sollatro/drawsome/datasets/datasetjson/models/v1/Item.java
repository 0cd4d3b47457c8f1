package net.sollatro.drawsome.datasets.datasetjson.models.v1;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * Item object model.
 */
public final class Item implements Bag, ReadonlyBag {

  /**
   * Name and label of the record-identifier column.
   */
  public static final String ITEM_GROUP_DATA_SEQUENCE_NAME = "ITEMGROUPDATASEQ";

  public static final String ITEM_GROUP_DATA_SEQUENCE_LABEL = "Record identifier";

  /**
   * These are the bag keys for item properties. Calling setObject with these names shares entries
   * with the typed accessors.
   */
  public static final String OID_FIELD_NAME = "OID";
  public static final String NAME_FIELD_NAME = "name";
  public static final String LABEL_FIELD_NAME = "label";
  public static final String TYPE_FIELD_NAME = "type";
  public static final String LENGTH_FIELD_NAME = "length";
  public static final String DISPLAY_FORMAT_FIELD_NAME = "displayFormat";
  public static final String KEY_SEQUENCE_FIELD_NAME = "keySequence";

  /**
   * All item properties live in this bag. Item defines no equals, so list removal in ItemGroup
   * matches by identity.
   */
  @Nonnull
  private final DefaultBag properties = new DefaultBag();

  /**
   * @return item OID
   */
  @Nullable
  public String getOid() {
    return this.properties.getString(OID_FIELD_NAME);
  }

  /**
   * Sets item OID
   *
   * @param oid item OID
   */
  public void setOid(@Nullable String oid) {
    this.properties.setObject(OID_FIELD_NAME, oid);
  }

  /**
   * @return item name
   */
  @Nullable
  public String getName() {
    return this.properties.getString(NAME_FIELD_NAME);
  }

  /**
   * Sets item name
   *
   * @param name item name
   */
  public void setName(@Nullable String name) {
    this.properties.setObject(NAME_FIELD_NAME, name);
  }

  /**
   * @return item label
   */
  @Nullable
  public String getLabel() {
    return this.properties.getString(LABEL_FIELD_NAME);
  }

  /**
   * Sets item label
   *
   * @param label item label
   */
  public void setLabel(@Nullable String label) {
    this.properties.setObject(LABEL_FIELD_NAME, label);
  }

  /**
   * @return item data type as string
   */
  @Nullable
  public String getType() {
    // This is the raw type literal. DataType.parse maps it to the enum and returns null for
    // unknown text.
    return this.properties.getString(TYPE_FIELD_NAME);
  }

  /**
   * Sets the item data type
   *
   * @param type item data type as string
   */
  public void setType(@Nullable String type) {
    this.properties.setString(TYPE_FIELD_NAME, type);
  }

  /**
   * @return item data length
   */
  @Nullable
  public Integer getLength() {
    return this.properties.getInteger(LENGTH_FIELD_NAME);
  }

  /**
   * Sets the item data length
   *
   * @param length item data length
   */
  public void setLength(@Nullable Integer length) {
    this.properties.setInteger(LENGTH_FIELD_NAME, length);
  }

  /**
   * @return item display format
   */
  @Nullable
  public String getDisplayFormat() {
    return this.properties.getString(DISPLAY_FORMAT_FIELD_NAME);
  }

  /**
   * Sets the item display format
   *
   * @param format display format
   */
  public void setDisplayFormat(@Nullable String format) {
    this.properties.setString(DISPLAY_FORMAT_FIELD_NAME, format);
  }

  /**
   * @return item key sequence
   */
  @Nullable
  public Integer getKeySequence() {
    return this.properties.getInteger(KEY_SEQUENCE_FIELD_NAME);
  }

  /**
   * Sets the item key sequence; null is passed on to the bag unchanged.
   */
  public void setKeySequence(@Nullable Integer keySequence) {
    this.properties.setInteger(KEY_SEQUENCE_FIELD_NAME, keySequence);
  }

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
