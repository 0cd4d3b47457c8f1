/*
 * Parse state for a data supplements container. Each val:DataSupplement child becomes a new
 * DataSupplement appended to the container, and parsing continues inside it with a
 * DataSupplementState. Any other child goes to the context's unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.DataSupplement;
import net.sollatro.drawsome.odm.models.DataSupplements;

final class DataSupplementsState implements ElementState {
    @Nonnull private final DataSupplements supplements;

    DataSupplementsState(@Nonnull DataSupplements supplements) {
        this.supplements = supplements;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        if ("val:DataSupplement".equals(element.getQualifiedName())) {
            return newDataSupplementState(element);
        }
        return context.newUnexpectedState(supplements, element);
    }

    @Nonnull
    private ElementState newDataSupplementState(@Nonnull ElementData element) {
        // Repeats are allowed, and every occurrence is appended rather than replacing an earlier
        // one.
        return ElementState.addChildElement(element, supplements::addDataSupplement, DataSupplement::new, DataSupplementState::new);
    }
}
