/*
 * Models a data validation rule written as the element "val:Find", whose settings are all named
 * attributes. Every accessor delegates to the inherited typed attribute helpers, so the class
 * keeps no fields of its own and all of its state lives in the attribute storage of the base
 * class. Yes/no settings come in two forms: a nullable one, and an OrElse one that substitutes the
 * caller's default. The match count also accepts the word "One" in place of a number.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class FindValidationRule extends AbstractDataValidationRule {

    public static final String ELEMENT_LOCAL_NAME = "Find";
    /**
     * Qualified name built from the local name: "val:" + "Find" gives "val:Find". getElementName
     * returns this prefixed form, not the bare local name.
     */
    public static final String ELEMENT = "val:" + ELEMENT_LOCAL_NAME;

    public static final String VARIABLE_ATTRIBUTE = "Variable";
    public static final String TERMS_ATTRIBUTE = "Terms";
    public static final String MATCH_EXACT_ATTRIBUTE = "MatchExact";
    public static final String TEST_ATTRIBUTE = "Test";
    public static final String MATCH_ATTRIBUTE = "Match";
    public static final String CASE_SENSITIVE_ATTRIBUTE = "CaseSensitive";
    public static final String DELIMITER_ATTRIBUTE = "Delimiter";
    public static final String IF_ATTRIBUTE = "If";
    public static final String GROUP_BY_ATTRIBUTE = "GroupBy";
    public static final String WHEN_ATTRIBUTE = "When";

    /**
     * Word form accepted in the Match attribute in place of a number. It is compared ignoring
     * case, so "one" and "ONE" also count as 1.
     */
    public static final String MATCH_COUNT_ONE = "One";

    /**
     * Value reported by getRuleType. It equals the local name in text but is a separate constant,
     * so either one can change without the other.
     */
    public static final String RULE_TYPE = "Find";

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Nonnull
    @Override
    public String getRuleType() {
        return RULE_TYPE;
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
    public String getTerms() {
        return getString(TERMS_ATTRIBUTE);
    }

    /**
     * Writes the same Terms attribute that getTerms reads.
     */
    @JsonIgnore
    public void setTerm(@Nullable final String terms) {
        setString(TERMS_ATTRIBUTE, terms);
    }

    @JsonIgnore
    @Nullable
    public Boolean isExactMatch() {
        return getYesNo(MATCH_EXACT_ATTRIBUTE);
    }

    /**
     * Primitive form of isExactMatch: getYesNoOrElse supplies defaultValue as the fallback, so the
     * result is never null.
     */
    @JsonIgnore
    public boolean isExactMatchOrElse(final boolean defaultValue) {
        return getYesNoOrElse(MATCH_EXACT_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setExactMatch(@Nullable final Boolean exactMatch) {
        setYesNo(MATCH_EXACT_ATTRIBUTE, exactMatch);
    }

    @JsonIgnore
    @Nullable
    public String getTest() {
        return getString(TEST_ATTRIBUTE);
    }

    @JsonIgnore
    public void setTest(@Nullable final String test) {
        setString(TEST_ATTRIBUTE, test);
    }

    @JsonIgnore
    @Nullable
    public Integer getMatchCount() {
        // The word "One" is checked before the numeric read. Match="One" (or "one") gives 1, while
        // Match="3" falls through to getInteger.
        if (MATCH_COUNT_ONE.equalsIgnoreCase(getString(MATCH_ATTRIBUTE))) {
            return 1;
        }
        return getInteger(MATCH_ATTRIBUTE);
    }

    @JsonIgnore
    public int getMatchCountOrElse(final int defaultValue) {
        // Same "One" check as getMatchCount. Any other value goes to getIntegerOrElse, which
        // supplies defaultValue as its fallback.
        if (MATCH_COUNT_ONE.equalsIgnoreCase(getString(MATCH_ATTRIBUTE))) {
            return 1;
        }
        return getIntegerOrElse(MATCH_ATTRIBUTE, defaultValue);
    }

    /**
     * Stores the count through setInteger, so this setter never writes the word form "One" back.
     */
    @JsonIgnore
    public void setMatchCount(@Nullable final Integer matchAttribute) {
        setInteger(MATCH_ATTRIBUTE, matchAttribute);
    }

    @JsonIgnore
    @Nullable
    public Boolean isCaseSensitive() {
        return getYesNo(CASE_SENSITIVE_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isCaseSensitiveOrElse(final boolean defaultValue) {
        return getYesNoOrElse(CASE_SENSITIVE_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setCaseSensitive(@Nullable final Boolean caseSensitive) {
        setYesNo(CASE_SENSITIVE_ATTRIBUTE, caseSensitive);
    }

    @JsonIgnore
    @Nullable
    public String getDelimiter() {
        return getString(DELIMITER_ATTRIBUTE);
    }

    @JsonIgnore
    public void setDelimiter(@Nullable final String delimiter) {
        setString(DELIMITER_ATTRIBUTE, delimiter);
    }

    @JsonIgnore
    @Nullable
    public String getIf() {
        return getString(IF_ATTRIBUTE);
    }

    @JsonIgnore
    public void setIf(@Nullable final String expression) {
        setString(IF_ATTRIBUTE, expression);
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
    public String getWhen() {
        return getString(WHEN_ATTRIBUTE);
    }

    @JsonIgnore
    public void setWhen(@Nullable final String expression) {
        setString(WHEN_ATTRIBUTE, expression);
    }

    @Nonnull
    @Override
    public FindValidationRule deepCopy() {
        // The class has no fields beyond inherited state, so deepCopyCommon on a fresh instance is
        // the whole copy.
        final FindValidationRule copiedElement = new FindValidationRule();
        deepCopyCommon(copiedElement);
        return copiedElement;
    }
}
