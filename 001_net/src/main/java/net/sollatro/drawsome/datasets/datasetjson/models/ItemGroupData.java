package net.sollatro.drawsome.datasets.datasetjson.models;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents the itemGroupOID objects in the clinicalData or referenceData
 * objects in the Dataset JSON structure.
 * 
 *
 */
public final class ItemGroupData {

	/**
	 * LinkedHashMap keeps groups in insertion order for getItemGroupOids and getItemGroups.
	 * Re-adding an existing OID replaces the group but keeps its original position.
	 */
	private final Map<String, ItemGroup> itemGroups = new LinkedHashMap<>();

	/**
	 * Adds an item group to the internal hash map.
	 * 
	 * @param oid The item group OID.
	 * @param itemGroup The item group itself.
	 */
	public void addItemGroup(String oid, ItemGroup itemGroup) {
		this.itemGroups.put(oid, itemGroup);
	}

	/**
	 * Gets the set of item group OIDs.
	 * 
	 * @return The set of item group OIDs.
	 */
	public Set<String> getItemGroupOids() {
		// The key set, like the values collection, is a live view, so removing through it removes
		// the group here.
		return this.itemGroups.keySet();
	}

	/**
	 * Gets the item group associated with the item group OID.
	 * 
	 * @param oid The item group OID for which to find the associated item
	 *   group object.
	 * @return The associated item group, or {@code null} if the item group OID
	 *   is not present in the collection.
	 */
	public ItemGroup getItemGroup(String oid) {
		return this.itemGroups.get(oid);
	}

	/**
	 * Gets each of the item groups associated with this collection.
	 * 
	 * @return The collection of item groups.
	 */
	public Collection<ItemGroup> getItemGroups() {
		return this.itemGroups.values();
	}

	/**
	 * Gets a flag indicating whether an item group with the specified OID
	 * exists within this metadata structure.
	 * 
	 * @param oid The item group OID to look up.
	 * @return A value indicating whether the item OID is present.
	 */
	public boolean hasItemGroup(String oid) {
		return this.itemGroups.containsKey(oid);
	}

	/**
	 * Removes an item group with the specified OID.
	 * 
	 * @param oid The item group OID for which to remove the item.
	 * @return A value indicating whether the item was removed.
	 */
	public boolean removeItemGroup(String oid) {
		// Returns false both when the OID is absent and when it was mapped to a null group.
		return this.itemGroups.remove(oid) != null;
	}

}
