/*
 * Variant of OdmCodeListItemModel whose NCI code is read from the term's alias. Construction
 * forwards the Define version, owning code list and item unchanged, and all other behaviour is
 * inherited.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.CodeListItem;

final class DefineOdmCodeListItemModel extends OdmCodeListItemModel {

  DefineOdmCodeListItemModel(
      @Nonnull DefineVersion defineVersion,
      @Nonnull OdmCodeListModel codeList,
      @Nonnull CodeListItem item
  ) {
    super(defineVersion, codeList, item);
  }

  @Nullable
  @Override
  public String getNciCode() {
    // getTerm comes from the superclass, and the result is whatever Alias.getName returns for that
    // alias, which may be null.
    return Alias.getName(getTerm().getAlias());
  }
}
