/*
 * Read-only view of a reference to a measurement unit, giving the unit as raw text and as a model,
 * plus its order number as nullable, defaulted and string forms.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface MeasurementUnitReferenceModel
{
  @Nullable String getMeasurementUnitText();
  @Nullable MeasurementUnitModel getMeasurementUnit();
  @Nullable Integer getOrderNumber();
  int getOrderNumberOrElse(int orElse);
  @Nullable String getOrderNumberString();
  @Nonnull default ReadonlyBag getExtensions() { return Bags.emptyBag(); }
}
