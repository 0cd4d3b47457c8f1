/*
 * Points to a validation rule by ID from a "val:ValidationRuleRef" element, with an Active yes/no
 * flag and an optional Target, all stored as attributes. The fromRuleId factories are a shortcut
 * that sets the ID and the flag together. No children are recognized, and deepCopy fills an empty
 * reference through the inherited copy step.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ValidationRuleReference extends AbstractElement {

    public static final String ELEMENT_LOCAL_NAME = "ValidationRuleRef";
    public static final String ELEMENT = "val:" + ELEMENT_LOCAL_NAME;

    public static final String RULE_ID_ATTRIBUTE = "RuleID";
    public static final String ACTIVE_ATTRIBUTE = "Active";
    public static final String TARGET_ATTRIBUTE = "Target";

    @Nonnull
    public static ValidationRuleReference fromRuleId(@Nonnull final String ruleId) {
        // Defaults to active, so fromRuleId("R1") builds the same reference as fromRuleId("R1",
        // true).
        return fromRuleId(ruleId, true);
    }

    @Nonnull
    public static ValidationRuleReference fromRuleId(@Nonnull final String ruleId, final boolean isActive) {
        final ValidationRuleReference ruleRef = new ValidationRuleReference();
        ruleRef.setRuleId(ruleId);
        // The primitive flag is boxed here, so a reference built by the factory always gets a
        // non-null Active value, unlike one built through setActive(null).
        ruleRef.setActive(isActive);
        return ruleRef;
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @JsonIgnore
    @Nullable
    public String getRuleId() {
        return getString(RULE_ID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setRuleId(@Nullable final String ruleId) {
        setString(RULE_ID_ATTRIBUTE, ruleId);
    }

    @JsonIgnore
    @Nullable
    public Boolean isActive() {
        return getYesNo(ACTIVE_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isActiveOrElse(final boolean defaultValue) {
        return getYesNoOrElse(ACTIVE_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setActive(@Nullable final Boolean isActive) {
        setYesNo(ACTIVE_ATTRIBUTE, isActive);
    }

    @JsonIgnore
    @Nullable
    public String getTarget() {
        return getString(TARGET_ATTRIBUTE);
    }

    @JsonIgnore
    public void setTarget(@Nullable final String target) {
        setString(TARGET_ATTRIBUTE, target);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public String toString() {
        // An unset ID prints as "-> Validation Rule (null)".
        return "-> Validation Rule (" + getRuleId() + ")";
    }

    @Nonnull
    @Override
    public ValidationRuleReference deepCopy() {
        final ValidationRuleReference ruleRef = new ValidationRuleReference();
        deepCopyCommon(ruleRef);
        return ruleRef;
    }

}
