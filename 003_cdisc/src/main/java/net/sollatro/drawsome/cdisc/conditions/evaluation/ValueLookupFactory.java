package net.sollatro.drawsome.cdisc.conditions.evaluation;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.ItemModel;

/**
 * Represents a factory for {@link ValueLookup} instances.
 */
@FunctionalInterface
public interface ValueLookupFactory {

    /**
     * Creates a new value lookup instance for the specified item.
     *
     * @param item An item.
     * @return A new value lookup instance.
     */
    @Nonnull
    ValueLookup create(@Nonnull ItemModel item);

}
