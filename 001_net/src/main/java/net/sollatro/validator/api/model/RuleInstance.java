/*
 * A rule template bound to a specific domain and context.
 */
package net.sollatro.validator.api.model;

public interface RuleInstance extends RuleTemplate {
    String getDomain();
    String getContext();
}
