/*
 * Accepts only ItemData children under an item-group data element. Each one becomes a new ItemData
 * handed to addItemData, and its own children go to a leaf state from the context. Every other
 * name yields an unexpected-element state for the group.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.ItemData;
import net.sollatro.drawsome.odm.models.ItemGroupData;

final class ItemGroupDataState implements ElementState
{
    @Nonnull
    private final ItemGroupData itemGroupData;

    ItemGroupDataState(@Nonnull ItemGroupData itemGroupData)
    {
        this.itemGroupData = itemGroupData;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(
        @Nonnull OdmParseContext context,
        @Nonnull final ElementData element)
    {
        if ("ItemData".equals(element.getQualifiedName()))
        {
            return getItemDataState(context, element);
        }

        return context.newUnexpectedState(itemGroupData, element);
    }

    @Nonnull
    private ElementState getItemDataState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        // This helper gets only an adder and no getter or context argument; the context is still
        // reached through the method reference context::newLeafState.
        return ElementState.addChildElement(
            element,
            itemGroupData::addItemData,
            ItemData::new,
            context::newLeafState);
    }
}
