/*
 * Models a reference to a form definition by its OID, together with an order number, a mandatory
 * flag and a collection exception condition OID. All of these are stored as attributes through
 * inherited helpers. The class has no child elements and no fields of its own, so listing children
 * and copying are trivial. fromOid is the factory that Form.asReference uses to point at a form.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class FormReference extends AbstractElement {

    public static final String ELEMENT = "FormRef";

    public static final String FORM_OID_ATTRIBUTE = "FormOID";
    public static final String ORDER_NUMBER_ATTRIBUTE = "OrderNumber";
    public static final String MANDATORY_ATTRIBUTE = "Mandatory";
    public static final String COLLECTION_EXCEPTION_CONDITION_OID_ATTRIBUTE = "CollectionExceptionConditionOID";

    /**
     * Builds a reference with only FormOID set. The other attributes stay unset until their
     * setters are called.
     */
    @Nonnull
    public static FormReference fromOid(@Nonnull final String oid) {
        final FormReference result = new FormReference();
        result.setFormOid(oid);
        return result;
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Nullable
    @JsonIgnore
    public String getFormOid() {
        return getString(FORM_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setFormOid(@Nullable final String formOid) {
        setString(FORM_OID_ATTRIBUTE, formOid);
    }

    @JsonIgnore
    @Nullable
    public Integer getOrderNumber() {
        return getInteger(ORDER_NUMBER_ATTRIBUTE);
    }

    @JsonIgnore
    public int getOrderNumberOrElse(final int defaultValue) {
        // Primitive form of getOrderNumber: getIntegerOrElse supplies defaultValue as the
        // fallback.
        return getIntegerOrElse(ORDER_NUMBER_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setOrderNumber(@Nullable final Integer orderNumber) {
        setInteger(ORDER_NUMBER_ATTRIBUTE, orderNumber);
    }

    @JsonIgnore
    @Nullable
    public Boolean isMandatory() {
        return getYesNo(MANDATORY_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isMandatoryOrElse(final boolean defaultValue) {
        return getYesNoOrElse(MANDATORY_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setMandatory(@Nullable final Boolean mandatory) {
        setYesNo(MANDATORY_ATTRIBUTE, mandatory);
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

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // No child elements are recognized, so every call returns an empty list.
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public FormReference deepCopy() {
        final FormReference copiedElement = new FormReference();
        // All state is inherited, so deepCopyCommon alone completes the copy.
        deepCopyCommon(copiedElement);
        return copiedElement;
    }

    @Override
    public String toString() {
        // A missing form OID prints as "null", because string concatenation renders a null
        // reference that way.
        return "-> Form (" + getFormOid() + ")";
    }
}
