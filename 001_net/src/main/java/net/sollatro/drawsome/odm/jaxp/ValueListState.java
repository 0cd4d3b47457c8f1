/*
 * Parses the children of a value-list element. Each ItemRef child gets a new ItemReference model,
 * registered through ValueList.addItemReference and parsed by an ItemReferenceState, and any other
 * child goes to the context's unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.ValueList;

final class ValueListState implements ElementState {
    @Nonnull
    private final ValueList valueList;

    ValueListState(@Nonnull ValueList valueList) {
        this.valueList = valueList;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // The name must match exactly with no prefix, so a prefixed form such as x:ItemRef is
        // passed to the unexpected state.
        if ("ItemRef".equals(element.getQualifiedName())) {
            return this.newItemReferenceState(element);
        }
        return context.newUnexpectedState(this.valueList, element);
    }

    @Nonnull
    private ElementState newItemReferenceState(@Nonnull ElementData element) {
        return ElementState.addChildElement(
            element,
            this.valueList::addItemReference,
            ItemReference::new,
            ItemReferenceState::new
        );
    }
}
