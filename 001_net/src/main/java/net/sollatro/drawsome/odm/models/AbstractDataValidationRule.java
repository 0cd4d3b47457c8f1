package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ODM validation rule for data validation rules.
 */
public abstract class AbstractDataValidationRule extends AbstractValidationRule {
    /**
     * Attribute names used as keys in the element's property bag.
     */
    public static final String OPTIONAL_ATTRIBUTE = "Optional";
    public static final String DISABLE_MESSAGING_ATTRIBUTE = "DisableMessaging";
    public static final String ALLOW_UNQUALIFIED_VARIABLES_ATTRIBUTE = "AllowUnqualifiedVariables";
    public static final String EXPECT_ATTRIBUTE = "Expect";
    public static final String DISPLAY_ATTRIBUTE = "Display";
    public static final String TARGET_ATTRIBUTE = "Target";
    public static final String IGNORE_CONTEXT_ATTRIBUTE_LOCAL_NAME = "IgnoreContext";
    /**
     * The getters and setters use the prefixed form as the bag key, so IgnoreContext is stored
     * under "oce:IgnoreContext", not under the local name.
     */
    public static final String IGNORE_CONTEXT_ATTRIBUTE = "oce:IgnoreContext";
    public static final String CONTEXT_QUERY_ATTRIBUTE = "ContextQuery";
    public static final String CONTEXT_SCOPE_ATTRIBUTE = "ContextScope";
    public static final String CONTEXT_TYPE_ATTRIBUTE = "ContextType";
    public static final String CONTEXT_TEMPLATE_ATTRIBUTE = "ContextTemplate";
    public static final String CONTEXT_TEMPLATE_EXCLUSION_ATTRIBUTE = "ContextTemplateExclusion";
    public static final String CONTEXT_JOIN_ATTRIBUTE = "ContextJoin";

    /**
     * Serialized straight from the field, because the getter is JsonIgnore. The field is omitted
     * from JSON when the list is empty.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<ValidationRuleCondition> conditions;

    /**
     * Construct an uninitialized object.
     */
    protected AbstractDataValidationRule() {
        super();
        this.conditions = new ArrayList<>();
    }

    /**
     * Add a condition child element.
     *
     * @param condition the condition child element
     */
    public void addCondition(@Nonnull ValidationRuleCondition condition) {
        // Rejecting null here keeps the list free of nulls. It is a List, so the same condition
        // can be added more than once.
        Objects.requireNonNull(condition);
        this.conditions.add(condition);
    }

    /**
     * Add condition child elements.
     *
     * @param conditions the condition child elements
     */
    public void addConditions(@Nonnull Collection<ValidationRuleCondition> conditions) {
        // Conditions are added one by one. A null entry throws after the earlier entries were
        // already added, and a null collection throws before any are added.
        for (ValidationRuleCondition condition : conditions) {
            this.addCondition(condition);
        }
    }

    /**
     * Get the condition children.
     *
     * @return the list of condition children
     */
    @JsonIgnore
    @Nonnull
    public Collection<ValidationRuleCondition> getConditions() {
        // A read-only view of the live list. It reflects later changes but cannot be used to
        // modify them, so callers must go through add and remove.
        return Collections.unmodifiableList(this.conditions);
    }

    /**
     * Remove a condition child element.
     *
     * @param condition the condition child element
     * @return true if the condition child element was removed otherwise false
     */
    public boolean removeCondition(@Nonnull ValidationRuleCondition condition) {
        // Uses equals and removes only the first occurrence when duplicates were added.
        return this.conditions.remove(condition);
    }

    /**
     * Remove condition child elements.
     *
     * @param conditions the condition child elements
     * @return true if any condition child elements were removed otherwise false
     */
    public boolean removeConditions(@Nonnull Collection<ValidationRuleCondition> conditions) {
        // Removes every occurrence of each given condition.
        return this.conditions.removeAll(conditions);
    }

    /**
     * Clear all condition child elements.
     */
    public void clearConditions() {
        this.conditions.clear();
    }

    /**
     * Get the optional variable attribute value.
     *
     * @return attribute value or null if not existing
     */
    @JsonIgnore
    @Nullable
    public String getOptional() {
        return this.getString(OPTIONAL_ATTRIBUTE);
    }

    /**
     * Set the optional variable attribute value.
     *
     * @param variable the attribute value or null to remove existing
     */
    @JsonIgnore
    public void setOptional(@Nullable String variable) {
        this.setString(OPTIONAL_ATTRIBUTE, variable);
    }

