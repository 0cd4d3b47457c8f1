/*
 * Read-only view of a question: its identity, question text, data type, length and significant
 * digits (each nullable, defaulted and string), description, aliases, measurement unit references
 * and code list as text and as a model.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface QuestionModel
{
  @Nullable String getOid();
  @Nullable String getName();
  @Nullable String getQuestion();
  @Nullable String getDataType();
  @Nullable Integer getLength();
  int getLengthOrElse(int orElse);
  @Nullable String getLengthString();
  @Nullable Integer getSignificantDigits();
  int getSignificantDigitsOrElse(int orElse);
  @Nullable String getSignificantDigitsString();
  @Nullable String getDescription();
  @Nonnull Collection<String> getAliases();
  @Nonnull Collection<MeasurementUnitReferenceModel> getMeasurementUnitReferences();
  @Nonnull Collection<MeasurementUnitReferenceModel> getMeasurementUnitReferencesByOid(@Nonnull String oid);
  /**
   * Picks the first measurement unit reference matching the OID from
   * getMeasurementUnitReferencesByOid, or returns null when there is none.
   */
  @Nullable default MeasurementUnitReferenceModel getMeasurementUnitReference(@Nonnull String oid)
  {
    return getMeasurementUnitReferencesByOid(oid).stream().findFirst().orElse(null);
  }
  @Nullable String getCodeListText();
  @Nullable CodeListModel getCodeList();
}
