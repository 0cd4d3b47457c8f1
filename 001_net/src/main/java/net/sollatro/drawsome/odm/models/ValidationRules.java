package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The container for all {@link ValidationRule} elements.
 */
public final class ValidationRules extends AbstractElement {
    /**
     * Elements are named with the "val:" prefix, unlike the "def:" elements of Define-XML;
     * ELEMENT_LOCAL_NAME is the same name without the prefix.
     */
    public static final String ELEMENT_LOCAL_NAME = "ValidationRules";
    public static final String ELEMENT = "val:ValidationRules";

    /**
     * All the rules in the document.
     */
    @Nonnull
    @JsonIgnore
    private final ElementLookup<ValidationRule> rules =
        ElementLookup.newInstance(ValidationRule.class, ValidationRule::getId);

    /**
     * @return all rules in a flat list for serialization to JSON only.
     */
    @Nonnull
    @JsonProperty("rules")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Collection<ValidationRule> getRulesInitializer() {
        // Private and used only by Jackson. It exposes the lookup, which is itself ignored, as a
        // flat "rules" array, and NON_EMPTY drops the key when there are no rules.
        return rules.getElements();
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Adds the given {@link ValidationRule} to this definition collection.
     *
     * @param rule the rule
     */
    public void addRule(@Nonnull ValidationRule rule) {
        // The lookup keys each rule by ValidationRule::getId, so a rule's id should be set before
        // it is added.
        rules.add(rule);
    }

    /**
     * Adds a collection of {@link ValidationRule ValidationRules} to this
     * definition collection.
     *
     * @param rules the rules
     */
    public void addRules(@Nonnull Collection<ValidationRule> rules) {
        this.rules.addAll(rules);
    }

    /**
     * Returns a {@link ValidationRule} from this definition collection with the
     * given id, or null if not found.
     *
     * @param id the validation rule id
     * @return the validation rule, or null if not found
     */
    @Nullable
    public ValidationRule getRuleById(@Nonnull String id) {
        // Rule ids need not be unique (see getRulesById), so this single-result lookup is not the
        // whole set for an id.
        return this.rules.getElement(id);
    }

    /**
     * Returns the {@link ValidationRule} corresponding to the given
     * {@link ValidationRuleReference} from this definition collection. If the
     * reference is null or not found, then null is returned.
     *
     * @param ref the reference
     * @return the validation rule, or null if not found
     */
    @Nullable
    public ValidationRule getRule(@Nullable ValidationRuleReference ref) {
        // A null reference and a reference whose rule id is null both give null, because
        // Optional.map turns a null result into empty.
        return Optional.ofNullable(ref)
            .map(ValidationRuleReference::getRuleId)
            .map(this::getRuleById)
            .orElse(null);
    }

    /**
     * Returns the {@link ValidationRule ValidationRules} from this definition
     * collection with the given id.
     *
     * @param id the validation rule id
     * @return the validation rules
     */
    @Nonnull
    public Collection<ValidationRule> getRulesById(@Nonnull String id) {
        return this.rules.getElements(id);
    }

    /**
     * Returns the {@link ValidationRule ValidationRules} from this definition
     * collection corresponding to the given {@link ValidationRuleReference}. If
     * the reference is null, then an empty list is returned.
     *
     * @param ref the reference
     * @return the validation rules
     * @see #getRule(ValidationRuleReference)
     */
    @Nonnull
    public Collection<ValidationRule> getRules(@Nullable ValidationRuleReference ref) {
        // The fallback is the immutable shared empty list, so callers must not add to the result.
        return Optional.ofNullable(ref)
            .map(ValidationRuleReference::getRuleId)
            .map(this::getRulesById)
            .orElse(Collections.emptyList());
    }

    /**
     * Returns an {@link Collection} of all {@link ValidationRule ValidationRules} from
     * this definition collection.
     *
     * @return all rules
     */
    @JsonIgnore
    @Nonnull
    public Collection<ValidationRule> getRules() {
        // Read-only view over the lookup's elements. Changes go through addRule and the remove
        // methods.
        return Collections.unmodifiableCollection(rules.getElements());
    }

    /**
     * Removes all {@link ValidationRule ValidationRules} from this definition
     * collection with the given id and returns them. If you want to
     * remove a validation rule that is a particular object, use
     * {@link #removeRules(ValidationRule)} instead.
     *
     * @param id the validation rule id
     * @return the removed rules
     */
    @Nonnull
    public Collection<ValidationRule> removeRulesById(@Nonnull String id) {
        // Removes every rule under this id, not only the first.
        return rules.remove(id);
    }

    /**
     * Removes all {@link ValidationRule ValidationRules} from this definition
     * collection corresponding to the given {@link ValidationRuleReference}.
     * <p>
     * If the reference is null, then an empty list is returned.
     *
     * @param ref the reference
     * @return the removed rules
     * @see #getRule(ValidationRuleReference)
     */
    @Nonnull
    public Collection<ValidationRule> removeRule(@Nullable ValidationRuleReference ref) {
        // A null reference or a null rule id removes nothing and returns the immutable empty list.
        return Optional.ofNullable(ref)
            .map(ValidationRuleReference::getRuleId)
            .map(this::removeRulesById)
            .orElse(Collections.emptyList());
    }

    /**
     * Removes the given rule from this list. Returns true if the list was
     * modified by this operation.
     *
     * @param rule the rule to remove
     * @return true if this removal modified the list
     */
    public boolean removeRules(@Nonnull ValidationRule rule) {
        // Removes by object, so another rule with the same id stays in place.
        return rules.remove(rule);
    }

    /**
     * Removes all given rules from this list. Returns true if the list was
     * modified by this operation.
     *
     * @param rules the list of rules to remove
     * @return true if this removal modified the list
     */
    public boolean removeRules(@Nonnull Collection<ValidationRule> rules) {
        return this.rules.removeAll(rules);
    }

    /**
     * Clears all rules from this list.
     */
    public void clearRules() {
        rules.clear();
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Builds a new list on each call with every rule widened to AbstractElement, so changing
        // the result does not touch the lookup.
        return rules.getElements().stream()
            .map(AbstractElement.class::cast)
            .collect(Collectors.toList());
    }

    @Nonnull
    @Override
    public String toString() {
        return "Validation Rules";
    }

    @Nonnull
    @Override
    public ValidationRules deepCopy() {
        var copy = new ValidationRules();
        // Copies the shared element state first. The rules are then copied one by one so the copy
        // shares no rule instances.
        deepCopyCommon(copy);

        for (var rule : rules.getElements()) {
            // addRule indexes each copied rule by id in the copy's own lookup.
            copy.addRule(rule.deepCopy());
        }

        return copy;
    }

}
