/*
 * Models an ODM ItemData element, which carries only two attributes, ItemOID and Value, both kept
 * as strings in the inherited attribute storage. It has no child elements, so
 * getRecognizedElements is always empty and deepCopy copies only the common part.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents an ODM ItemData
 */
public final class ItemData extends AbstractElement {
    public static final String ELEMENT = "ItemData";
    public static final String ITEM_OID_ATTRIBUTE = "ItemOID";
    public static final String VALUE_ATTRIBUTE = "Value";

    @Override
    @Nonnull
    public String getElementName() {
        return ItemData.ELEMENT;
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getItemOid() {
        return this.getString(ItemData.ITEM_OID_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setItemOid(@Nullable String value) {
        this.setString(ItemData.ITEM_OID_ATTRIBUTE, value);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getValue() {
        return this.getString(ItemData.VALUE_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setValue(@Nullable String value) {
        this.setString(ItemData.VALUE_ATTRIBUTE, value);
    }

    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        // No child elements are modelled, so the shared immutable empty list is returned; callers
        // cannot add to it.
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public String toString() {
        // For example, ItemOID AGE with value 42 prints "ItemData: AGE = 42"; unset values print
        // as null.
        return "ItemData: " + this.getItemOid() + " = " + this.getValue();
    }

    @Override
    @Nonnull
    public ItemData deepCopy() {
        // With no children of its own, deepCopyCommon does all the copying.
        ItemData copy = new ItemData();

        this.deepCopyCommon(copy);

        return copy;
    }
}
