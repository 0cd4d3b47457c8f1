/*
 * Read-only view of a reference to a study event. It gives the event as raw text and as a model,
 * its order and mandatory flag in three forms each, and a collection exception condition.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nullable;

public interface StudyEventReferenceModel
{
  @Nullable String getStudyEventText();
  @Nullable StudyEventModel getStudyEvent();
  @Nullable Integer getOrderNumber();
  int getOrderNumberOrElse(int orElse);
  @Nullable String getOrderNumberString();
  @Nullable Boolean isMandatory();
  boolean isMandatoryOrElse(boolean orElse);
  @Nullable String getIsMandatoryString();
  @Nullable String getCollectionExceptionConditionText();
  @Nullable ConditionModel getCollectionExceptionCondition();
}
