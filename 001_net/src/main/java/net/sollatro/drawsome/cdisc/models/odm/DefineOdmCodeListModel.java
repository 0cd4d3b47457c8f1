/*
 * Variant of OdmCodeListModel whose NCI code is read from the code list's own alias through
 * Alias.getName. The constructor forwards the factory, which may be null, along with the code list
 * and term count.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.CodeList;

final class DefineOdmCodeListModel extends OdmCodeListModel {

  DefineOdmCodeListModel(
      @Nullable OdmModelFactory factory,
      @Nonnull CodeList codeList,
      int termCount
  ) {
    super(factory, codeList, termCount);
  }

  @Nullable
  @Override
  public String getNciCode() {
    return Alias.getName(getCodeList().getAlias());
  }
}
