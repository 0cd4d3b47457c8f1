package net.sollatro.validator.api.events;

import net.sollatro.validator.api.model.RuleInstance;
import net.sollatro.validator.api.model.RuleTemplate;

/**
 * Every callback defaults to a no-op, so an implementation overrides only the events it cares
 * about.
 */
public interface RuleListener {
    /**
     * Called when rule creation has completed.
     */
    default void complete() {}

    /**
     * Called when rule templates have been loaded.
     *
     * @param ruleTemplate {@link RuleTemplate}.
     */
    default void acceptTemplate(final RuleTemplate ruleTemplate) {}

    /**
     * Called for each initialized rule.
     *
     * @param ruleInstance {@link RuleInstance}.
     */
    default void acceptInstance(final RuleInstance ruleInstance) {}
}
