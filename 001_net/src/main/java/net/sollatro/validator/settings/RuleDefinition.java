package net.sollatro.validator.settings;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.util.KeyMap;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Immutable definition of a rule.
 */
public class RuleDefinition {
    private final String id;
    private final String ruleType;
    private final Diagnostic.Type type;
    private final Map<String, String> properties = new KeyMap<>();
    private final List<ConditionalSeverity> conditions = new ArrayList<>();
    private final List<Definition> contexts = new ArrayList<>();
    private final String context;
    private final Set<String> passthroughAttributes;

    /**
     * @param id
     *            the rule ID
     * @param ruleType
     *            the rule type
     * @param type
     *            the base severity
     * @param passthroughAttributes
     *            the list of attribute names to be passed through in {@link net.sollatro.validator.api.model.Diagnostic}
     */
    public RuleDefinition(@Nonnull String id, @Nonnull String ruleType, @Nonnull Diagnostic.Type type, Set<String> passthroughAttributes) {
        this(id, ruleType, type, null, passthroughAttributes);
    }

    private RuleDefinition(@Nonnull String id, @Nonnull String ruleType, @Nonnull Diagnostic.Type type, String context, Set<String> passthroughAttributes) {
        this.id = id;
        this.ruleType = ruleType;
        this.type = type;
        this.context = context;
        // Attribute names are uppercased, so only property keys that match these uppercase names
        // pass through. A null set throws here.
        this.passthroughAttributes = passthroughAttributes.stream().map(String::toUpperCase).collect(Collectors.toSet());
    }

    private RuleDefinition(@Nonnull RuleDefinition that) {
        // A null type keeps the original severity.
        this(that, (Diagnostic.Type) null);
    }

    private RuleDefinition(@Nonnull RuleDefinition that, Diagnostic.Type updatedType) {
        // Properties, conditions and contexts are copied into new collections, so the with*
        // methods never change this instance. The elements themselves are shared.
        this(that.id, that.ruleType, updatedType != null ? updatedType : that.type, that.context, that.passthroughAttributes);

        this.properties.putAll(that.properties);
        this.conditions.addAll(that.conditions);
        this.contexts.addAll(that.contexts);
    }

    private RuleDefinition(@Nonnull RuleDefinition that, @Nonnull String context) {
        this(that.id, that.ruleType, that.type, context, that.passthroughAttributes);

        this.properties.putAll(that.properties);
        this.conditions.addAll(that.conditions);
        this.contexts.addAll(that.contexts);
    }

    /**
     * @return the rule ID
     */
    @Nonnull
    public String getId() {
        return id;
    }

    /**
     * @return the rule type
     */
    @Nonnull
    public String getRuleType() {
        return this.ruleType;
    }

    /**
     * @return the calculated severity
     */
    @Nonnull
    public Diagnostic.Type getType() {
        return type;
    }

    /**
     * @param property
     *            the property to check for
     * @return
     *            true if the property is defined, false otherwise
     */
    public boolean hasProperty(@Nonnull String property) {
        return properties.containsKey(property);
    }

    /**
     * @return the context type
     */
    public String getContext() {
        return context;
    }

    /**
     * @return all contexts
     */
    @Nonnull
    public List<Definition> getContexts() {
        return Collections.unmodifiableList(contexts);
    }

    /**
     * Gets the value of the given property.
     *
     * @param property
     *            the property
     * @return the value of the property or an empty string
     */
    @Nonnull
    public String getProperty(@Nonnull String property) {
        // A missing property and a property stored as null both return an empty string. Use
        // hasProperty to tell them apart.
        return ObjectUtils.defaultIfNull(properties.get(property), "");
    }

    /**
     * @return an immutable view over the set of defined properties
     */
    @Nonnull
    public Set<String> getProperties() {
        return Collections.unmodifiableSet(properties.keySet());
    }

    public Map<String, String> getPassthroughPropertyValues() {
        // The result is a live filtered view over this definition's properties, not a copy.
        return Maps.filterKeys(properties, passthroughAttributes::contains);
    }

    /**
     * @param property
     *            the property name
     * @param value
     *            the property value
     * @return a rules definition, possibly a copy, with the applied property
     */
    @Nonnull
    public RuleDefinition withProperty(@Nonnull String property, String value) {
        RuleDefinition toReturn = this;

        // When the property already holds an equal value, this same instance is returned, so
        // callers cannot rely on getting a new object.
        if (!hasProperty(property) || !Objects.equals(getProperty(property), value)) {
            toReturn = new RuleDefinition(toReturn);
            toReturn.properties.put(property, value);
        }

        return toReturn;
    }

