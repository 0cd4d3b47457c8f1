/*
 * Wraps an ODM ItemGroupReference as a FormSectionReferenceModel. The referenced item group OID
 * and condition OID are exposed as raw text. getFormSection and getCollectionExceptionCondition
 * resolve those OIDs through the shared OdmModelFactory whenever they are called. The order number
 * and mandatory flag are offered as a parsed value, a value with a default, and the raw attribute
 * string.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ConditionModel;
import net.sollatro.drawsome.cdisc.models.FormSectionModel;
import net.sollatro.drawsome.cdisc.models.FormSectionReferenceModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.ItemGroupReference;

public final class OdmFormSectionReferenceModel implements FormSectionReferenceModel {
    @Nonnull
    private final OdmModelFactory factory;

    @Nonnull
    private final ItemGroupReference reference;

    OdmFormSectionReferenceModel(@Nonnull final OdmModelFactory factory,
                                 @Nonnull final ItemGroupReference reference) {
        this.factory = factory;
        this.reference = reference;
    }

    @Nonnull
    public ItemGroupReference getReference() {
        return reference;
    }

    @Override
    @Nullable
    public String getFormSectionText() {
        // The unresolved item group OID. OdmFormSectionModel-style indexes in OdmFormModel use
        // this value as their grouping key.
        return reference.getItemGroupOid();
    }

    @Override
    @Nullable
    public FormSectionModel getFormSection() {
        // A null OID yields null without asking the factory. Otherwise the section is looked up on
        // every call, and nothing is cached here.
        final String oid = reference.getItemGroupOid();
        return (oid == null ? null : factory.getFormSectionByOid(oid));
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
        // Raw OrderNumber attribute text, distinct from the parsed getOrderNumber value.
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
        // Raw Mandatory attribute text, distinct from the parsed isMandatory value.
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
        // Resolves the condition OID only when present, mirroring getFormSection.
        final String oid = reference.getCollectionExceptionConditionOid();
        return (oid == null ? null : factory.getConditionByOid(oid));
    }

    @Override
    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }
}
