package net.sollatro.drawsome.cdisc.mapping;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ItemModel;

/**
 * Helper class to store a mapping between a study item and a standard item.
 */
final class ItemMapping {
    /**
     * Null when the mapping has no study side. The domain-prefix naming convention builds mappings
     * this way.
     */
    @Nullable
    private final ItemModel studyItem;

    /**
     * The constructor does not check this, so callers must pass a non-null standard item.
     */
    @Nonnull
    private final ItemModel standardItem;

    /**
     * Creates a new instance of this class.
     *
     * @param studyItem    the study item in the mapping
     * @param standardItem the standard item in the mapping
     */
    public ItemMapping(@Nullable ItemModel studyItem, @Nonnull ItemModel standardItem) {
        this.studyItem = studyItem;
        this.standardItem = standardItem;
    }

    /**
     * The study item in the mapping.
     *
     * @return the study item, or <code>null</code> if a study item was not provided
     */
    @Nullable
    public ItemModel getStudyItem() {
        return studyItem;
    }

    /**
     * The standard item in the mapping.
     *
     * @return the standard item
     */
    @Nonnull
    public ItemModel getStandardItem() {
        return standardItem;
    }
}
