/*
 * Adapts one ODM analysis result, which belongs to a given display, to the ArmResultModel view.
 * Its analysis datasets are wrapped lazily into OdmArmDatasetModel objects, and a second lazy
 * value groups them by item group OID for the OID lookups. The parameter is found by searching the
 * datasets' resolved OdmDatasetModels for the parameter OID. The join comment is resolved through
 * the factory from the comment OID on the datasets wrapper. Documentation and programming code are
 * wrapped afresh on each call.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ArmDatasetModel;
import net.sollatro.drawsome.cdisc.models.ArmDocumentationModel;
import net.sollatro.drawsome.cdisc.models.ArmProgrammingCodeModel;
import net.sollatro.drawsome.cdisc.models.ArmResultModel;
import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.AnalysisDatasets;
import net.sollatro.drawsome.odm.models.AnalysisResult;
import net.sollatro.drawsome.odm.models.Documentation;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.ProgrammingCode;
import net.sollatro.drawsome.utils.StringSupport;

public final class OdmArmResultModel implements ArmResultModel {

    @Nonnull private final OdmModelFactory factory;
    @Nonnull private final OdmArmDisplayModel display;
    @Nonnull private final AnalysisResult result;

    @Nonnull private final Lazy<Collection<OdmArmDatasetModel>> datasets;
    /**
     * Keys are the item group OIDs returned by getDatasetText. Under each key, datasets keep the
     * order they have in the result.
     */
    @Nonnull private final Lazy<Map<String, List<OdmArmDatasetModel>>> datasetByOid;

    OdmArmResultModel(@Nonnull OdmModelFactory factory, @Nonnull OdmArmDisplayModel display, @Nonnull AnalysisResult result) {
        // Both lazy values are created before the fields they read are set. Their suppliers run
        // only on the first get(), after the constructor has finished.
        this.datasets = Lazy.newInstance(this::loadDatasets);
        this.datasetByOid = Lazy.newInstance(datasets, OdmArmResultModel::groupDatasetsByOid);

        this.factory = factory;
        this.display = display;
        this.result = result;
    }

    @Nonnull
    private Collection<OdmArmDatasetModel> loadDatasets() {
        final AnalysisDatasets wrapper = result.getAnalysisDatasets();
        // A result without an analysis datasets wrapper has no datasets, so getParameter and the
        // OID lookups also come up empty.
        if (wrapper == null) {
            return Collections.emptyList();
        }

        return MappingUtils.map(
                wrapper.getAnalysisDatasets(),
                d -> new OdmArmDatasetModel(factory, d));
    }

    @Nonnull
    private static Map<String, List<OdmArmDatasetModel>> groupDatasetsByOid(@Nonnull Collection<OdmArmDatasetModel> datasets) {
        // Datasets whose item group OID is blank are left out of the index, but they still appear
        // in getDatasets.
        return MappingUtils.groupBy(
                datasets,
                OdmArmDatasetModel::getDatasetText,
                name -> !StringSupport.isBlank(name));
    }

    @Nullable
    @Override
    public String getDisplayText() {
        return display.getName();
    }

    @Nonnull
    @Override
    public OdmArmDisplayModel getDisplay() {
        return display;
    }

    @Nullable
    @Override
    public String getOid() {
        return result.getOid();
    }

    @Nullable
    @Override
    public String getParameterText() {
        // Returns null when getParameter finds nothing. Otherwise it returns the resolved
        // variable's name, not the raw parameter OID.
        return Optional.ofNullable(getParameter()).map(ItemModel::getName).orElse(null);
    }

    @Nullable
    @Override
    public VariableModel getParameter() {
        // A blank parameter OID skips the dataset scan entirely.
        if (StringSupport.isBlank(result.getParameterOid())) {
            return null;
        }

        // Datasets are tried in result order, and those whose OID does not resolve are skipped.
        // The first dataset that defines a variable with the parameter OID wins. For example, if
        // only the second of two datasets defines the parameter, that dataset's variable is
        // returned.
        return datasets
                .get()
                .stream()
                .map(OdmArmDatasetModel::getDataset)
                .filter(Objects::nonNull)
                .map(d -> d.getVariableByOid(result.getParameterOid()))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Nullable
    @Override
    public String getDescription() {
        return LocalizedTextElement.toString(result.getDescription());
    }

    @Nullable
    @Override
    public String getAnalysisReason() {
        return result.getAnalysisReason();
    }

    @Nullable
    @Override
    public String getAnalysisPurpose() {
        return result.getAnalysisPurpose();
    }

    @Nullable
    @Override
    public ArmDocumentationModel getDocumentation() {
        final Documentation documentation = result.getDocumentation();
        return documentation == null ? null : new OdmArmDocumentationModel(factory, documentation);
    }

    @Nullable
    @Override
    public ArmProgrammingCodeModel getProgrammingCode() {
        final ProgrammingCode programmingCode = result.getProgrammingCode();
        return programmingCode == null ? null : new OdmArmProgrammingCodeModel(factory, programmingCode);
    }

    @Nullable
    @Override
    public String getJoinCommentText() {
        final AnalysisDatasets wrapper = result.getAnalysisDatasets();
        // The comment OID is held on the datasets wrapper, so a result with no wrapper has no join
        // comment.
        return wrapper == null ? null : wrapper.getCommentOid();
    }

    @Nullable
    @Override
    public CommentModel getJoinComment() {
        final String joinCommentOid = getJoinCommentText();
        // A blank OID is not passed to the factory. For a non-blank OID, the factory's result,
        // possibly null, is returned as it is.
        if (StringSupport.isBlank(joinCommentOid)) {
            return null;
        }

        return factory.getCommentByOid(joinCommentOid);
    }

    @Nullable
    public OdmArmDatasetModel getDatasetByOid(@Nonnull String oid) {
        // Returns the first dataset grouped under the OID, or null when there is none. Later
        // datasets that share the OID can be reached only through getDatasetsByOid.
        final Collection<OdmArmDatasetModel> found = getDatasetsByOid(oid);
        return found.stream().findFirst().orElse(null);
    }

    @Nonnull
    public Collection<OdmArmDatasetModel> getDatasetsByOid(@Nonnull String oid) {
        final List<OdmArmDatasetModel> found = datasetByOid.get().get(oid);
        if (found == null) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(found);
    }

    @Nonnull
    @Override
    public Collection<ArmDatasetModel> getDatasets() {
        return Collections.unmodifiableCollection(datasets.get());
    }

    @Nonnull
    @Override
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

}
