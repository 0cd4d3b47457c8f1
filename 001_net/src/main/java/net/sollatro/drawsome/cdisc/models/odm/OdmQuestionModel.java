/*
 * Adapts an ODM Item to a QuestionModel, delegating scalar attributes to the item and resolving
 * OID references through the shared OdmModelFactory. Measurement unit references become
 * OdmMeasurementUnitReferenceModel objects numbered by position, built once through a Lazy, and a
 * second Lazy groups them by unit OID. The code list and the unit strings are looked up in the
 * factory on each call rather than cached. Numeric attributes come in three forms: the parsed
 * nullable value, the parsed value with a caller default, and the raw attribute string.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.MeasurementUnitModel;
import net.sollatro.drawsome.cdisc.models.MeasurementUnitReferenceModel;
import net.sollatro.drawsome.cdisc.models.QuestionModel;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.CodeListReference;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.MeasurementUnitReference;
import net.sollatro.drawsome.utils.StringSupport;

public final class OdmQuestionModel implements QuestionModel {

    @Nonnull
    private final OdmModelFactory factory;
    @Nonnull
    private final Item item;

    /**
     * The Lazy defers building the list until first use, so the item is not read during
     * construction.
     */
    @Nonnull
    private final Lazy<List<MeasurementUnitReferenceModel>> measurementUnitReferences = Lazy.newInstance(this::loadMeasurementUnitReferences);
    @Nonnull
    private final Lazy<Map<String, List<MeasurementUnitReferenceModel>>> measurementUnitReferencesByOid;

    {
        // This block must stay below the measurementUnitReferences initializer, because instance
        // initializers run in textual order and it reads that field.
        measurementUnitReferencesByOid = Lazy.newInstance(measurementUnitReferences, OdmQuestionModel::groupMeasurementUnitReferencesByOid);
    }

    OdmQuestionModel(@Nonnull final OdmModelFactory factory, @Nonnull final Item item) {
        this.factory = factory;
        this.item = item;
    }

    @Nonnull
    public Item getItem() {
        return this.item;
    }

    @Nonnull
    private List<MeasurementUnitReferenceModel> loadMeasurementUnitReferences() {
        Collection<MeasurementUnitReference> references = this.item.getMeasurementUnitReferences();
        // The list is presized to the reference count, and the returned view is unmodifiable.
        // Example: three references get order numbers 1, 2 and 3.
        List<MeasurementUnitReferenceModel> models = new ArrayList<>(references.size());
        // order numbers follow the reference position, starting at 1
        int orderNumber = 1;
        for (var reference : references) {
            var model = new OdmMeasurementUnitReferenceModel(this.factory, reference, orderNumber);
            models.add(model);
            orderNumber++;
        }
        return Collections.unmodifiableList(models);
    }

    @Nonnull
    private static Map<String, List<MeasurementUnitReferenceModel>> groupMeasurementUnitReferencesByOid(@Nonnull final Collection<MeasurementUnitReferenceModel> references) {
        // Uses each model's measurement unit OID as the key, with a key predicate that is false
        // for blank OIDs.
        return MappingUtils.groupBy(references, MeasurementUnitReferenceModel::getMeasurementUnitText, oid -> !StringSupport.isBlank(oid));
    }

    @Nullable
    public String getOid() {
        return this.item.getOid();
    }

    @Nullable
    public String getName() {
        return this.item.getName();
    }

    @Nullable
    public String getQuestion() {
        return LocalizedTextElement.toString(this.item.getQuestion());
    }

    @Nullable
    public String getDataType() {
        return this.item.getDataType();
    }

    @Nullable
    public Integer getLength() {
        return this.item.getLength();
    }

    public int getLengthOrElse(final int defaultValue) {
        return this.item.getLengthOrElse(defaultValue);
    }

    @Nullable
    public String getLengthString() {
        // Returns the raw Length attribute text, which can differ from getLength when the text
        // does not parse as an integer.
        return this.item.getString("Length");
    }

    @Nullable
    public Integer getSignificantDigits() {
        return this.item.getSignificantDigits();
    }

    public int getSignificantDigitsOrElse(final int defaultValue) {
        return this.item.getSignificantDigitsOrElse(defaultValue);
    }

    @Nullable
    public String getSignificantDigitsString() {
        return this.item.getString("SignificantDigits");
    }

    @Nullable
    public String getDescription() {
        return LocalizedTextElement.toString(this.item.getDescription());
    }

    @Nonnull
    public Collection<String> getAliases() {
        return MappingUtils.mapAndFilter(this.item.getAliases(), a -> a.getName(), a -> !StringSupport.isBlank(a));
    }

    @Nonnull
    public Collection<MeasurementUnitReferenceModel> getMeasurementUnitReferences() {
        return this.measurementUnitReferences.get();
    }

    @Nonnull
    public Collection<MeasurementUnitReferenceModel> getMeasurementUnitReferencesByOid(@Nonnull final String oid) {
        // An OID with no matching reference yields an empty list instead of null.
        return this.measurementUnitReferencesByOid.get().getOrDefault(oid, Collections.emptyList());
    }

    @Nullable
    public String getCodeListText() {
        CodeListReference reference = this.item.getCodeListReference();
        // Returns only the referenced code list OID and does no factory lookup; use getCodeList
        // for the resolved model.
        return reference == null ? null : reference.getCodeListOid();
    }

    @Nullable
    public CodeListModel getCodeList() {
        // Optional.of is safe here because item is non-null. Any null along the chain (no
        // reference, no OID, or no factory match) ends in null.
        return Optional.of(this.item)
                .map(Item::getCodeListReference)
                .map(CodeListReference::getCodeListOid)
                .map(this.factory::getCodeListByOid)
                .orElse(null);
    }

    @Nullable
    public String getMeasurementUnitsString() {
        // Reads the item's references directly, not the lazily built models. References without an
        // OID are skipped, and one OID may resolve to several units through flatMap. Units whose
        // getUnit is null are dropped.
        List<String> units = this.item.getMeasurementUnitReferences().stream()
                .filter(u -> u.getMeasurementUnitOid() != null)
                .map(u -> this.factory.getMeasurementUnitsByOid(u.getMeasurementUnitOid()))
                .flatMap(Collection::stream)
                .map(MeasurementUnitModel::getUnit)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // The result is null rather than an empty string when no unit text is found. Example:
        // units kg and lb give "kg,lb", with no space.
        return units.isEmpty() ? null : String.join(",", units);
    }

    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

}
