/*
 * Builds the children of a data supplement model while XML is parsed. acceptChild turns
 * val:KeyVariable and val:Variable into new model objects, appends them to the supplement, and
 * gives them leaf states from the context. Any other child name goes to the context's
 * unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.DataSupplement;
import net.sollatro.drawsome.odm.models.DataSupplementKeyVariable;
import net.sollatro.drawsome.odm.models.DataSupplementVariable;

final class DataSupplementState implements ElementState {
    @Nonnull private final DataSupplement supplement;

    DataSupplementState(@Nonnull DataSupplement supplement) {
        this.supplement = supplement;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // Matching is on the exact prefixed name, so the same element written with another
        // namespace prefix falls to the default branch.
        switch (element.getQualifiedName()) {
            case "val:KeyVariable":
                return newDataSupplementKeyVariableState(context, element);
            case "val:Variable":
                return newDataSupplementVariableState(context, element);
            default:
                return context.newUnexpectedState(supplement, element);
        }
    }

    @Nonnull
    private ElementState newDataSupplementKeyVariableState(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // Key variables and plain variables go to separate adders, and either kind may repeat,
        // with every occurrence appended.
        return ElementState.addChildElement(element, supplement::addKeyVariable, DataSupplementKeyVariable::new, context::newLeafState);
    }

    @Nonnull
    private ElementState newDataSupplementVariableState(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        return ElementState.addChildElement(element, supplement::addVariable, DataSupplementVariable::new, context::newLeafState);
    }
}
