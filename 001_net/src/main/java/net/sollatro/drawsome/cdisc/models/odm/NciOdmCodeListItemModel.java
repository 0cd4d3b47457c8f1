/*
 * Code list item model whose NCI code is the external code id of its term, read on each call; when
 * the term carries no id, null is returned.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.odm.models.CodeListItem;

final class NciOdmCodeListItemModel extends OdmCodeListItemModel {

    NciOdmCodeListItemModel(@Nonnull DefineVersion defineVersion, @Nonnull OdmCodeListModel codeList, @Nonnull CodeListItem item) {
        super(defineVersion, codeList, item);
    }

    @Override
    @Nullable
    public String getNciCode() {
        return getTerm().getExternalCodeId();
    }

}
