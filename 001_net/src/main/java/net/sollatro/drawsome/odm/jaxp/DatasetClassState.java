/*
 * Parse state for a dataset class. Each def:SubClass child becomes a DatasetSubclass appended to
 * the class, with a leaf state from the context for whatever lies inside it. Other children go to
 * the context's unexpected-element state with the class as parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.DatasetClass;
import net.sollatro.drawsome.odm.models.DatasetSubclass;

final class DatasetClassState implements ElementState {
    @Nonnull private final DatasetClass datasetClass;

    DatasetClassState(@Nonnull DatasetClass datasetClass) {
        this.datasetClass = datasetClass;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        if ("def:SubClass".equals(element.getQualifiedName())) {
            return newSubclassState(context, element);
        }
        return context.newUnexpectedState(datasetClass, element);
    }

    @Nonnull
    private ElementState newSubclassState(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // There is no limit on the count, and each subclass element adds another.
        return ElementState.addChildElement(element, datasetClass::addSubclass, DatasetSubclass::new, context::newLeafState);
    }
}
