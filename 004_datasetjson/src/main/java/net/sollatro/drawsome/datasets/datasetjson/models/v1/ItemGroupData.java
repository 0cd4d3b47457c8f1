package net.sollatro.drawsome.datasets.datasetjson.models.v1;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Item group data object model.
 */
public final class ItemGroupData {

  // map of OID to item group
  @Nonnull
  private final Map<String, ItemGroup> itemGroups = new LinkedHashMap<>();

  /**
   * Adds an item group
   *
   * @param oid       item group OID
   * @param itemGroup item group
   */
  public void addItemGroup(@Nonnull String oid, @Nonnull ItemGroup itemGroup) {
    // Re-adding an existing OID replaces its group but keeps its original position in iteration
    // order.
    this.itemGroups.put(oid, itemGroup);
  }

  /**
   * @return read only set of item group OIDs
   */
  @Nonnull
  public Set<String> getItemGroupOids() {
    // This is a live view: later adds and removes show through it, in insertion order.
    return Collections.unmodifiableSet(this.itemGroups.keySet());
  }

  /**
   * Returns item group for the given oid.
   *
   * @param oid item group OID
   * @return item group or null
   */
  @Nullable
  public ItemGroup getItemGroup(String oid) {
    return this.itemGroups.get(oid);
  }

  /**
   * @return read only collection of item groups in this item group data
   */
  @Nonnull
  public Collection<ItemGroup> getItemGroups() {
    return Collections.unmodifiableCollection(this.itemGroups.values());
  }

  /**
   * @param oid item group OID
   * @return {@code true} if the data contains item group with the given OID; otherwise {@code false}
   */
  public boolean hasItemGroup(@Nonnull String oid) {
    return this.itemGroups.containsKey(oid);
  }

  /**
   * Removes item group from the data with the given OID
   *
   * @param oid OID of item group to remove
   * @return {@code true} if an item group was identified for removal; otherwise {@code false}
   */
  public boolean removeItemGroup(@Nonnull String oid) {
    // False when no group was stored under the OID.
    return this.itemGroups.remove(oid) != null;
  }

}
