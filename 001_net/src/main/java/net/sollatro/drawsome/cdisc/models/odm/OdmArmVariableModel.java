/*
 * Pairs a variable's raw OID text from an analysis dataset with the resolved dataset that defines
 * it. The actual VariableModel is looked up through the dataset on each getVariable call.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ArmVariableModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;

public final class OdmArmVariableModel implements ArmVariableModel {

    @Nonnull private final OdmDatasetModel dataset;
    @Nullable private final String variableText;

    OdmArmVariableModel(@Nonnull OdmDatasetModel dataset, @Nullable String variableText) {
        this.dataset = dataset;
        this.variableText = variableText;
    }

    @Nullable
    @Override
    public String getVariableText() {
        return variableText;
    }

    @Nullable
    @Override
    public VariableModel getVariable() {
        // A null text skips the lookup; otherwise the dataset's lookup result, possibly null, is
        // passed through.
        return variableText == null ? null : dataset.getVariableByOid(variableText);
    }

    @Nonnull
    @Override
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

}
