/*
 * Variant of OdmEnumeratedItemModel whose NCI code is read from the term's alias through
 * Alias.getName. Unlike the code list item model, its constructor takes no Define version, only
 * the owning code list and the item.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.EnumeratedItem;

final class DefineOdmEnumeratedItemModel extends OdmEnumeratedItemModel {

  DefineOdmEnumeratedItemModel(
      @Nonnull OdmCodeListModel codeList,
      @Nonnull EnumeratedItem item
  ) {
    super(codeList, item);
  }

  @Nullable
  @Override
  public String getNciCode() {
    return Alias.getName(getTerm().getAlias());
  }
}
