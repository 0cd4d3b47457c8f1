/*
 * Models an ItemRef element as a set of named attributes plus an ordered list of where-clause
 * reference children. Every scalar property is read and written through inherited attribute
 * helpers keyed by the constants below, so each constant's text is the exact key used, and the
 * def: and val: properties use the full prefixed name as that key. The where-clause list belongs
 * to this instance. Callers change it only through the add, remove and clear methods and read it
 * through an unmodifiable view. deepCopy rebuilds both the inherited state and the list, so the
 * copy shares no where-clause objects with the original.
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
 * A class that represents an {@code <ItemRef>} element.
 *
 */
public final class ItemReference extends AbstractElement {

    public static final String ELEMENT = "ItemRef";

    public static final String ITEM_OID_ATTRIBUTE = "ItemOID";
    public static final String ORDER_NUMBER_ATTRIBUTE = "OrderNumber";
    public static final String MANDATORY_ATTRIBUTE = "Mandatory";
    public static final String KEY_SEQUENCE_ATTRIBUTE = "KeySequence";
    public static final String ROLE_ATTRIBUTE = "Role";
    public static final String ROLE_CODE_LIST_OID_ATTRIBUTE = "RoleCodeListOID";
    public static final String METHOD_OID_ATTRIBUTE = "MethodOID";

    public static final String IS_NON_STANDARD_ATTRIBUTE_LOCAL_NAME = "IsNonStandard";
    public static final String IS_NON_STANDARD_ATTRIBUTE = "def:IsNonStandard";

    public static final String HAS_NO_DATA_ATTRIBUTE_LOCAL_NAME = "HasNoData";
    public static final String HAS_NO_DATA_ATTRIBUTE = "def:HasNoData";

    public static final String CORE_ATTRIBUTE_LOCAL_NAME = "Core";
    public static final String CORE_ATTRIBUTE = "val:Core";

    public static final String COLLECTION_EXCEPTION_CONDITION_OID_ATTRIBUTE = "CollectionExceptionConditionOID";

    /**
     * Jackson writes this list under its field name and leaves it out when it is empty. It is an
     * ArrayList, so duplicates are kept, and insertion order carries through to the read-only
     * views and to deep copies.
     */
    @JsonProperty @JsonInclude(JsonInclude.Include.NON_EMPTY) @Nonnull
    private final List<WhereClauseReference> whereClauseReferences = new ArrayList<>();

    /**
     * Builds a reference with only ItemOID set. For example, fromOid("IT.AGE") gives an element
     * whose getItemOid returns "IT.AGE" and whose toString gives "-> Item (IT.AGE)".
     */
    @Nonnull
    public static ItemReference fromOid(@Nonnull String oid) {
        ItemReference ref = new ItemReference();
        ref.setItemOid(oid);
        return ref;
    }

    @Override @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    public void addWhereClauseReference(@Nonnull WhereClauseReference whereClauseReference) {
        // Null is rejected before it is added, so the list never holds a null entry that deepCopy
        // would fail on when it calls deepCopy on each element.
        Objects.requireNonNull(whereClauseReference);
        whereClauseReferences.add(whereClauseReference);
    }

    public void addWhereClauseReferences(@Nonnull Collection<WhereClauseReference> whereClauseReferences) {
        // Adds the elements one at a time through the single-item method. A null element therefore
        // throws after the earlier elements are already in the list, and those additions are not
        // undone.
        for (WhereClauseReference whereClauseReference : whereClauseReferences) {
            addWhereClauseReference(whereClauseReference);
        }
    }

    @JsonIgnore @Nonnull
    public Collection<WhereClauseReference> getWhereClauseReferences() {
        // Returns a read-only view, not a snapshot. Later additions or removals on this element
        // show up in a view already handed out, and any attempt to modify the view throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(whereClauseReferences);
    }

    public boolean removeWhereClauseReference(@Nonnull WhereClauseReference whereClauseReference) {
        // Removes only the first entry equal to the argument and returns false if no entry
        // matched.
        return whereClauseReferences.remove(whereClauseReference);
    }

    public boolean removeWhereClauseReferences(@Nonnull Collection<WhereClauseReference> whereClauseReferences) {
        // Removes every entry equal to any member of the argument, duplicates included, and
        // returns true only if the list changed.
        return this.whereClauseReferences.removeAll(whereClauseReferences);
    }

    public void clearWhereClauseReferences() {
        whereClauseReferences.clear();
    }

