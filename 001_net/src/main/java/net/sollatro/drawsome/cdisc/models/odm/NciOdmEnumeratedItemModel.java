/*
 * Enumerated item model whose NCI code is read from the external code id of its term on each call,
 * and may be null.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.models.EnumeratedItem;

final class NciOdmEnumeratedItemModel extends OdmEnumeratedItemModel {

    NciOdmEnumeratedItemModel(@Nonnull OdmCodeListModel codeList, @Nonnull EnumeratedItem item) {
        super(codeList, item);
    }

    @Override
    @Nullable
    public String getNciCode() {
        return getTerm().getExternalCodeId();
    }

}
