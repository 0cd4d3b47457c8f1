package net.sollatro.drawsome.datasets.datasetjson.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * Represents an itemGroupOID object in the itemGroupData object in the Dataset
 * JSON structure.
 * 
 *
 */
public final class ItemGroup implements Bag, ReadonlyBag {

	/**
	 * RECORDS_FIELD_NAME holds a count in the bag that is separate from the records list.
	 * addRecord and removeRecord never update it, so the two can disagree.
	 */
	public static final String RECORDS_FIELD_NAME = "records";
	public static final String NAME_FIELD_NAME = "name";
	public static final String LABEL_FIELD_NAME = "label";
	public static final String ITEMS_FIELD_NAME = "items";
	public static final String ITEM_DATA_FIELD_NAME = "itemData";

	private final DefaultBag properties = new DefaultBag();
	/**
	 * Items and records are kept outside the bag, so size and getPropertyKeys count only the
	 * scalar fields.
	 */
	private final List<Item> items = new ArrayList<>();
	private final List<Object[]> records = new ArrayList<>();

	/**
	 * Gets the records field.
	 * 
	 * @return The records.
	 */
	public Long getRecordCount() {
		return this.properties.getLong(RECORDS_FIELD_NAME);
	}

	/**
	 * Sets the records field.
	 * 
	 * @param count The records.
	 */
	public void setRecordCount(long count) {
		this.properties.setLong(RECORDS_FIELD_NAME, count);
	}

	/**
	 * Sets the records field.
	 * 
	 * @param count The records.
	 */
	public void setRecordCount(Long count) {
		this.properties.setLong(RECORDS_FIELD_NAME, count);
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
		this.properties.setString(NAME_FIELD_NAME, name);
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
		this.properties.setString(LABEL_FIELD_NAME, label);
	}

	/**
	 * Adds an item to the items field.
	 * 
	 * @param item The object to add to the items field.
	 */
	public void addItem(Item item) {
		// A null item is rejected with NullPointerException; addRecord applies the same check to
		// records.
		Objects.requireNonNull(item);

		this.items.add(item);
	}

	/**
	 * Removes the first occurrence of the item in the items field.
	 * 
	 * @param item The object to remove from the items field.
	 * @return {@code true} if the item was successfully removed; {@code false}
	 *   if the item was not itself contained by the collection. 
	 */
	public boolean removeItem(Item item) {
		// List.remove uses equals, and Item does not override it. Only the very instance that was
		// added is removed, not another item with the same fields.
		return this.items.remove(item);
	}

	/**
	 * Gets an iterable collection of the items in the items field.
	 * 
	 * @return The collection backing the items field.
	 */
	public Collection<Item> getItems() {
		// This is the live list, in insertion order, so changes made by the caller go straight
		// into this group.
		return this.items;
	}

	/**
	 * Adds a record to the itemData field.
	 * 
	 * @param record The data to add to the itemData field.
	 */
	public void addRecord(Object[] record) {
		Objects.requireNonNull(record);

		this.records.add(record);
	}

	/**
	 * Removes the first occurrence of the item in the itemData field.
	 * 
	 * @param record The data to remove from the itemData field.
	 * @return {@code true} if the item was successfully removed; {@code false}
	 *   if the item was not contained by the collection. 
	 */
	public boolean removeRecord(Object[] record) {
		// Arrays compare by identity, so only the array object passed to addRecord is removed, not
		// one with equal contents.
		return this.records.remove(record);
	}

	/**
	 * Gets an iterable collection of records in the itemData field.
	 * 
	 * @return The collection backing the itemData field.
	 */
	public Collection<Object[]> getRecords() {
		return this.records;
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