    /**
     * Get whether messaging is disabled.
     *
     * @return true if messaging is disabled otherwise false or null if attribute does not exist
     */
    @JsonIgnore
    @Nullable
    public Boolean isMessagingDisabled() {
        // Returns null when the attribute is absent, so callers can tell an unset flag from an
        // explicit false.
        return this.getBoolean(DISABLE_MESSAGING_ATTRIBUTE);
    }

    /**
     * Get whether messaging is disabled.
     *
     * @param defaultValue the default value if the attribute does not exist
     * @return true if messaging is disabled otherwise false
     */
    @JsonIgnore
    public boolean isMessagingDisabledOrElse(boolean defaultValue) {
        return this.getBooleanOrElse(DISABLE_MESSAGING_ATTRIBUTE, defaultValue);
    }

    /**
     * Set whether messaging is disabled.
     *
     * @param value the value to set attribute to or null to remove attribute
     */
    @JsonIgnore
    public void setMessagingDisabled(@Nullable Boolean value) {
        this.setBoolean(DISABLE_MESSAGING_ATTRIBUTE, value);
    }

    /**
     * Get whether unqualified variables are allowed for a rule.
     *
     * @return true if unqualified variables are allowed otherwise false or null if attribute
     * does not exist
     */
    @JsonIgnore
    @Nullable
    public Boolean isUnqualifiedVariableAllowed() {
        return this.getBoolean(ALLOW_UNQUALIFIED_VARIABLES_ATTRIBUTE);
    }

    /**
     * Get whether unqualified variables are allowed for a rule.
     *
     * @param defaultValue the default value if the attribute does not exist
     * @return true if unqualified variables are allowed otherwise false
     */
    @JsonIgnore
    public boolean isUnqualifiedVariableAllowedOrElse(boolean defaultValue) {
        return this.getBooleanOrElse(ALLOW_UNQUALIFIED_VARIABLES_ATTRIBUTE, defaultValue);
    }

    /**
     * Set whether unqualified variables are allowed for a rule.
     *
     * @param value the value to set attribute to or null to remove attribute
     */
    @JsonIgnore
    public void setUnqualifiedVariablesAllowed(@Nullable Boolean value) {
        this.setBoolean(ALLOW_UNQUALIFIED_VARIABLES_ATTRIBUTE, value);
    }

    /**
     * Get whether a resulting validation of a rule is expected to be true.
     *
     * @return true if expected otherwise false or null if attribute does not exist
     */
    @JsonIgnore
    @Nullable
    public Boolean isExpected() {
        return this.getBoolean(EXPECT_ATTRIBUTE);
    }

    /**
     * Get whether a resulting validation of a rule is expected to be true.
     *
     * @param defaultValue the default value if the attribute does not exist
     * @return true if expected otherwise false
     */
    @JsonIgnore
    public boolean isExpectedOrElse(boolean defaultValue) {
        return this.getBooleanOrElse(EXPECT_ATTRIBUTE, defaultValue);
    }

    /**
     * Set whether a resulting validation of a rule is expected to be true.
     *
     * @param value the value to set attribute to or null to remove attribute
     */
    @JsonIgnore
    public void setExpected(@Nullable Boolean value) {
        this.setBoolean(EXPECT_ATTRIBUTE, value);
    }

    /**
     * Get the display variable attribute value.
     *
     * @return attribute value or null if not existing
     */
    @JsonIgnore
    @Nullable
    public String getDisplay() {
        return this.getString(DISPLAY_ATTRIBUTE);
    }

    /**
     * Set the display variable attribute value.
     *
     * @param variable the attribute value or null to remove existing
     */
    @JsonIgnore
    public void setDisplay(@Nullable String variable) {
        this.setString(DISPLAY_ATTRIBUTE, variable);
    }

    /**
     * Get whether a rule ignores context.
     *
     * @return true if context is ignored otherwise false or null if not existing
     */
    @JsonIgnore
    @Nullable
    public Boolean isContextIgnored() {
        // Unlike the other flags, IgnoreContext is read through the Yes/No literals rather than
        // getBoolean.
        return this.getYesNo(IGNORE_CONTEXT_ATTRIBUTE);
    }

    /**
     * Get whether a rule ignores context.
     *
     * @param defaultValue the default value if the attribute does not exist
     * @return true if context is ignored otherwise false
     */
    @JsonIgnore
    public boolean isContextIgnoredOrElse(boolean defaultValue) {
        return this.getYesNoOrElse(IGNORE_CONTEXT_ATTRIBUTE, defaultValue);
    }

