/*
 * Read-only view of a measurement unit, with its OID, name, unit text, aliases and extensions,
 * which default to an empty bag.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface MeasurementUnitModel
{
  @Nullable String getOid();
  @Nullable String getName();
  @Nullable String getUnit();
  @Nonnull Collection<String> getAliases();
  @Nonnull default ReadonlyBag getExtensions() { return Bags.emptyBag(); }
}
