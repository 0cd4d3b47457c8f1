/*
 * Parses the children of a measurement unit. A Symbol child is set on the held MeasurementUnit
 * through setChildElement and parsed by SymbolState, while Alias children are added through
 * addAlias and parsed by the context's leaf state. Any other qualified name yields an
 * unexpected-element state for the unit.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.MeasurementUnit;
import net.sollatro.drawsome.odm.models.Symbol;

public final class MeasurementUnitState implements ElementState
{
    @Nonnull
    private final MeasurementUnit unit;

    MeasurementUnitState(@Nonnull MeasurementUnit unit)
    {
        this.unit = unit;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        // Both tests compare the exact qualified name, so "symbol" or a prefixed Symbol skips both
        // branches and reaches the unexpected state below.
        if ("Symbol".equals(element.getQualifiedName()))
        {
            return newSymbolState(context, element);
        }
        else if ("Alias".equals(element.getQualifiedName()))
        {
            return newAliasState(context, element);
        }

        return context.newUnexpectedState(unit, element);
    }

    @Nonnull
    private ElementState newSymbolState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.setChildElement(
            context, element,
            unit,
            unit::getSymbol,
            unit::setSymbol,
            Symbol::new,
            SymbolState::new);
    }

    @Nonnull
    private ElementState newAliasState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.addChildElement(
            element,
            unit::addAlias,
            Alias::new,
            context::newLeafState);
    }
}
