package net.sollatro.drawsome.cdisc.conditions.evaluation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.data.Record;

/**
 * Returning null means the value was not found. This differs from a result whose value is null.
 */
@FunctionalInterface
public interface ValueLookup {

    /**
     * Returns a result from the specified record. If the value could not be found in
     * the provided record, then {@code null} is returned.
     *
     * @param record A record.
     * @return A lookup result, or {@code null}.
     */
    @Nullable
    ValueLookupResult find(@Nonnull Record record);

    /**
     * Returns a default value lookup instance for the specified item. The resulting
     * instance will look for a value based on the {@link ItemModel#getName()} value
     * in the target record.
     *
     * @param item An item.
     * @return A value lookup instance.
     */
    @Nonnull
    static ValueLookup getDefault(@Nonnull ItemModel item) {
        return record -> {
            /**
             * The name is read on each lookup, not when the lookup is created.
             */
            String propertyName = item.getName();
            if (propertyName == null) {
                // Without a name for the item there is no value to look up.
                return null;
            }

            int ordinal = record.getOrdinal(propertyName);
            /**
             * A negative ordinal is treated as the record not having this variable.
             */
            if (ordinal < 0) {
                return null;
            }

            Object value = record.getObject(ordinal);
            /**
             * Whatever getObject returns, including null, is wrapped, so a present but empty field
             * still gives a result.
             */
            return new ValueLookupResult(propertyName, value);
        };
    }

}
