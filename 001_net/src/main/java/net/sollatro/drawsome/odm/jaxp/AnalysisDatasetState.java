/*
 * Parse state for one analysis dataset element: it routes each child element of that dataset, by
 * its prefixed qualified name, into the AnalysisDataset model it was built around. A where-clause
 * reference fills a single slot on the dataset through setChildElement, which is given the getter,
 * the setter and the context. Analysis variables are appended to a list through addChildElement.
 * Both kinds are handed to the context's leaf state, and any other child goes to the context's
 * unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AnalysisDataset;
import net.sollatro.drawsome.odm.models.AnalysisVariable;
import net.sollatro.drawsome.odm.models.WhereClauseReference;

final class AnalysisDatasetState implements ElementState {
    
    @Nonnull private final AnalysisDataset dataset;
    
    AnalysisDatasetState(@Nonnull AnalysisDataset dataset) {
        this.dataset = dataset;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        // Names are compared as literal strings including the prefix, so the same element written
        // with another prefix falls to the default branch.
        switch (element.getQualifiedName()) {
            case "def:WhereClauseRef":
                return newWhereClauseReferenceState(context, element);
            case "arm:AnalysisVariable":
                return newAnalysisVariableElement(context, element);
            default:
                return context.newUnexpectedState(dataset, element);
        }
    }
    
    @Nonnull private ElementState newWhereClauseReferenceState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, dataset, dataset::getWhereClauseReference,
                        dataset::setWhereClauseReference, WhereClauseReference::new,
                        context::newLeafState);
    }
    
    @Nonnull private ElementState newAnalysisVariableElement(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .addChildElement(element, dataset::addAnalysisVariable, AnalysisVariable::new,
                        context::newLeafState);
    }
    
}
