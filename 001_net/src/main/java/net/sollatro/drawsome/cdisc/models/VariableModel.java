/*
 * Describes a dataset variable: its key is built from its dataset text and its name, it never
 * reports itself as value level, and it exposes its value-level entries.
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
    default boolean isValueLevel() {
        return false;
    }

    @Nonnull
    Collection<ValueLevelModel> getValueLevel(boolean includeAll);

}
