/*
 * Read-only view of a reference to a form section. It gives the section as raw text and as a
 * model, its order and mandatory flag (each as nullable, defaulted and string), a collection
 * exception condition and extensions.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface FormSectionReferenceModel
{
  @Nullable String getFormSectionText();
  @Nullable FormSectionModel getFormSection();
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
