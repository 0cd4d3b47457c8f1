/*
 * Points at an item group definition by OID through the ItemGroupOID attribute, with order number,
 * mandatory flag and collection exception condition OID as further attributes. It has no child
 * elements, so it is built and copied from attributes alone. ItemGroup.asReference creates one
 * through fromOid.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Link to an item group definition.
 */
public final class ItemGroupReference extends AbstractElement {

    public static final String ELEMENT = "ItemGroupRef";

    public static final String ITEM_GROUP_OID_ATTRIBUTE = "ItemGroupOID";
    public static final String ORDER_NUMBER_ATTRIBUTE = "OrderNumber";
    public static final String MANDATORY_ATTRIBUTE = "Mandatory";
    public static final String COLLECTION_EXCEPTION_CONDITION_OID_ATTRIBUTE = "CollectionExceptionConditionOID";

    /**
     * Sets only ItemGroupOID; order number, mandatory flag and condition OID stay unset.
     */
    @Nonnull
    public static ItemGroupReference fromOid(@Nonnull final String oid) {
        ItemGroupReference reference = new ItemGroupReference();
        reference.setItemGroupOid(oid);
        return reference;
    }

    @Override
    @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    @Nullable
    @JsonIgnore
    public String getItemGroupOid() {
        return getString(ITEM_GROUP_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setItemGroupOid(@Nullable final String oid) {
        setString(ITEM_GROUP_OID_ATTRIBUTE, oid);
    }

    @JsonIgnore
    @Nullable
    public Integer getOrderNumber() {
        return getInteger(ORDER_NUMBER_ATTRIBUTE);
    }

    @JsonIgnore
    public int getOrderNumberOrElse(int defaultValue) {
        return getIntegerOrElse(ORDER_NUMBER_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setOrderNumber(@Nullable Integer orderNumber) {
        setInteger(ORDER_NUMBER_ATTRIBUTE, orderNumber);
    }

    /**
     * Null per its annotation when no value is available; isMandatoryOrElse gives a primitive with
     * a caller-chosen default.
     */
    @JsonIgnore
    @Nullable
    public Boolean isMandatory() {
        return getYesNo(MANDATORY_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isMandatoryOrElse(boolean defaultValue) {
        return getYesNoOrElse(MANDATORY_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setMandatory(@Nullable Boolean value) {
        setYesNo(MANDATORY_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getCollectionExceptionConditionOid() {
        return getString(COLLECTION_EXCEPTION_CONDITION_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setCollectionExceptionConditionOid(@Nullable final String oid) {
        setString(COLLECTION_EXCEPTION_CONDITION_OID_ATTRIBUTE, oid);
    }

    /**
     * Always empty, since this element holds attributes only.
     */
    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public ItemGroupReference deepCopy() {
        final ItemGroupReference reference = new ItemGroupReference();
        deepCopyCommon(reference);
        return reference;
    }

    /**
     * Example: ItemGroupOID "IG.DM" prints "-> Item Group (IG.DM)"; an unset OID prints "null".
     */
    @Override
    public String toString() {
        return "-> Item Group (" + getItemGroupOid() + ")";
    }

}
