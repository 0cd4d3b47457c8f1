/*
 * Describes a dataset variable, keyed by its dataset text and name and marked as not value-level.
 * It lists its value-level items, by default with inheritance applied.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.keys.VariableKey;

public interface VariableModel extends ItemModel {

    @Nonnull
    default VariableKey asKey() {
        return VariableKey.of(getDatasetText(), getName());
    }

    @Override
    default boolean isValueLevel() { return false; }

    @Nonnull
    default Collection<ValueLevelModel> getValueLevel() {
        return getValueLevel(true);
    }

    @Nonnull
    Collection<ValueLevelModel> getValueLevel(boolean inherited);

}
