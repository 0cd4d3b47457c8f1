/*
 * Wraps an ODM Form as a FormModel. Scalar getters read through to the Form. The section-reference
 * list is built once, on first access, by wrapping each ItemGroupReference with the shared
 * factory. A per-OID index is then derived from that same cached list on its first use, so the
 * index and the list hold the same wrapper objects. Alias names, by contrast, are recomputed on
 * every call.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.FormModel;
import net.sollatro.drawsome.cdisc.models.FormSectionReferenceModel;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.Form;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.utils.StringSupport;

public final class OdmFormModel implements FormModel {
    @Nonnull
    private final OdmModelFactory factory;

    @Nonnull
    private final Form form;

    /**
     * Built only when getFormSectionReferences or the OID index is first requested; later calls
     * reuse the same list.
     */
    @Nonnull
    private final Lazy<List<FormSectionReferenceModel>> formSectionReferences =
            Lazy.newInstance(this::loadFormSectionReferences);

    /**
     * Derived from formSectionReferences, so asking for the index first also forces the reference
     * list to be built.
     */
    @Nonnull
    private final Lazy<Map<String, List<FormSectionReferenceModel>>> formSectionReferencesByOid =
            Lazy.newInstance(formSectionReferences, OdmFormModel::groupFormSectionReferencesByOid);

    OdmFormModel(@Nonnull final OdmModelFactory factory, @Nonnull final Form form) {
        this.factory = factory;
        this.form = form;
    }

    @Nonnull
    private List<FormSectionReferenceModel> loadFormSectionReferences() {
        return MappingUtils.map(form.getItemGroupReferences(),
                r -> new OdmFormSectionReferenceModel(factory, r));
    }

    @Nonnull
    private static Map<String, List<FormSectionReferenceModel>> groupFormSectionReferencesByOid(
            @Nonnull final Collection<FormSectionReferenceModel> references) {
        // Keys come from getFormSectionText, which is the referenced item group OID. The predicate
        // is true only for non-blank keys. References that share an OID land in one list in the
        // map.
        return MappingUtils.groupBy(references,
                FormSectionReferenceModel::getFormSectionText,
                oid -> !StringSupport.isBlank(oid));
    }

    @Nonnull
    public Form getForm() {
        return form;
    }

    @Override
    @Nullable
    public String getOid() {
        return form.getOid();
    }

    @Override
    @Nullable
    public String getName() {
        return form.getName();
    }

    @Override
    @Nullable
    public Boolean isRepeating() {
        return form.isRepeating();
    }

    @Override
    public boolean isRepeatingOrElse(final boolean defaultValue) {
        return form.isRepeatingOrElse(defaultValue);
    }

    /**
     * Raw Repeating attribute text, kept separate from the parsed value that isRepeating returns.
     */
    @Override
    @Nullable
    public String getIsRepeatingString() {
        return form.getString("Repeating");
    }

    @Override
    @Nullable
    public String getDescription() {
        // Flattens the localized description element into a single string through
        // LocalizedTextElement.
        return LocalizedTextElement.toString(form.getDescription());
    }

    @Override
    @Nonnull
    public Collection<FormSectionReferenceModel> getFormSectionReferences() {
        return formSectionReferences.get();
    }

    @Override
    @Nonnull
    public Collection<FormSectionReferenceModel> getFormSectionReferencesByOid(
            @Nonnull final String oid) {
        // An OID with no matching references yields an empty list rather than null, so callers
        // need no null check.
        return formSectionReferencesByOid.get().getOrDefault(oid, Collections.emptyList());
    }

    @Override
    @Nonnull
    public Collection<String> getAliases() {
        // Each alias is mapped to its name, and blank or null names are dropped. A fresh
        // collection is built on every call.
        return MappingUtils.mapAndFilter(form.getAliases(),
                a -> a.getName(),
                a -> !StringSupport.isBlank(a));
    }

    @Override
    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }
}