    /**
     * @param properties
     *            the properties map
     * @return a copy of the current definition with the applied properties
     */
    public RuleDefinition withProperties(Map<String, String> properties) {
        // A copy is always made, even for an empty map.
        RuleDefinition copy = new RuleDefinition(this);

        copy.properties.putAll(properties);

        return copy;
    }

    /**
     * Adds the given conditional severity to the definition.
     *
     * @param condition
     *            the condition to add to the definition
     * @return
     *            a copy of the current definition with the applied condition
     */
    @Nonnull
    public RuleDefinition withConditionalSeverity(@Nonnull ConditionalSeverity condition) {
        RuleDefinition copy = new RuleDefinition(this);
        copy.conditions.add(condition);

        return copy;
    }

    /**
     * Adds the given context definition to the definition.
     *
     * @param context
     *            the context to add to the definition
     * @return
     *            a copy of the current definition with the applied context
     */
    @Nonnull
    public RuleDefinition withContext(Definition context) {
        RuleDefinition copy = new RuleDefinition(this);
        copy.contexts.add(context);

        return copy;
    }

    /**
     * Creates a copy of this definition with the specified context.
     *
     * @param context
     *            the context of the returned definition
     * @return the copy of the definition with the given context
     */
    @Nonnull
    public RuleDefinition withContext(String context) {
        return new RuleDefinition(this, context);
    }

    /**
     * Checks each of the bound conditional severities against the given domain and applies
     * the most qualifying severity definition with its own properties applied.
     *
     * @param domain
     *            the domain to target
     * @return
     *            a copy of the current definition with the properties of the most qualifying
     *            severity applied, this definition if no severities match
     */
    @Nonnull
    public RuleDefinition withSeverityFor(String domain) {
        // Starting from None means a condition that returns None is never chosen.
        ConditionalSeverity substitutedSeverity = null;
        ConditionalSeverity.Match bestMatch = ConditionalSeverity.Match.None;

        for (ConditionalSeverity condition : this.conditions) {
            ConditionalSeverity.Match match = condition.check(domain, this.context);

            // The comparison is strict, so on equal ranks the earlier condition wins.
            if (match.isBetterThan(bestMatch)) {
                bestMatch = match;
                substitutedSeverity = condition;
            }
        }

        // The severity is replaced first, then the overrides are applied on top. This makes a
        // second copy.
        return substitutedSeverity != null
            ? new RuleDefinition(this, substitutedSeverity.getType())
            .withProperties(substitutedSeverity.propertyOverrides)
            : this;
    }

    static class ConditionalSeverity {
        private final String domain;
        private final String context;
        private final Diagnostic.Type type;
        private final Map<String, String> propertyOverrides;

        /**
         * The declaration order is the ranking used by isBetterThan, so reordering these constants
         * changes which condition wins.
         */
        private enum Match {
            None, Rule, Domain, Context, Exact;

            boolean isBetterThan(Match other) {
                return other == null || ordinal() > other.ordinal();
            }
        }

        ConditionalSeverity(String domain, String context,
            @Nonnull Diagnostic.Type type, Map<String, String> propertyOverrides) {
            this.domain = domain;
            this.context = context;
            this.type = type;
            this.propertyOverrides = propertyOverrides;
        }

        @Nonnull
        private Match check(String domain, String context) {
            boolean hasDomain = this.domain != null;
            boolean hasContext = this.context != null;
            boolean isValidDomain = !hasDomain || this.domain.equalsIgnoreCase(domain);
            // "__" in this condition's context is replaced by the domain before a case-insensitive
            // compare. For example, "__X" for domain "AE" matches the context "AEX".
            boolean isValidContext = !hasContext
                || this.context.replace("__", domain).equalsIgnoreCase(context);

            // A matching domain alone yields Domain, even when this condition's context does not
            // match. A matching context alone yields Context. Rule is reached only when the
            // condition sets neither a domain nor a context.
            if (hasDomain && isValidDomain && hasContext && isValidContext) {
                return Match.Exact;
            } else if (hasDomain && isValidDomain) {
                return Match.Domain;
            } else if (hasContext && isValidContext) {
                return Match.Context;
            } else if (isValidDomain && isValidContext) {
                return Match.Rule;
            } else {
                return Match.None;
            }
        }

        @Nonnull
        private Diagnostic.Type getType() {
            return type;
        }
    }
}
