/*
 * Parse state for a condition: a Description child fills the Condition's single description slot
 * through DescriptionState, and each FormalExpression child is appended to the condition's list of
 * formal expressions, with its text captured by a ContentElementState. Other children go to the
 * context's unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Condition;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.FormalExpression;

public final class ConditionState implements ElementState {
    
    @Nonnull private final Condition condition;
    
    ConditionState(@Nonnull Condition condition) {
        this.condition = condition;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        // Two if tests stand in for a switch; both compare the whole qualified name, so prefixed
        // forms are not matched.
        if ("Description".equals(element.getQualifiedName())) {
            return newDescriptionState(context, element);
        }
        
        if ("FormalExpression".equals(element.getQualifiedName())) {
            return newFormalExpressionState(element);
        }
        
        return context.newUnexpectedState(condition, element);
    }
    
    private ElementState newDescriptionState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, condition, condition::getDescription,
                        condition::setDescription, Description::new, DescriptionState::new);
    }
    
    /**
     * The lambda ties the content setter to the formal expression just created, so its text is
     * stored on that instance.
     */
    private ElementState newFormalExpressionState(@Nonnull ElementData element) {
        return ElementState
                .addChildElement(element, condition::addFormalExpression, FormalExpression::new,
                        text -> new ContentElementState(text, text::setElementContent));
    }
    
}
