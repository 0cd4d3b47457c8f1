/*
 * Parse state for one analysis result: it dispatches the result's child elements by qualified name
 * into the AnalysisResult model. All four recognised children (description, analysis datasets,
 * documentation and programming code) are single-valued. Each branch therefore goes through
 * setChildElement with the matching getter, setter, model constructor and child state, and nothing
 * in this class appends to a list. Unrecognised children go to the context's unexpected-element
 * state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AnalysisDatasets;
import net.sollatro.drawsome.odm.models.AnalysisResult;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.Documentation;
import net.sollatro.drawsome.odm.models.ProgrammingCode;

final class AnalysisResultState implements ElementState {
    
    @Nonnull private final AnalysisResult result;
    
    AnalysisResultState(@Nonnull AnalysisResult result) {
        this.result = result;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        // Only Description is unprefixed; the other three names must carry the arm: prefix
        // exactly.
        switch (element.getQualifiedName()) {
            case "Description":
                return newDescriptionElement(context, element);
            case "arm:AnalysisDatasets":
                return newAnalysisDatasets(context, element);
            case "arm:Documentation":
                return newDocumentationState(context, element);
            case "arm:ProgrammingCode":
                return newProgrammingCodeState(context, element);
            default:
                return context.newUnexpectedState(result, element);
        }
    }
    
    @Nonnull private ElementState newDescriptionElement(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, result, result::getDescription,
                        result::setDescription, Description::new, DescriptionState::new);
    }
    
    /**
     * The datasets child gets an AnalysisDatasetsState, which in turn creates an
     * AnalysisDatasetState for each arm:AnalysisDataset, so the parse descends from result to
     * datasets to each single dataset.
     */
    @Nonnull private ElementState newAnalysisDatasets(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, result, result::getAnalysisDatasets,
                        result::setAnalysisDatasets, AnalysisDatasets::new,
                        AnalysisDatasetsState::new);
    }
    
    @Nonnull private ElementState newDocumentationState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, result, result::getDocumentation,
                        result::setDocumentation, Documentation::new, DocumentationState::new);
    }
    
    /**
     * Programming code follows the same single-slot pattern as documentation, with
     * ProgrammingCodeState handling its contents.
     */
    @Nonnull private ElementState newProgrammingCodeState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, result, result::getProgrammingCode,
                        result::setProgrammingCode, ProgrammingCode::new,
                        ProgrammingCodeState::new);
    }
    
}
