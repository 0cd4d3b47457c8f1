/*
 * A read-only view of one dataset used by an analysis result. It pairs the raw dataset and
 * selection-criteria text with their nullable resolved forms, the variables used and an extension
 * bag.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedOrConjunction;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface ArmDatasetModel
{
    @Nullable String getDatasetText();
    @Nullable DatasetModel getDataset();
    @Nonnull Collection<ArmVariableModel> getVariables();
    @Nullable String getSelectionCriteriaText();
    @Nullable ResolvedOrConjunction getSelectionCriteria();
    @Nonnull ReadonlyBag getExtensions();
}
