package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nullable;

/**
 * Order number may be null; getOrderNumberOrElse lets callers supply a default.
 */
public interface MeasurementUnitReferenceModel
{
  @Nullable String getMeasurementUnitText();
  @Nullable MeasurementUnitModel getMeasurementUnit();
  @Nullable Integer getOrderNumber();
  int getOrderNumberOrElse(int orElse);
  @Nullable String getOrderNumberString();
}
