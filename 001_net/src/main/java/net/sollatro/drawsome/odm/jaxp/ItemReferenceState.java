/*
 * Handles the children of an item reference, where only def:WhereClauseRef is known. Each
 * occurrence builds a WhereClauseReference, hands it to addWhereClauseReference and gives it a
 * leaf state for its own children. Other names, including WhereClauseRef without the def: prefix,
 * go to an unexpected-element state for the reference.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.WhereClauseReference;

final class ItemReferenceState implements ElementState
{
    @Nonnull
    private final ItemReference reference;

    ItemReferenceState(@Nonnull ItemReference reference)
    {
        this.reference = reference;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(
        @Nonnull OdmParseContext context,
        @Nonnull final ElementData element)
    {
        if ("def:WhereClauseRef".equals(element.getQualifiedName()))
        {
            return getWhereClauseReferenceState(context, element);
        }

        return context.newUnexpectedState(reference, element);
    }

    @Nonnull
    private ElementState getWhereClauseReferenceState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.addChildElement(
            element,
            reference::addWhereClauseReference,
            WhereClauseReference::new,
            context::newLeafState);
    }
}
