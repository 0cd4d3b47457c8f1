/*
 * Holds a measurement-unit reference while its element is open and accepts no children. Each
 * nested element goes to the context's unexpected-element state with the reference as parent,
 * without the extra report that LeafState makes.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.MeasurementUnitReference;

public final class MeasurementUnitReferenceState implements ElementState
{
    @Nonnull
    private final MeasurementUnitReference reference;

    MeasurementUnitReferenceState(@Nonnull MeasurementUnitReference reference)
    {
        this.reference = reference;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return context.newUnexpectedState(reference, element);
    }
}
