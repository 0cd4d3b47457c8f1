/*
 * Read-only view of a derivation method: its OID, name, type, description, expressions, document
 * references and extensions, which default to an empty bag.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.MethodKey;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface MethodModel
{
  /**
   * Builds the key from getOid alone, so two methods with equal OIDs produce equal inputs to
   * MethodKey.of.
   */
  @Nonnull default MethodKey asKey()
  {
    return MethodKey.of(getOid());
  }

  @Nullable String getOid();
  @Nullable String getName();
  @Nullable String getType();
  @Nullable String getDescription();
  @Nonnull Collection<ExpressionModel> getExpressions();
  @Nonnull Collection<DocumentReferenceModel> getDocumentReferences();
  @Nonnull default ReadonlyBag getExtensions() { return Bags.emptyBag(); }
}
