/*
 * Adapts an ODM StudyEventReference to a StudyEventReferenceModel. Methods ending in Text return
 * raw OIDs, and the matching getters resolve them through the shared OdmModelFactory into a study
 * event or a condition. Order number and mandatory flag each come as a nullable parsed value, a
 * parsed value with a caller default, and the raw attribute string.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ConditionModel;
import net.sollatro.drawsome.cdisc.models.StudyEventModel;
import net.sollatro.drawsome.cdisc.models.StudyEventReferenceModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.StudyEventReference;

public final class OdmStudyEventReferenceModel implements StudyEventReferenceModel {

    @Nonnull
    private final OdmModelFactory factory;
    @Nonnull
    private final StudyEventReference reference;

    OdmStudyEventReferenceModel(@Nonnull final OdmModelFactory factory, @Nonnull final StudyEventReference reference) {
        this.factory = factory;
        this.reference = reference;
    }

    @Nullable
    public String getStudyEventText() {
        // Returns the study event OID, which OdmProtocolModel uses as the grouping key for its
        // references.
        return this.reference.getStudyEventOid();
    }

    @Nullable
    public StudyEventModel getStudyEvent() {
        String oid = this.reference.getStudyEventOid();
        // A null OID returns null without a factory lookup. Otherwise the result is whatever
        // getStudyEventByOid returns.
        return oid == null ? null : this.factory.getStudyEventByOid(oid);
    }

    @Nonnull
    public StudyEventReference getReference() {
        return this.reference;
    }

    @Nullable
    public Integer getOrderNumber() {
        return this.reference.getOrderNumber();
    }

    public int getOrderNumberOrElse(final int defaultValue) {
        // Delegates the fallback to the reference, which supplies defaultValue when no order
        // number is available.
        return this.reference.getOrderNumberOrElse(defaultValue);
    }

    @Nullable
    public String getOrderNumberString() {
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
        // Raw Mandatory attribute text, kept apart from the parsed isMandatory.
        return this.reference.getString("Mandatory");
    }

    @Nullable
    public String getCollectionExceptionConditionText() {
        return this.reference.getCollectionExceptionConditionOid();
    }

    @Nullable
    public ConditionModel getCollectionExceptionCondition() {
        String oid = this.reference.getCollectionExceptionConditionOid();
        // Resolves the collection exception condition lazily on each call; nothing is cached here.
        return oid == null ? null : this.factory.getConditionByOid(oid);
    }

    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

}
