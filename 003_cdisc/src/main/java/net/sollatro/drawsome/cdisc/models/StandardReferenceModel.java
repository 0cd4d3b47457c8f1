/*
 * Read-only view of a standard reference: its OID, type, name, version, status and comment as text
 * and as a model.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nullable;

public interface StandardReferenceModel
{
  @Nullable String getOid();
  @Nullable String getStandardType();
  @Nullable String getName();
  @Nullable String getVersion();
  @Nullable String getStatus();
  @Nullable String getCommentText();
  @Nullable CommentModel getComment();
}
