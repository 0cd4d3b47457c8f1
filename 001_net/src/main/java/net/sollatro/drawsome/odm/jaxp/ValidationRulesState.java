/*
 * Routes each child of a validation-rules element to a parse state for one rule kind, matching on
 * the exact qualified name, prefix included. For a known name it hands
 * ElementState.addChildElement the element, ValidationRules.addRule as the sink, a no-argument
 * rule constructor and a builder for the child's state. Data rules, which extend
 * AbstractDataValidationRule and can hold condition children, get a DataValidationRuleState. The
 * other rule kinds get the context's leaf state. Any other name goes to the context's
 * unexpected-element state, with the rules model as owner.
 */
package net.sollatro.drawsome.odm.jaxp;

import java.util.function.Supplier;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AbstractDataValidationRule;
import net.sollatro.drawsome.odm.models.AbstractValidationRule;
import net.sollatro.drawsome.odm.models.AdapterValidationRule;
import net.sollatro.drawsome.odm.models.ConditionValidationRule;
import net.sollatro.drawsome.odm.models.DefineValidationRule;
import net.sollatro.drawsome.odm.models.FindValidationRule;
import net.sollatro.drawsome.odm.models.LookupValidationRule;
import net.sollatro.drawsome.odm.models.MatchValidationRule;
import net.sollatro.drawsome.odm.models.MetadataValidationRule;
import net.sollatro.drawsome.odm.models.PropertyValidationRule;
import net.sollatro.drawsome.odm.models.RegexValidationRule;
import net.sollatro.drawsome.odm.models.RequiredValidationRule;
import net.sollatro.drawsome.odm.models.SchematronValidationRule;
import net.sollatro.drawsome.odm.models.SpecValidationRule;
import net.sollatro.drawsome.odm.models.UniqueValidationRule;
import net.sollatro.drawsome.odm.models.ValidationRules;
import net.sollatro.drawsome.odm.models.ValueLevelMatchValidationRule;
import net.sollatro.drawsome.odm.models.VariableLengthValidationRule;
import net.sollatro.drawsome.odm.models.VariableOrderValidationRule;

/**
 * Holds one ValidationRules model for the whole element, and every rule created for its children
 * is passed to that same instance's addRule.
 */
final class ValidationRulesState implements ElementState {
    @Nonnull
    private final ValidationRules validationRules;

    ValidationRulesState(@Nonnull ValidationRules validationRules) {
        this.validationRules = validationRules;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // This is an exact string comparison on the qualified name. A rule element written with
        // another prefix, such as x:Match, matches no case and falls through to the unexpected
        // state below.
        switch (element.getQualifiedName()) {
            case "val:Define":
                return this.newGenericValidationRuleState(context, element, DefineValidationRule::new);
            case "val:Schematron":
                return this.newGenericValidationRuleState(context, element, SchematronValidationRule::new);
            case "val:Match":
                return this.newDataValidationRuleState(element, MatchValidationRule::new);
            case "val:Property":
                return this.newDataValidationRuleState(element, PropertyValidationRule::new);
            case "val:Required":
                return this.newDataValidationRuleState(element, RequiredValidationRule::new);
            case "val:Regex":
                return this.newDataValidationRuleState(element, RegexValidationRule::new);
            case "val:Unique":
                return this.newDataValidationRuleState(element, UniqueValidationRule::new);
            case "val:Lookup":
                return this.newDataValidationRuleState(element, LookupValidationRule::new);
            case "val:Condition":
                return this.newDataValidationRuleState(element, ConditionValidationRule::new);
            case "val:Find":
                return this.newDataValidationRuleState(element, FindValidationRule::new);
            case "val:Metadata":
                return this.newDataValidationRuleState(element, MetadataValidationRule::new);
            case "val:Varlength":
                return this.newDataValidationRuleState(element, VariableLengthValidationRule::new);
            case "val:Varorder":
                return this.newDataValidationRuleState(element, VariableOrderValidationRule::new);
            // A case label must be a compile-time constant. AdapterValidationRule.ELEMENT
            // qualifies because it is a static final String set from the literal val:Adapter.
            case AdapterValidationRule.ELEMENT:
                return this.newGenericValidationRuleState(context, element, AdapterValidationRule::new);
            case "val:Spec":
                return this.newGenericValidationRuleState(context, element, SpecValidationRule::new);
            case "val:ValueLevelMatch":
                return this.newGenericValidationRuleState(context, element, ValueLevelMatchValidationRule::new);
        }
        // This is reached only when no case matched, since the switch has no default. A new rule
        // kind needs its own case above, or its elements are treated as unexpected.
        return context.newUnexpectedState(this.validationRules, element);
    }

    /**
     * Used for rule kinds whose children are parsed by context::newLeafState. The bound only
     * requires AbstractValidationRule, so rules without a condition list fit here.
     */
    @Nonnull
    private <T extends AbstractValidationRule> ElementState newGenericValidationRuleState(
        @Nonnull OdmParseContext context,
        @Nonnull ElementData element,
        @Nonnull Supplier<T> factory
    ) {
        return ElementState.addChildElement(
            element,
            this.validationRules::addRule,
            factory,
            context::newLeafState
        );
    }

    /**
     * The AbstractDataValidationRule bound restricts this path to rule types that keep a condition
     * list, which DataValidationRuleState::new is given as the child state. Unlike the generic
     * path, no parse context is passed in here.
     */
    @Nonnull
    private <T extends AbstractDataValidationRule> ElementState newDataValidationRuleState(
        @Nonnull ElementData elementData,
        @Nonnull Supplier<T> factory
    ) {
        return ElementState.addChildElement(
            elementData,
            this.validationRules::addRule,
            factory,
            DataValidationRuleState::new
        );
    }
}
