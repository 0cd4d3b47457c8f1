package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The reference to a {@link ValueList}.
 * <p>
 * The definitive source for Element description is Define-XML v2.0.
 */
public final class ValueListReference extends AbstractElement {
    public static final String ELEMENT_LOCAL_NAME = "ValueListRef";
    public static final String ELEMENT = "def:ValueListRef";
    /**
     * Holds the OID of the target ValueListDef. Resolving it to a ValueList is left to callers.
     */
    public static final String VALUE_LIST_OID_ATTRIBUTE = "ValueListOID";

    /**
     * Creates a new reference to a {@link ValueList} identified by the given
     * OID.
     *
     * @param valueListOid the OID of the ValueList
     * @return a value list reference
     */
    @Nonnull
    public static ValueListReference fromOid(@Nonnull String valueListOid) {
        var listRef = new ValueListReference();
        // The only state a reference carries is this attribute, stored through setString.
        listRef.setValueListOid(valueListOid);
        return listRef;
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Returns the {@link ValueList} OID.
     *
     * @return the ValueList OID
     */
    @JsonIgnore
    @Nullable
    public String getValueListOid() {
        return getString(VALUE_LIST_OID_ATTRIBUTE);
    }

    /**
     * Sets the OID of the {@link ValueList}.
     *
     * @param oid the new ValueList OID
     */
    @JsonIgnore
    public void setValueListOid(@Nullable String oid) {
        setString(VALUE_LIST_OID_ATTRIBUTE, oid);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // A reference has no child elements.
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public String toString() {
        // The leading arrow marks this as a reference rather than the value list itself. An unset
        // OID prints as "null".
        return "-> Value List (" + getValueListOid() + ")";
    }

    @Nonnull
    @Override
    public ValueListReference deepCopy() {
        var copy = new ValueListReference();
        // There is no field to copy, because the OID lives in the attribute state handled by
        // deepCopyCommon's caller chain.
        deepCopyCommon(copy);
        return copy;
    }

}
