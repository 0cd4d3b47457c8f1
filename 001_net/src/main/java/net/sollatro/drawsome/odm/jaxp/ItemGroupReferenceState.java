/*
 * Holds an item-group reference while its element is open and accepts no children, so every nested
 * element becomes an unexpected-element state tied to the reference.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.ItemGroupReference;

public final class ItemGroupReferenceState implements ElementState
{
    @Nonnull
    private final ItemGroupReference reference;

    ItemGroupReferenceState(@Nonnull ItemGroupReference reference)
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