    /**
     * Set whether a rule ignores context.
     *
     * @param value the value to set attribute to or null to remove attribute
     */
    @JsonIgnore
    public void setContextIgnored(@Nullable Boolean value) {
        // Writes "Yes" or "No" rather than the form setBoolean uses. Null removes the attribute.
        this.setYesNo(IGNORE_CONTEXT_ATTRIBUTE, value);
    }

    /**
     * Get the target attribute value.
     *
     * @return attribute value or null if not existing
     */
    @JsonIgnore
    @Nullable
    public String getTarget() {
        return this.getString(TARGET_ATTRIBUTE);
    }

    /**
     * Set the target attribute value.
     *
     * @param target the value or null to remove existing
     */
    @JsonIgnore
    public void setTarget(@Nullable String target) {
        this.setString(TARGET_ATTRIBUTE, target);
    }

    /**
     * Get the context query attribute value.
     * @return the context query attribute value or null
     */
    @JsonIgnore
    @Nullable
    public String getContextQuery() {
        return this.getString(CONTEXT_QUERY_ATTRIBUTE);
    }

    /**
     * Set the context query attribute value.
     *
     * @param query the value to set
     */
    @JsonIgnore
    public void setContextQuery(@Nullable String query) {
        this.setString(CONTEXT_QUERY_ATTRIBUTE, query);
    }

    /**
     * Get the context scope attribute value.
     *
     * @return the context scope attribute value or null
     */
    @JsonIgnore
    @Nullable
    public String getContextScope() {
        return this.getString(CONTEXT_SCOPE_ATTRIBUTE);
    }

    /**
     * Set the context scope attribute value.
     *
     * @param scope the value to set
     */
    @JsonIgnore
    public void setContextScope(@Nullable String scope) {
        this.setString(CONTEXT_SCOPE_ATTRIBUTE, scope);
    }

    /**
     * Get the context type attribute value.
     *
     * @return the context type attribute value or null
     */
    @JsonIgnore
    @Nullable
    public String getContextType() {
        return this.getString(CONTEXT_TYPE_ATTRIBUTE);
    }

    /**
     * Set the context type attribute value.
     *
     * @param type the value to set
     */
    @JsonIgnore
    public void setContextType(@Nullable String type) {
        this.setString(CONTEXT_TYPE_ATTRIBUTE, type);
    }

    /**
     * Get the context template attribute value.
     *
     * @return the context template attribute value or null
     */
    @JsonIgnore
    @Nullable
    public String getContextTemplate() {
        return this.getString(CONTEXT_TEMPLATE_ATTRIBUTE);
    }

    /**
     * Set the context template attribute value.
     *
     * @param template the value to set
     */
    @JsonIgnore
    public void setContextTemplate(@Nullable String template) {
        this.setString(CONTEXT_TEMPLATE_ATTRIBUTE, template);
    }

    /**
     * Get the context template exclusion attribute value.
     *
     * @return the context template exclusion attribute value or null
     */
    @JsonIgnore
    @Nullable
    public String getContextTemplateExclusion() {
        return this.getString(CONTEXT_TEMPLATE_EXCLUSION_ATTRIBUTE);
    }

    /**
     * Set the context template exclusion attribute value.
     *
     * @param exclusion the value to set
     */
    @JsonIgnore
    public void setContextTemplateExclusion(@Nullable String exclusion) {
        this.setString(CONTEXT_TEMPLATE_EXCLUSION_ATTRIBUTE, exclusion);
    }

    /**
     * Get the context join attribute value.
     *
     * @return the context join attribute value or null
     */
    @JsonIgnore
    @Nullable
    public String getContextJoin() {
        return this.getString(CONTEXT_JOIN_ATTRIBUTE);
    }

    /**
     * Set the context join attribute value.
     *
     * @param join the value to set
     */
    @JsonIgnore
    public void setContextJoin(@Nullable String join) {
        this.setString(CONTEXT_JOIN_ATTRIBUTE, join);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Conditions are the only recognized children of a data rule, so getChildElements lists
        // conditions first and unrecognized children after them.
        return Collections.unmodifiableCollection(this.conditions);
    }

    @Override
    protected void deepCopyCommon(@Nonnull AbstractElement copy) {
        // The copy must be an AbstractDataValidationRule. Otherwise this cast throws
        // ClassCastException.
        AbstractDataValidationRule ruleCopy = (AbstractDataValidationRule)copy;
        // Attributes and unrecognized children are copied first, then the conditions.
        super.deepCopyCommon(copy);
        for (ValidationRuleCondition condition : this.conditions) {
            // Each condition is deep copied, so changing a condition on the copy never affects the
            // source.
            ruleCopy.addCondition(condition.deepCopy());
        }
    }
}
