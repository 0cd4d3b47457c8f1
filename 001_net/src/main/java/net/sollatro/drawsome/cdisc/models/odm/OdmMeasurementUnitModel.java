/*
 * Wraps an ODM MeasurementUnit as a MeasurementUnitModel. OID and name are read directly from the
 * unit, and the localized symbol is rendered as the unit text. Non-blank alias names are rebuilt
 * on each call. No factory is held, since nothing here resolves a reference.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.MeasurementUnitModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.MeasurementUnit;
import net.sollatro.drawsome.utils.StringSupport;

public final class OdmMeasurementUnitModel implements MeasurementUnitModel {
    @Nonnull
    private final MeasurementUnit measurementUnit;

    OdmMeasurementUnitModel(@Nonnull final MeasurementUnit measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    @Nonnull
    public MeasurementUnit getMeasurementUnit() {
        return measurementUnit;
    }

    @Override
    @Nullable
    public String getOid() {
        return measurementUnit.getOid();
    }

    @Override
    @Nullable
    public String getName() {
        return measurementUnit.getName();
    }

    /**
     * The unit text comes from the Symbol element, flattened by LocalizedTextElement.toString, not
     * from the name.
     */
    @Override
    @Nullable
    public String getUnit() { return LocalizedTextElement.toString(measurementUnit.getSymbol()); }

    @Override
    @Nonnull
    public Collection<String> getAliases() {
        // Aliases are mapped to their names, and blank or null names are dropped from the result.
        return MappingUtils.mapAndFilter(measurementUnit.getAliases(),
                a -> a.getName(),
                a -> !StringSupport.isBlank(a));
    }

    @Override
    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }
}