    @JsonIgnore @Nullable
    public String getItemOid() {
        return getString(ITEM_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setItemOid(@Nullable String item) {
        setString(ITEM_OID_ATTRIBUTE, item);
    }

    @JsonIgnore @Nullable
    public Integer getOrderNumber() {
        return getInteger(ORDER_NUMBER_ATTRIBUTE);
    }

    /**
     * Passes the caller's default to the inherited integer helper and returns a primitive, so
     * callers avoid unboxing the nullable Integer from getOrderNumber.
     */
    @JsonIgnore
    public int getOrderNumberOrElse(int defaultValue) {
        return getIntegerOrElse(ORDER_NUMBER_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setOrderNumber(@Nullable Integer orderNumber) {
        setInteger(ORDER_NUMBER_ATTRIBUTE, orderNumber);
    }

    @JsonIgnore @Nullable
    public Boolean isMandatory() {
        return getYesNo(MANDATORY_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isMandatoryOrElse(boolean defaultValue) {
        return getYesNoOrElse(MANDATORY_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setMandatory(@Nullable Boolean mandatory) {
        setYesNo(MANDATORY_ATTRIBUTE, mandatory);
    }

    @JsonIgnore @Nullable
    public String getRole() {
        return getString(ROLE_ATTRIBUTE);
    }

    @JsonIgnore
    public void setRole(@Nullable String role) {
        setString(ROLE_ATTRIBUTE, role);
    }

    @JsonIgnore @Nullable
    public String getRoleCodeListOid() {
        return getString(ROLE_CODE_LIST_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setRoleCodeListOid(@Nullable String roleCodeListOid) {
        setString(ROLE_CODE_LIST_OID_ATTRIBUTE, roleCodeListOid);
    }

    @JsonIgnore @Nullable
    public Integer getKeySequence() {
        return getInteger(KEY_SEQUENCE_ATTRIBUTE);
    }

    @JsonIgnore
    public int getKeySequenceOrElse(int defaultValue) {
        return getIntegerOrElse(KEY_SEQUENCE_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setKeySequence(@Nullable Integer keySequence) {
        setInteger(KEY_SEQUENCE_ATTRIBUTE, keySequence);
    }

    @JsonIgnore @Nullable
    public String getMethodOid() {
        return getString(METHOD_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setMethodOid(@Nullable String methodOid) {
        setString(METHOD_OID_ATTRIBUTE, methodOid);
    }

    @JsonIgnore @Nullable
    public Boolean isNonStandard() {
        return getYesNo(IS_NON_STANDARD_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isNonStandardOrElse(boolean defaultValue) {
        return getYesNoOrElse(IS_NON_STANDARD_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setNonStandard(@Nullable Boolean nonStandard) {
        // Writes through setYesNull while the getters read through getYesNo. HasNoData below uses
        // the same pairing, whereas Mandatory writes through setYesNo.
        setYesNull(IS_NON_STANDARD_ATTRIBUTE, nonStandard);
    }

    @JsonIgnore @Nullable
    public Boolean isHasNoData() {
        return getYesNo(HAS_NO_DATA_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isHasNoDataOrElse(boolean defaultValue) {
        return getYesNoOrElse(HAS_NO_DATA_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setHasNoData(@Nullable Boolean hasNoData) {
        setYesNull(HAS_NO_DATA_ATTRIBUTE, hasNoData);
    }

    @JsonIgnore @Nullable
    public String getCore() {
        return getString(CORE_ATTRIBUTE);
    }

    @JsonIgnore
    public void setCore(@Nullable String core) {
        setString(CORE_ATTRIBUTE, core);
    }

    @JsonIgnore @Nullable
    public String getCollectionExceptionConditionOid() {
        return getString(COLLECTION_EXCEPTION_CONDITION_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setCollectionExceptionConditionOid(@Nullable String oid) {
        setString(COLLECTION_EXCEPTION_CONDITION_OID_ATTRIBUTE, oid);
    }

    @Override @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        // Exposes the where-clause references as this element's children through a read-only view
        // typed as AbstractElement. The view reflects later changes to the list.
        return Collections.unmodifiableCollection(whereClauseReferences);
    }

    @Override @Nonnull
    public String toString() {
        // When no OID is set, string concatenation prints "-> Item (null)".
        return "-> Item (" + getItemOid() + ')';
    }

    @Override @Nonnull
    public ItemReference deepCopy() {
        // deepCopyCommon first copies the state the parent classes handle. Each where-clause
        // reference is then copied in order, so editing the copy's children leaves this element's
        // children untouched.
        ItemReference copy = new ItemReference();
        deepCopyCommon(copy);
        for (WhereClauseReference whereClauseReference : this.whereClauseReferences) {
            copy.addWhereClauseReference(whereClauseReference.deepCopy());
        }
        return copy;
    }
}
