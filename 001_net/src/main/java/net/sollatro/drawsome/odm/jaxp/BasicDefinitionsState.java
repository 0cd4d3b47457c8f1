/*
 * Parse state for basic definitions: each unprefixed MeasurementUnit child is appended to the
 * BasicDefinitions model as a new MeasurementUnit and continues in MeasurementUnitState, while any
 * other child goes to the context's unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.BasicDefinitions;
import net.sollatro.drawsome.odm.models.MeasurementUnit;

public final class BasicDefinitionsState implements ElementState {
    
    @Nonnull private final BasicDefinitions definitions;
    
    BasicDefinitionsState(@Nonnull BasicDefinitions definitions) {
        this.definitions = definitions;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        // Measurement units are list-valued, so only the adder is passed, with no getter, parent
        // or context as in the setChildElement calls elsewhere.
        if ("MeasurementUnit".equals(element.getQualifiedName())) {
            return newMeasurementUnitState(element);
        }
        
        return context.newUnexpectedState(definitions, element);
    }
    
    @Nonnull private ElementState newMeasurementUnitState(@Nonnull ElementData element) {
        return ElementState
                .addChildElement(element, definitions::addMeasurementUnit, MeasurementUnit::new,
                        MeasurementUnitState::new);
    }
    
}
