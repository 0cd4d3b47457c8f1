/*
 * Stand-in for the maker's validator engine (not served): a rule of the plain rule kind this engine
 * knows, read from the config XML. Not the maker's code.
 */
package net.sollatro.validator.engine;

import java.util.Set;

import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.RuleTemplate;

/**
 * "Variable must be present and have a value": for datasets, a variable of each record of the named
 * datasets; for a define.xml, an attribute of each element of the named kinds (e.g. ItemDef).
 */
final class Rule implements RuleTemplate {
    private final String id;
    private final Diagnostic.Type type;
    private final String message;
    private final String description;
    private final String category;
    private final Set<String> domains;
    private final String variable;

    Rule(String id, Diagnostic.Type type, String message, String description, String category, Set<String> domains,
         String variable) {
        this.id = id;
        this.type = type;
        this.message = message;
        this.description = description;
        this.category = category;
        this.domains = domains;
        this.variable = variable;
    }

    /** Whether the rule checks the named dataset or element kind: an empty list names them all. */
    boolean appliesTo(String domain) {
        return domains.isEmpty() || domains.contains(domain.toUpperCase());
    }

    /** Whether the rule names the define.xml element kind (a rule without domains names none). */
    boolean names(String elementName) {
        return domains.contains(elementName.toUpperCase());
    }

    String getVariable() {
        return variable;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getPublisherId() {
        return id;
    }

    @Override
    public Diagnostic.Type getType() {
        return type;
    }
}
