/*
 * Base class for code list terms backed by an EnumeratedItem, which has a coded value but no
 * decode, so the decoded value is always null.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.models.EnumeratedItem;

public abstract class OdmEnumeratedItemModel extends OdmTermModel {
    /**
     * Kept with its narrower type so that getTerm can return an EnumeratedItem without a cast.
     */
    @Nonnull
    protected final EnumeratedItem item;

    protected OdmEnumeratedItemModel(@Nonnull final OdmCodeListModel codeList, @Nonnull final EnumeratedItem item) {
        super(codeList, item);
        this.item = item;
    }

    @Nonnull
    @Override
    public EnumeratedItem getTerm() {
        return this.item;
    }

    @Nullable
    @Override
    public String getDecodedValue() {
        return null;
    }
}
