/*
 * Read-only view of a reference from a study event to a form. It gives the form as raw text and as
 * a model, the order number, the mandatory flag and an optional collection exception condition,
 * with nullable, defaulted and string forms of the numeric and boolean values.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface FormReferenceModel
{
  @Nullable String getFormText();
  @Nullable FormModel getForm();
  @Nullable Integer getOrderNumber();
  int getOrderNumberOrElse(int orElse);
  @Nullable String getOrderNumberString();
  @Nullable Boolean isMandatory();
  boolean isMandatoryOrElse(boolean orElse);
  @Nullable String getIsMandatoryString();
  @Nullable String getCollectionExceptionConditionText();
  @Nullable ConditionModel getCollectionExceptionCondition();
  @Nonnull ReadonlyBag getExtensions();
}
