/*
 * Parse state for clinical data: each ItemGroupData child is appended to the ClinicalData model as
 * a new ItemGroupData and continues in ItemGroupDataState, while any other child goes to the
 * context's unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.ClinicalData;
import net.sollatro.drawsome.odm.models.ItemGroupData;

final class ClinicalDataState implements ElementState {
    
    @Nonnull private final ClinicalData clinicalData;
    
    ClinicalDataState(@Nonnull ClinicalData clinicalData) {
        this.clinicalData = clinicalData;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        if ("ItemGroupData".equals(element.getQualifiedName())) {
            return getItemGroupDataState(element);
        }
        
        return context.newUnexpectedState(clinicalData, element);
    }
    
    /**
     * Despite the get prefix, this builds a new child state through addChildElement rather than
     * fetching an existing one.
     */
    @Nonnull private ElementState getItemGroupDataState(@Nonnull ElementData element) {
        return ElementState
                .addChildElement(element, clinicalData::addItemGroupData, ItemGroupData::new,
                        ItemGroupDataState::new);
    }
    
}
