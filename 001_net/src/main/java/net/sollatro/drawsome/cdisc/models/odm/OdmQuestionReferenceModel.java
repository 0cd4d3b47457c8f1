/*
 * Adapts an ODM ItemReference to a QuestionReferenceModel. Methods ending in Text return the raw
 * OIDs from the reference. The matching getters resolve those OIDs through the OdmModelFactory
 * into a question or a condition. Order number and mandatory flag are each offered as a nullable
 * value, a value with a caller default, and the raw attribute string.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ConditionModel;
import net.sollatro.drawsome.cdisc.models.QuestionModel;
import net.sollatro.drawsome.cdisc.models.QuestionReferenceModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.ItemReference;

public final class OdmQuestionReferenceModel implements QuestionReferenceModel {

    @Nonnull
    private final OdmModelFactory factory;
    @Nonnull
    private final ItemReference reference;

    OdmQuestionReferenceModel(@Nonnull final OdmModelFactory factory, @Nonnull final ItemReference reference) {
        this.factory = factory;
        this.reference = reference;
    }

    @Nonnull
    public ItemReference getReference() {
        return this.reference;
    }

    @Nullable
    public String getQuestionText() {
        // Returns the referenced item's OID, not the question wording; getQuestion resolves it.
        return this.reference.getItemOid();
    }

    @Nullable
    public QuestionModel getQuestion() {
        String oid = this.reference.getItemOid();
        // Skips the factory lookup when the reference has no item OID, and returns null in that
        // case.
        return oid == null ? null : this.factory.getQuestionByOid(oid);
    }

    @Nullable
    public Integer getOrderNumber() {
        return this.reference.getOrderNumber();
    }

    public int getOrderNumberOrElse(final int defaultValue) {
        return this.reference.getOrderNumberOrElse(defaultValue);
    }

    @Nullable
    public String getOrderNumberString() {
        // Raw attribute text, kept separate from the parsed getOrderNumber so that unparsable
        // input can still be reported.
        return this.reference.getString("OrderNumber");
    }

    @Nullable
    public Boolean isMandatory() {
        return this.reference.isMandatory();
    }

    public boolean isMandatoryOrElse(final boolean defaultValue) {
        return this.reference.isMandatoryOrElse(defaultValue);
    }

    @Nullable
    public String getIsMandatoryString() {
        return this.reference.getString("Mandatory");
    }

    @Nullable
    public String getCollectionExceptionConditionText() {
        return this.reference.getCollectionExceptionConditionOid();
    }

    @Nullable
    public ConditionModel getCollectionExceptionCondition() {
        String oid = this.reference.getCollectionExceptionConditionOid();
        // A null condition OID short-circuits to null. Otherwise the result is whatever
        // getConditionByOid returns for that OID.
        return oid == null ? null : this.factory.getConditionByOid(oid);
    }

    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

}
