package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Element Container for `val:Regex` elements.
 */
public final class RegexValidationRule extends AbstractDataValidationRule {
    /**
     * Local name of the regex validation element.
     */
    public static final String ELEMENT_LOCAL_NAME = "Regex";
    /**
     * Name of the regex validation element.
     */
    public static final String ELEMENT = "val:Regex";

    /**
     * Name of the variable attribute.
     */
    public static final String VARIABLE_ATTRIBUTE = "Variable";
    /**
     * Name of the test attribute.
     */
    public static final String TEST_ATTRIBUTE = "Test";
    /**
     * Name of the when attribute.
     */
    public static final String WHEN_ATTRIBUTE = "When";

    /**
     * Rule type of the regex validation rule
     */
    public static final String RULE_TYPE = "Regex";

    @Override
    @Nonnull
    public String getElementName() {
        // This is the "val:"-prefixed name; the unprefixed local name "Regex" is also the rule
        // type.
        return ELEMENT;
    }

    @Override
    @Nonnull
    public String getRuleType() {
        // RULE_TYPE equals ELEMENT_LOCAL_NAME, not the prefixed element name.
        return RULE_TYPE;
    }

    /**
     * Gets the attribute string containing the variable to check.
     *
     * @return The variable attribute string, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getVariable() {
        // Variable, Test and When are independent attributes. Nothing here checks that Test is a
        // valid regular expression or that Variable is set.
        return getString(VARIABLE_ATTRIBUTE);
    }

    /**
     * Sets the attribute string containing the variable to check.
     *
     * @param variable The variable attribute string to set, or null to remove.
     */
    @JsonIgnore
    public void setVariable(final @Nullable String variable) {
        setString(VARIABLE_ATTRIBUTE, variable);
    }

    /**
     * Gets the attribute string containing the test to perform.
     *
     * @return The test attribute string, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getTest() {
        return getString(TEST_ATTRIBUTE);
    }

    /**
     * Sets the attribute string containing the test to perform.
     *
     * @param test The attribute string representing the test to perform, or null to remove.
     */
    @JsonIgnore
    public void setTest(final @Nullable String test) {
        setString(TEST_ATTRIBUTE, test);
    }

    /**
     * Gets the when attribute string.
     *
     * @return The when attribute string, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getWhen() {
        // When is an optional attribute; null means it is not set.
        return getString(WHEN_ATTRIBUTE);
    }

    /**
     * Sets the when attribute string.
     *
     * @param when The when attribute string, or null to remove.
     */
    @JsonIgnore
    public void setWhen(final @Nullable String when) {
        setString(WHEN_ATTRIBUTE, when);
    }

    @Override
    @Nonnull
    public RegexValidationRule deepCopy() {
        final RegexValidationRule copy = new RegexValidationRule();
        // All three values are attributes and no fields are declared here, so nothing remains to
        // copy after deepCopyCommon.
        deepCopyCommon(copy);
        return copy;
    }
}
