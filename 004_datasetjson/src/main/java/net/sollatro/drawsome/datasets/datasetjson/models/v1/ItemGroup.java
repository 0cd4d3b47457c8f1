package net.sollatro.drawsome.datasets.datasetjson.models.v1;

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
import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * Item group object model.
 */
public final class ItemGroup implements Bag, ReadonlyBag {

  /**
   * The records key holds the declared count. It is stored apart from the records list and never
   * derived from it.
   */
  public static final String RECORDS_FIELD_NAME = "records";
  public static final String NAME_FIELD_NAME = "name";
  public static final String LABEL_FIELD_NAME = "label";
  public static final String ITEMS_FIELD_NAME = "items";
  public static final String ITEM_DATA_FIELD_NAME = "itemData";

  @Nonnull
  private final DefaultBag properties = new DefaultBag();

  /**
   * Insertion order is kept, and duplicates are allowed because add never checks membership.
   */
  @Nonnull
  private final List<Item> items = new ArrayList<>();

  /**
   * Arrays compare by identity, so removeRecord only drops the exact array instance that was
   * added.
   */
  @Nonnull
  private final List<Object[]> records = new ArrayList<>();

  /**
   * @return item record count
   */
  @Nullable
  public Long getRecordCount() {
    return this.properties.getLong(RECORDS_FIELD_NAME);
  }

  /**
   * Sets the item record count
   *
   * @param count record count
   */
  public void setRecordCount(long count) {
    // The primitive overload always writes a value, while the Long overload accepts null.
    this.properties.setLong(RECORDS_FIELD_NAME, count);
  }

  /**
   * Sets the item record count
   *
   * @param rc record count
   */
  public void setRecordCount(@Nullable Long rc) {
    this.properties.setLong(RECORDS_FIELD_NAME, rc);
  }

  /**
   * @return item group name
   */
  @Nullable
  public String getName() {
    return this.properties.getString(NAME_FIELD_NAME);
  }

  /**
   * Sets item group name
   *
   * @param name item group name
   */
  public void setName(@Nullable String name) {
    this.properties.setString(NAME_FIELD_NAME, name);
  }

  /**
   * @return item group label
   */
  @Nullable
  public String getLabel() {
    return this.properties.getString(LABEL_FIELD_NAME);
  }

  /**
   * Sets item group label
   *
   * @param label item group label
   */
  public void setLabel(@Nullable String label) {
    this.properties.setString(LABEL_FIELD_NAME, label);
  }

  /**
   * Adds an item to the item group
   *
   * @param item item to add
   */
  public void addItem(@Nonnull Item item) {
    Objects.requireNonNull(item);
    this.items.add(item);
  }

  /**
   * Removes an item from the item group
   *
   * @param item item to remove
   * @return {@code true} if successful
   */
  public boolean removeItem(@Nonnull Item item) {
    // Returns false when the item is absent. It matches by identity because Item defines no
    // equals.
    return this.items.remove(item);
  }

  /**
   * @return items read only list
   */
  @Nonnull
  public List<Item> getItems() {
    // This is an unmodifiable view, not a copy, so later adds and removes show through it.
    return Collections.unmodifiableList(this.items);
  }

  /**
   * Adds a record to the item group
   *
   * @param record an array of objects that represents the data columns of the record
   */
  public void addRecord(@Nonnull Object[] record) {
    // The array is stored without copying, so later writes to it change the stored record.
    Objects.requireNonNull(record);
    this.records.add(record);
  }

  /**
   * Removes a record from the item group
   *
   * @param record an array of objects that represents the data columns of the record
   * @return {@code true} if the record was removed
   */
  public boolean removeRecord(@Nonnull Object[] record) {
    return this.records.remove(record);
  }

  /**
   * @return read only collection of records of the item group
   */
  @Nonnull
  public Collection<Object[]> getRecords() {
    return Collections.unmodifiableList(this.records);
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
