/*
 * Read-only view of a protocol: its description, aliases and the study event references it lists,
 * fetched all together or by OID.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ProtocolModel {
  @Nullable String getDescription();
  @Nonnull Collection<String> getAliases();
  @Nonnull Collection<StudyEventReferenceModel> getStudyEventReferences();
  @Nonnull Collection<StudyEventReferenceModel> getStudyEventReferencesByOid(@Nonnull String oid);
  /**
   * Returns the first reference from getStudyEventReferencesByOid, or null if none matches.
   */
  @Nullable default StudyEventReferenceModel getStudyEventReference(@Nonnull String oid) {
    return getStudyEventReferencesByOid(oid).stream().findFirst().orElse(null);
  }
}
