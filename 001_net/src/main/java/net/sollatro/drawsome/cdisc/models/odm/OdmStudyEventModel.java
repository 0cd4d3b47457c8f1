/*
 * Adapts an ODM StudyEvent to a StudyEventModel, delegating attributes to the event and wrapping
 * each form reference in an OdmFormReferenceModel that shares the factory. One Lazy builds the
 * form reference list, and a second Lazy derives a map from form OID to references out of that
 * same list, so both views hold the same model objects. The repeating flag is offered as a
 * nullable value, a value with a caller default, and the raw attribute string.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.FormReferenceModel;
import net.sollatro.drawsome.cdisc.models.StudyEventModel;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.StudyEvent;
import net.sollatro.drawsome.utils.StringSupport;

public final class OdmStudyEventModel implements StudyEventModel {

    @Nonnull
    private final OdmModelFactory factory;
    @Nonnull
    private final StudyEvent studyEvent;

    @Nonnull
    private final Lazy<List<FormReferenceModel>> formReferences = Lazy.newInstance(this::loadFormReferences);
    private final Lazy<Map<String, List<FormReferenceModel>>> formReferencesByOid;

    {
        // Instance initializers run in textual order, so this must follow the formReferences
        // initializer or it would pass null.
        formReferencesByOid = Lazy.newInstance(formReferences, OdmStudyEventModel::groupFormReferencesByOid);
    }

    OdmStudyEventModel(@Nonnull final OdmModelFactory factory, @Nonnull final StudyEvent studyEvent) {
        this.factory = factory;
        this.studyEvent = studyEvent;
    }

    @Nonnull
    private List<FormReferenceModel> loadFormReferences() {
        return MappingUtils.map(this.studyEvent.getFormReferences(), r -> new OdmFormReferenceModel(this.factory, r));
    }

    @Nonnull
    private static Map<String, List<FormReferenceModel>> groupFormReferencesByOid(@Nonnull final Collection<FormReferenceModel> references) {
        // Uses each reference's form OID as the key, with a key predicate that is false for blank
        // OIDs.
        return MappingUtils.groupBy(references, FormReferenceModel::getFormText, oid -> !StringSupport.isBlank(oid));
    }

    @Nonnull
    public StudyEvent getStudyEvent() {
        return this.studyEvent;
    }

    @Nullable
    public String getOid() {
        return this.studyEvent.getOid();
    }

    @Nullable
    public String getName() {
        return this.studyEvent.getName();
    }

    @Nullable
    public Boolean isRepeating() {
        return this.studyEvent.isRepeating();
    }

    public boolean isRepeatingOrElse(final boolean defaultValue) {
        return this.studyEvent.isRepeatingOrElse(defaultValue);
    }

    @Nullable
    public String getIsRepeatingString() {
        // Raw Repeating attribute text, independent of whether it parses as a boolean.
        return this.studyEvent.getString("Repeating");
    }

    @Nullable
    public String getType() {
        return this.studyEvent.getType();
    }

    @Nullable
    public String getDescription() {
        return LocalizedTextElement.toString(this.studyEvent.getDescription());
    }

    @Nonnull
    public Collection<String> getAliases() {
        // Blankness is tested on the mapped alias name, so aliases with a blank name are dropped.
        return MappingUtils.mapAndFilter(this.studyEvent.getAliases(), a -> a.getName(), a -> !StringSupport.isBlank(a));
    }

    @Nonnull
    public Collection<FormReferenceModel> getFormReferences() {
        return this.formReferences.get();
    }

    @Nonnull
    public Collection<FormReferenceModel> getFormReferencesByOid(@Nonnull final String oid) {
        // An OID with no matching form reference returns an empty list, never null.
        return this.formReferencesByOid.get().getOrDefault(oid, Collections.emptyList());
    }

    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

}
