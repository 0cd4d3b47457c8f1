/*
 * Wraps an ODM ItemGroup as a FormSectionModel. Scalar getters read through to the ItemGroup. Its
 * item references are wrapped once, on first access, as question references that share the
 * factory. A per-OID index is derived from that cached list when the index is first used, so both
 * views hold the same wrapper objects. Alias names are rebuilt on each call.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.FormSectionModel;
import net.sollatro.drawsome.cdisc.models.QuestionReferenceModel;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.utils.StringSupport;

public final class OdmFormSectionModel implements FormSectionModel {
    @Nonnull
    private final OdmModelFactory factory;

    @Nonnull
    private final ItemGroup itemGroup;

    /**
     * Built lazily on the first getQuestionReferences call or the first index lookup, then reused.
     */
    @Nonnull
    private final Lazy<List<QuestionReferenceModel>> questionReferences =
            Lazy.newInstance(this::loadQuestionReferences);

    /**
     * Depends on questionReferences, so a lookup by OID also forces the list to be built if it has
     * not been yet.
     */
    @Nonnull
    private final Lazy<Map<String, List<QuestionReferenceModel>>> questionReferencesByOid =
            Lazy.newInstance(questionReferences, OdmFormSectionModel::groupQuestionReferencesByOid);

    OdmFormSectionModel(@Nonnull final OdmModelFactory factory,
                         @Nonnull final ItemGroup itemGroup) {
        this.factory = factory;
        this.itemGroup = itemGroup;
    }

    @Nonnull
    private List<QuestionReferenceModel> loadQuestionReferences() {
        return MappingUtils.map(itemGroup.getItemReferences(),
                r -> new OdmQuestionReferenceModel(factory, r));
    }

    @Nonnull
    private static Map<String, List<QuestionReferenceModel>> groupQuestionReferencesByOid(
            @Nonnull final List<QuestionReferenceModel> references) {
        // Keys are taken from getQuestionText, the referenced item OID. The predicate accepts only
        // non-blank keys. References that share an OID are collected into one list.
        return MappingUtils.groupBy(references,
                QuestionReferenceModel::getQuestionText,
                oid -> !StringSupport.isBlank(oid));
    }

    @Nonnull
    public ItemGroup getItemGroup() {
        return itemGroup;
    }

    @Override
    @Nullable
    public String getOid() {
        return itemGroup.getOid();
    }

    @Override
    @Nullable
    public String getName() {
        return itemGroup.getName();
    }

    @Override
    @Nullable
    public Boolean isRepeating() {
        return itemGroup.isRepeating();
    }

    @Override
    public boolean isRepeatingOrElse(final boolean defaultValue) {
        return itemGroup.isRepeatingOrElse(defaultValue);
    }

    @Override
    @Nullable
    public String getIsRepeatingString() {
        // Raw Repeating attribute text of the item group, separate from the parsed isRepeating
        // value.
        return itemGroup.getString("Repeating");
    }

    @Override
    @Nullable
    public String getDescription() {
        // The localized description is flattened into one string through LocalizedTextElement.
        return LocalizedTextElement.toString(itemGroup.getDescription());
    }

    @Override
    @Nonnull
    public Collection<QuestionReferenceModel> getQuestionReferences() {
        return questionReferences.get();
    }

    @Override
    @Nonnull
    public Collection<QuestionReferenceModel> getQuestionReferencesByOid(
            @Nonnull final String oid) {
        // An unknown OID gives an empty list rather than null.
        return questionReferencesByOid.get().getOrDefault(oid, Collections.emptyList());
    }

    @Override
    @Nonnull
    public Collection<String> getAliases() {
        // Alias names that are blank or null are filtered out of the returned collection.
        return MappingUtils.mapAndFilter(itemGroup.getAliases(),
                a -> a.getName(),
                a -> !StringSupport.isBlank(a));
    }

    @Override
    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }
}
