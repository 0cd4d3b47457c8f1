/*
 * Extends ItemModel with access to the underlying ODM Item, its optional ItemReference and its
 * OID. It also supplies a default empty extension bag so implementers need not provide one.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemReference;

public interface OdmItemModel extends ItemModel {
    @Nonnull Item getItem();
    /**
     * Nullable, so an implementation may represent an item without a reference to it.
     */
    @Nullable ItemReference getItemReference();

    @Nullable String getOid();

    @Override
    @Nonnull default ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }
}
