/*
 * Read-only view of a study event: its identity, repeat flag, type, description, aliases and the
 * form references it holds, fetched all together or by OID.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface StudyEventModel
{
  @Nullable String getOid();
  @Nullable String getName();
  @Nullable Boolean isRepeating();
  boolean isRepeatingOrElse(boolean orElse);
  @Nullable String getIsRepeatingString();
  @Nullable String getType();
  @Nullable String getDescription();
  @Nonnull Collection<String> getAliases();
  @Nonnull Collection<FormReferenceModel> getFormReferences();
  @Nonnull Collection<FormReferenceModel> getFormReferencesByOid(@Nonnull String oid);
  /**
   * Returns the first form reference from getFormReferencesByOid, or null when none matches.
   */
  @Nullable default FormReferenceModel getFormReferenceByOid(@Nonnull String oid)
  {
    return getFormReferencesByOid(oid).stream().findFirst().orElse(null);
  }
}
