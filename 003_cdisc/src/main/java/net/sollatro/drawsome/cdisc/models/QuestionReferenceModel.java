/*
 * Read-only view of a reference from a form section to a question. It carries the question as raw
 * text and as a model, order number and mandatory flag in three forms each, and a collection
 * exception condition.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nullable;

public interface QuestionReferenceModel
{
  @Nullable String getQuestionText();
  @Nullable QuestionModel getQuestion();
  @Nullable Integer getOrderNumber();
  int getOrderNumberOrElse(int orElse);
  @Nullable String getOrderNumberString();
  @Nullable Boolean isMandatory();
  boolean isMandatoryOrElse(boolean orElse);
  @Nullable String getIsMandatoryString();
  @Nullable String getCollectionExceptionConditionText();
  @Nullable ConditionModel getCollectionExceptionCondition();
}
