/*
 * Parse state for the container of result displays: each arm:ResultDisplay child is appended to
 * the AnalysisResultDisplays model as a new AnalysisResultDisplay and continues in an
 * AnalysisResultDisplayState, while anything else goes to the context's unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AnalysisResultDisplay;
import net.sollatro.drawsome.odm.models.AnalysisResultDisplays;

final class AnalysisResultDisplaysState implements ElementState {
    
    @Nonnull private final AnalysisResultDisplays displays;
    
    AnalysisResultDisplaysState(@Nonnull AnalysisResultDisplays displays) {
        this.displays = displays;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        // The accepted name is arm:ResultDisplay, not arm:AnalysisResultDisplay, even though the
        // model type and the adder use the longer name.
        if ("arm:ResultDisplay".equals(element.getQualifiedName())) {
            return newAnalysisResultDisplay(element);
        }
        
        return context.newUnexpectedState(displays, element);
    }
    
    @Nonnull private ElementState newAnalysisResultDisplay(@Nonnull ElementData element) {
        return ElementState
                .addChildElement(element, displays::addAnalysisResultDisplay,
                        AnalysisResultDisplay::new, AnalysisResultDisplayState::new);
    }
    
}
