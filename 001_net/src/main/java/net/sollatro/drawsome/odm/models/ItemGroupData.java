/*
 * Holds the values recorded for one item group, written as the ItemGroupData element. The group is
 * named by the ItemGroupOID attribute, a sequence number sits in data:ItemGroupDataSeq, and each
 * value is an ItemData child kept in one list. Children enter through the null-checking
 * addItemData overloads; getRecognizedElements and deepCopy both walk that list.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This element is used to convey values organized in terms of ItemGroups.
 */
public final class ItemGroupData extends AbstractElement {

    public static final String ELEMENT = "ItemGroupData";
    public static final String ITEM_GROUP_OID_ATTRIBUTE = "ItemGroupOID";
    public static final String ITEM_GROUP_DATA_SEQUENCE_ATTRIBUTE_LOCAL_NAME = "ItemGroupDataSeq";
    public static final String ITEM_GROUP_DATA_SEQUENCE_ATTRIBUTE = "data:ItemGroupDataSeq";

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<ItemData> items = new ArrayList<>();

    @Override
    @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    public void addItemData(@Nonnull final ItemData data) {
        items.add(Objects.requireNonNull(data));
    }

    /**
     * Goes through the single-item overload, so a null element throws NullPointerException after
     * the earlier items have been added.
     */
    public void addItemData(@Nonnull final Collection<ItemData> items) {
        for (final ItemData itemData : items) {
            addItemData(itemData);
        }
    }

    @JsonIgnore
    @Nonnull
    public Collection<ItemData> getItemData() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Removes only the first equal element; the collection overload removes every occurrence of
     * each element.
     */
    public boolean removeItemData(@Nonnull final ItemData data) {
        return items.remove(data);
    }

    public boolean removeItemData(@Nonnull final Collection<ItemData> items) {
        return this.items.removeAll(items);
    }

    public void clearItemData() {
        items.clear();
    }

    @JsonIgnore
    @Nullable
    public String getItemGroupOid() {
        return getString(ITEM_GROUP_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setItemGroupOid(@Nullable String value) {
        setString(ITEM_GROUP_OID_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public Integer getItemGroupSequence() {
        return getInteger(ITEM_GROUP_DATA_SEQUENCE_ATTRIBUTE);
    }

    @JsonIgnore
    public int getItemGroupSequenceOrElse(int defaultValue) {
        return getIntegerOrElse(ITEM_GROUP_DATA_SEQUENCE_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setItemGroupSequence(@Nullable Integer value) {
        setInteger(ITEM_GROUP_DATA_SEQUENCE_ATTRIBUTE, value);
    }

    /**
     * A read-only view over the live list, not a copy, so items added later show through a view
     * taken earlier.
     */
    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.unmodifiableCollection(items);
    }

    @Override
    @Nonnull
    public String toString() {
        return "ItemGroupData: (" + getItemGroupOid() + ")";
    }

    /**
     * Copies inherited state via deepCopyCommon, then adds a deep copy of each item in the same
     * order.
     */
    @Override
    @Nonnull
    public ItemGroupData deepCopy() {
        final ItemGroupData copy = new ItemGroupData();
        deepCopyCommon(copy);
        for (final ItemData item : items) {
            copy.addItemData(item.deepCopy());
        }
        return copy;
    }

}
