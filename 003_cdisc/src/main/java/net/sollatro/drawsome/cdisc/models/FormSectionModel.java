/*
 * Read-only view of a form section: its OID, name, repeat flag, description, aliases and
 * extensions, plus the question references it holds, which can be fetched all together or by
 * question OID.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface FormSectionModel
{
  @Nullable String getOid();
  @Nullable String getName();
  @Nullable Boolean isRepeating();
  boolean isRepeatingOrElse(boolean orElse);
  @Nullable String getIsRepeatingString();
  @Nullable String getDescription();
  @Nonnull Collection<QuestionReferenceModel> getQuestionReferences();
  @Nonnull Collection<QuestionReferenceModel> getQuestionReferencesByOid(@Nonnull String oid);
  /**
   * Takes the first element of getQuestionReferencesByOid, or null when it is empty. If several
   * references share an OID, the implementation's iteration order decides which one is returned.
   */
  @Nullable default QuestionReferenceModel getQuestionReferenceByOid(@Nonnull String oid)
  {
    return getQuestionReferencesByOid(oid).stream().findFirst().orElse(null);
  }
  @Nonnull Collection<String> getAliases();
  @Nonnull ReadonlyBag getExtensions();
}
