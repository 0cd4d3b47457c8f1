/*
 * Describes a rule's identity, category, texts, publisher and severity.
 */
package net.sollatro.validator.api.model;

public interface RuleTemplate {
    String getCategory();
    String getId();

    String getDescription();
    String getMessage();
    String getPublisherId();

    Diagnostic.Type getType();

    /**
     * The default ignores the name and returns the given fallback.
     */
    default String getMetadata(final String name, final String defaultValue) {
        return defaultValue;
    }
}
