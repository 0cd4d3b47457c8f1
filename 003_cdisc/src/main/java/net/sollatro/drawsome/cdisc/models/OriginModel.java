/*
 * Read-only view of one origin of an item: its type, source, description, document references and
 * extensions, which default to an empty bag.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface OriginModel {
  @Nullable String getType();

  @Nullable String getSource();

  @Nullable String getDescription();

  @Nonnull Collection<DocumentReferenceModel> getDocumentReferences();

  @Nonnull default ReadonlyBag getExtensions() { return Bags.emptyBag(); }
}
