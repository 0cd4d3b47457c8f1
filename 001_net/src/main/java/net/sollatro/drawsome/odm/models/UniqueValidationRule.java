/*
 * Describes a "val:Unique" validation rule whose settings are all attributes: a variable, a When
 * expression, a GroupBy value and two yes/no flags, Matching and IgnoreCase. Each setter writes
 * one attribute through the inherited typed helpers, and each getter reads that attribute back.
 * Each flag has a nullable getter and an OrElse form that takes a default. The rule type is
 * "Unique", the same name that ValidationRule registers with Jackson for this class.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class UniqueValidationRule extends AbstractDataValidationRule {

    public static final String ELEMENT_LOCAL_NAME = "Unique";
    public static final String ELEMENT = "val:" + ELEMENT_LOCAL_NAME;

    public static final String VARIABLE_ATTRIBUTE = "Variable";
    public static final String WHEN_ATTRIBUTE = "When";
    public static final String GROUP_BY_ATTRIBUTE = "GroupBy";
    public static final String MATCHING_ATTRIBUTE = "Matching";
    public static final String IGNORE_CASE_ATTRIBUTE = "IgnoreCase";

    /**
     * Equal to the local element name "Unique".
     */
    public static final String RULE_TYPE = ELEMENT_LOCAL_NAME;

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Nonnull
    @Override
    public String getRuleType() {
        // Returns the same text as RULE_TYPE and as the Jackson subtype name registered for this
        // class on ValidationRule.
        return "Unique";
    }

    @JsonIgnore
    @Nullable
    public String getVariable() {
        return getString(VARIABLE_ATTRIBUTE);
    }

    @JsonIgnore
    public void setVariable(@Nullable final String variable) {
        setString(VARIABLE_ATTRIBUTE, variable);
    }

    @JsonIgnore
    @Nullable
    public String getGroupBy() {
        return getString(GROUP_BY_ATTRIBUTE);
    }

    @JsonIgnore
    public void setGroupBy(@Nullable final String groupBy) {
        setString(GROUP_BY_ATTRIBUTE, groupBy);
    }

    @JsonIgnore
    @Nullable
    public Boolean isMatching() {
        return getYesNo(MATCHING_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isMatchingOrElse(final boolean defaultValue) {
        return getYesNoOrElse(MATCHING_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setMatching(@Nullable final Boolean isMatching) {
        setYesNo(MATCHING_ATTRIBUTE, isMatching);
    }

    @JsonIgnore
    @Nullable
    public Boolean isIgnoreCase() {
        return getYesNo(IGNORE_CASE_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isIgnoreCaseOrElse(final boolean defaultValue) {
        return getYesNoOrElse(IGNORE_CASE_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setIgnoreCase(@Nullable final Boolean ignoreCase) {
        setYesNo(IGNORE_CASE_ATTRIBUTE, ignoreCase);
    }

    @JsonIgnore
    @Nullable
    public String getWhen() {
        return getString(WHEN_ATTRIBUTE);
    }

    @JsonIgnore
    public void setWhen(@Nullable final String expression) {
        setString(WHEN_ATTRIBUTE, expression);
    }

    @Nonnull
    @Override
    public UniqueValidationRule deepCopy() {
        final UniqueValidationRule uniqueValidationRule = new UniqueValidationRule();
        // The new rule is empty until the inherited copy step fills it.
        deepCopyCommon(uniqueValidationRule);
        return uniqueValidationRule;
    }

}
