/*
 * Wraps an ODM FormReference as a FormReferenceModel. Referenced OIDs are exposed as raw text,
 * while getForm and getCollectionExceptionCondition resolve them through the shared
 * OdmModelFactory on each call. The order number and the mandatory flag each come in three forms:
 * a parsed nullable value, a value with a caller-supplied default, and the raw attribute string.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ConditionModel;
import net.sollatro.drawsome.cdisc.models.FormModel;
import net.sollatro.drawsome.cdisc.models.FormReferenceModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.FormReference;

public final class OdmFormReferenceModel implements FormReferenceModel {
    @Nonnull
    private final OdmModelFactory factory;

    @Nonnull
    private final FormReference reference;

    OdmFormReferenceModel(@Nonnull final OdmModelFactory factory,
                          @Nonnull final FormReference reference) {
        this.factory = factory;
        this.reference = reference;
    }

    @Nonnull
    public FormReference getReference() {
        return reference;
    }

    @Override
    @Nullable
    public String getFormText() {
        // Returns the OID unresolved, so it stays available even when the factory knows no such
        // form.
        return reference.getFormOid();
    }

    @Override
    @Nullable
    public FormModel getForm() {
        // A null OID returns null without consulting the factory. A non-null OID is looked up anew
        // on each call, with no caching in this class.
        final String oid = reference.getFormOid();
        return (oid == null ? null : factory.getFormByOid(oid));
    }

    @Override
    @Nullable
    public Integer getOrderNumber() {
        return reference.getOrderNumber();
    }

    @Override
    public int getOrderNumberOrElse(final int defaultValue) {
        return reference.getOrderNumberOrElse(defaultValue);
    }

    @Override
    @Nullable
    public String getOrderNumberString() {
        // Raw OrderNumber attribute text, as opposed to the parsed value from getOrderNumber.
        return reference.getString("OrderNumber");
    }

    @Override
    @Nullable
    public Boolean isMandatory() {
        return reference.isMandatory();
    }

    @Override
    public boolean isMandatoryOrElse(final boolean defaultValue) {
        return reference.isMandatoryOrElse(defaultValue);
    }

    @Override
    @Nullable
    public String getIsMandatoryString() {
        // Raw Mandatory attribute text, as opposed to the parsed Boolean from isMandatory.
        return reference.getString("Mandatory");
    }

    @Override
    @Nullable
    public String getCollectionExceptionConditionText() {
        return reference.getCollectionExceptionConditionOid();
    }

    @Override
    @Nullable
    public ConditionModel getCollectionExceptionCondition() {
        // Follows the same null short-circuit as getForm, resolving the condition OID through the
        // factory only when one is present.
        final String oid = reference.getCollectionExceptionConditionOid();
        return (oid == null ? null : factory.getConditionByOid(oid));
    }

    @Override
    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }
}
