/*
 * Adapts one ODM analysis dataset entry of an analysis result to the ArmDatasetModel view. The
 * factory resolves the entry's item group OID to an OdmDatasetModel, which backs the variable
 * models. The metadata version supplies the where clause used for the selection criteria.
 * Variables are built lazily on the first getVariables call, while the dataset, the criteria and
 * the criteria text are recomputed on every call.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.evaluation.EvaluationException;
import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedAndConjunction;
import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedOrConjunction;
import net.sollatro.drawsome.cdisc.conditions.evaluation.WhereClauseResolver;
import net.sollatro.drawsome.cdisc.models.ArmDatasetModel;
import net.sollatro.drawsome.cdisc.models.ArmVariableModel;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.AnalysisDataset;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.WhereClause;

public final class OdmArmDatasetModel implements ArmDatasetModel {

    @Nonnull private final OdmModelFactory factory;
    @Nonnull private final AnalysisDataset dataset;
    @Nonnull private final Lazy<List<ArmVariableModel>> variables;

    OdmArmDatasetModel(@Nonnull OdmModelFactory factory, @Nonnull AnalysisDataset dataset) {
        // The lazy supplier is created before the fields are set. This works because loadVariables
        // reads factory and dataset only when get() is first called, after construction has
        // finished.
        this.variables = Lazy.newInstance(this::loadVariables);

        this.factory = factory;
        this.dataset = dataset;
    }

    @Nonnull
    private List<ArmVariableModel> loadVariables() {
        final OdmDatasetModel odmDataset = getDataset();
        // When the item group OID is missing or does not resolve, there is no dataset to attach
        // variables to, so the result is an empty list rather than null.
        if (odmDataset == null) {
            return Collections.emptyList();
        }

        // Each analysis variable keeps its raw item OID as text; resolving it to a VariableModel
        // is left to OdmArmVariableModel.getVariable.
        return MappingUtils.map(dataset.getAnalysisVariables(), v -> {
            final String variableText = v.getItemOid();
            return new OdmArmVariableModel(odmDataset, variableText);
        });
    }

    @Nullable
    @Override
    public String getDatasetText() {
        return dataset.getItemGroupOid();
    }

    @Nullable
    @Override
    public OdmDatasetModel getDataset() {
        final String itemGroupOid = dataset.getItemGroupOid();
        // Looked up through the factory on every call; a null OID returns null without asking the
        // factory.
        return itemGroupOid == null ? null : factory.getDatasetByOid(itemGroupOid);
    }

    public AnalysisDataset getAnalysisDataset() {
        return dataset;
    }

    @Nonnull
    @Override
    public Collection<ArmVariableModel> getVariables() {
        return variables.get();
    }

    @Nullable
    @Override
    public String getSelectionCriteriaText() {
        final MetadataVersion version = factory.getMetadataVersion();
        if (version == null) {
            return null;
        }

        // The reference is passed to getWhereClause as it is; a null clause means there is no
        // selection criteria text.
        final WhereClause whereClause = version.getWhereClause(dataset.getWhereClauseReference());
        if (whereClause == null) {
            return null;
        }

        return ValueLevelSupport.getWhereClauseText(version, Collections.singletonList(whereClause));
    }

    @Nullable
    @Override
    public ResolvedOrConjunction getSelectionCriteria() {
        final MetadataVersion version = factory.getMetadataVersion();
        if (version == null) {
            return null;
        }

        final WhereClause whereClause = version.getWhereClause(dataset.getWhereClauseReference());
        if (whereClause == null) {
            return null;
        }

        // The where clause is resolved against the dataset's name, so a dataset that does not
        // resolve, or has no name, yields no criteria.
        final OdmDatasetModel foundDataset = getDataset();
        if (foundDataset == null || foundDataset.getName() == null) {
            return null;
        }

        // The single where clause resolves to one AND conjunction, which becomes the only branch
        // of an OR conjunction. An EvaluationException is caught and reported as null, the same
        // result as having no criteria.
        try {
            final WhereClauseResolver resolver = WhereClauseResolver.newInstance(factory);
            final ResolvedAndConjunction and = resolver.resolve(foundDataset.getName(), whereClause);

            return ResolvedOrConjunction.builder(and).build();

        } catch (EvaluationException exception) {
            return null;
        }
    }

    @Nonnull
    @Override
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

}
