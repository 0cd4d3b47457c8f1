/*
 * Code list model whose NCI code is the external code id of the wrapped ODM code list, read on
 * each call and possibly null.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.models.CodeList;

final class NciOdmCodeListModel extends OdmCodeListModel {

    NciOdmCodeListModel(@Nullable OdmModelFactory factory, @Nonnull CodeList codeList, int termCount) {
        super(factory, codeList, termCount);
    }

    @Override
    @Nullable
    public String getNciCode() {
        return getCodeList().getExternalCodeId();
    }

}
