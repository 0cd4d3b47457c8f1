/*
 * Parse state for an analysis-datasets container: each arm:AnalysisDataset child becomes a new
 * AnalysisDataset appended to the container and is parsed further by an AnalysisDatasetState built
 * on that new model, while every other child is reported through the context's unexpected-element
 * state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AnalysisDataset;
import net.sollatro.drawsome.odm.models.AnalysisDatasets;

final class AnalysisDatasetsState implements ElementState {
    
    @Nonnull private final AnalysisDatasets datasets;
    
    AnalysisDatasetsState(@Nonnull AnalysisDatasets datasets) {
        this.datasets = datasets;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        if ("arm:AnalysisDataset".equals(element.getQualifiedName())) {
            return newAnalysisDatasetState(element);
        }
        
        return context.newUnexpectedState(datasets, element);
    }
    
    /**
     * Passes the container's adder together with constructor references for the model and its
     * state; no model is built here.
     */
    @Nonnull private ElementState newAnalysisDatasetState(@Nonnull ElementData element) {
        return ElementState
                .addChildElement(element, datasets::addAnalysisDataset, AnalysisDataset::new,
                        AnalysisDatasetState::new);
    }
    
}
