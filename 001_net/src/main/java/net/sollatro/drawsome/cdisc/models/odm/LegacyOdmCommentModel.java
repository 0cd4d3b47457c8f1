/*
 * Presents an item's legacy comment text as a CommentModel. Its description is that text. Its OID
 * is derived from the item's OID using the item and comment prefixes of the Define version
 * reported by the factory's Define metadata. Document references and extensions are always empty.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefinePrefixes;
import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.DocumentReferenceModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.Item;

public final class LegacyOdmCommentModel implements CommentModel {

  @Nonnull
  private final ModelFactory factory;
  @Nonnull
  private final Item item;

  LegacyOdmCommentModel(@Nonnull ModelFactory factory, @Nonnull Item item) {
    this.factory = factory;
    this.item = item;
  }

  @Nonnull
  public Item getItem() {
    return item;
  }

  @Nullable
  @Override
  public String getOid() {
    // The version is looked up on every call rather than at construction, so the OID follows
    // whatever Define metadata the factory reports at that moment.
    DefineVersion defineVersion = factory.getDefineMetadata().getVersion();
    String itemPrefix = defineVersion.prefixes().item();
    // The item prefix is passed to DefinePrefixes.removePrefix first, and that result is then
    // passed with the comment prefix to DefinePrefixes.addPrefix.
    String stripped = DefinePrefixes.removePrefix(item.getOid(), itemPrefix);

    String commentPrefix = defineVersion.prefixes().comment();
    return DefinePrefixes.addPrefix(stripped, commentPrefix);
  }

  @Nullable
  @Override
  public String getDescription() {
    return item.getLegacyComment();
  }

  @Nonnull
  @Override
  public Collection<DocumentReferenceModel> getDocumentReferences() {
    return Collections.emptyList();
  }

  @Nonnull
  @Override
  public ReadonlyBag getExtensions() {
    return Bags.emptyBag();
  }
}
