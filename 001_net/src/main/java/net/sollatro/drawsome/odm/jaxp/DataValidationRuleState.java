/*
 * Parse state for a data validation rule that accepts only val:Condition children. Each one
 * becomes a ValidationRuleCondition appended to the rule, with a leaf state from the context for
 * what lies inside it. Every other child goes to the unexpected-element state with the rule as
 * parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AbstractDataValidationRule;
import net.sollatro.drawsome.odm.models.ValidationRuleCondition;

final class DataValidationRuleState implements ElementState {
    /**
     * The field is typed as the abstract rule, so one state class serves every rule subclass.
     */
    @Nonnull private final AbstractDataValidationRule validationRule;

    DataValidationRuleState(@Nonnull AbstractDataValidationRule validationRule) {
        this.validationRule = validationRule;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        if ("val:Condition".equals(element.getQualifiedName())) {
            return newValidationRuleConditionState(context, element);
        }
        return context.newUnexpectedState(validationRule, element);
    }

    @Nonnull
    private ElementState newValidationRuleConditionState(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        return ElementState.addChildElement(element, validationRule::addCondition, ValidationRuleCondition::new, context::newLeafState);
    }
}
