/*
 * Adapts one ODM analysis result display to the ArmDisplayModel view. Its results are not read
 * from the display itself. They are looked up in the factory's lazily built map from display
 * models to result models. A second lazy value groups those results by OID for getResultsByOid.
 * The description and document references are converted from the raw display on every call.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ArmDisplayModel;
import net.sollatro.drawsome.cdisc.models.ArmResultModel;
import net.sollatro.drawsome.cdisc.models.DocumentReferenceModel;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.AnalysisResultDisplay;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.utils.StringSupport;

public final class OdmArmDisplayModel implements ArmDisplayModel {

    @Nonnull private final OdmModelFactory factory;
    @Nonnull private final AnalysisResultDisplay display;
    @Nonnull private final Lazy<List<OdmArmResultModel>> results;
    /**
     * Built from results on demand and keyed only by non-blank result OIDs.
     */
    @Nonnull private final Lazy<Map<String, List<OdmArmResultModel>>> resultsByOid;

    OdmArmDisplayModel(@Nonnull OdmModelFactory factory, @Nonnull AnalysisResultDisplay display) {
        this.factory = factory;
        this.display = display;

        // Results are taken from the factory's shared display-to-results mapping
        // instead of scanning all results for each display.
        this.results = Lazy.newInstance(factory.getArmResultsByDisplayLazy(), this::loadResults);
        this.resultsByOid = Lazy.newInstance(results, OdmArmDisplayModel::groupResultsByOid);
    }

    @Nonnull
    AnalysisResultDisplay getDisplay() {
        return display;
    }

    @Nonnull
    private List<OdmArmResultModel> loadResults(@Nonnull Map<OdmArmDisplayModel, List<OdmArmResultModel>> resultsByDisplay) {
        // The map is keyed by display model objects. This class does not override equals or
        // hashCode, so the lookup matches only this exact instance, and the factory must key the
        // map with the same display objects it hands out. A display with no entry gets an empty
        // list.
        return resultsByDisplay.getOrDefault(this, Collections.emptyList());
    }

    @Nonnull
    private static Map<String, List<OdmArmResultModel>> groupResultsByOid(@Nonnull Collection<OdmArmResultModel> results) {
        // Results whose OID StringSupport treats as blank are left out of the map. They still
        // appear in getResults but never in getResultsByOid.
        return MappingUtils.groupBy(results, OdmArmResultModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    @Nullable
    public String getOid() {
        return display.getOid();
    }

    @Nullable
    @Override
    public String getName() {
        return display.getName();
    }

    @Nullable
    @Override
    public String getDescription() {
        return LocalizedTextElement.toString(display.getDescription());
    }

    @Nonnull
    @Override
    public Collection<DocumentReferenceModel> getDocumentReferences() {
        // A new OdmDocumentReferenceModel is built for each reference on every call, so the
        // returned objects differ from call to call.
        final List<DocumentReferenceModel> references = display
                .getDocumentReferences()
                .stream()
                .map(r -> new OdmDocumentReferenceModel(factory, r))
                .collect(Collectors.toList());

        return Collections.unmodifiableList(references);
    }

    @Nonnull
    @Override
    public Collection<ArmResultModel> getResultsByOid(@Nonnull String oid) {
        // An unknown OID, including a blank one that grouping left out, gives an empty collection.
        final List<OdmArmResultModel> oidResults = resultsByOid.get().get(oid);
        if (oidResults == null) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(oidResults);
    }

    @Nonnull
    @Override
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

    @Nonnull
    @Override
    public Collection<ArmResultModel> getResults() {
        return Collections.unmodifiableCollection(results.get());
    }

}
