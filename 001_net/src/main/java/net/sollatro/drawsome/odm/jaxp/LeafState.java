/*
 * Serves elements that take no children. Any nested element is first reported through the context
 * and then answered with an unexpected-element state tied to the held parent element.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AbstractElement;

final class LeafState implements ElementState
{
    @Nonnull
    private final AbstractElement parent;

    public LeafState(@Nonnull AbstractElement parent)
    {
        this.parent = parent;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        context.reportUnexpectedElement(element);
        return context.newUnexpectedState(parent, element);
    }
}
