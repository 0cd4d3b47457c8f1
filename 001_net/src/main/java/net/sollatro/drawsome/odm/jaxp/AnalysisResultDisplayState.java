/*
 * Parse state for one result display: it sorts the display's child elements by qualified name into
 * the AnalysisResultDisplay model. Description is a single-valued slot filled through
 * setChildElement, which is given the getter and setter along with the context. Document
 * references and analysis results are list-valued and appended through addChildElement, each with
 * its own state class. Unmatched children go to the context's unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AnalysisResult;
import net.sollatro.drawsome.odm.models.AnalysisResultDisplay;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.DocumentReference;

final class AnalysisResultDisplayState implements ElementState {
    
    @Nonnull private final AnalysisResultDisplay display;
    
    AnalysisResultDisplayState(@Nonnull AnalysisResultDisplay display) {
        this.display = display;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        switch (element.getQualifiedName()) {
            // "Description" carries no prefix, while the other two cases require the def: and arm:
            // prefixes exactly as written.
            case "Description":
                return newDescriptionState(context, element);
            case "def:DocumentRef":
                return newDocumentReferenceState(element);
            case "arm:AnalysisResult":
                return newAnalysisResultState(element);
            default:
                return context.newUnexpectedState(display, element);
        }
    }
    
    @Nonnull private ElementState newDescriptionState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, display, display::getDescription,
                        display::setDescription, Description::new, DescriptionState::new);
    }
    
    /**
     * Unlike the description branch, no context is passed here, because addChildElement takes only
     * the element, the adder and the two constructors.
     */
    @Nonnull private ElementState newDocumentReferenceState(@Nonnull ElementData element) {
        return ElementState
                .addChildElement(element, display::addDocumentReference, DocumentReference::new,
                        DocumentReferenceState::new);
    }
    
    @Nonnull private ElementState newAnalysisResultState(@Nonnull ElementData element) {
        return ElementState
                .addChildElement(element, display::addAnalysisResult, AnalysisResult::new,
                        AnalysisResultState::new);
    }
    
}
