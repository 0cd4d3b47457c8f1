package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link AbstractDataValidationRule DataValidationRule} with rule type
 * {@value #RULE_TYPE}
 * <p>
 * The definitive source for Element description is
 * ODM XML Data Definition Validation Rule v1.0.
 */
public final class VariableLengthValidationRule extends AbstractDataValidationRule {
    public static final String ELEMENT_LOCAL_NAME = "Varlength";
    public static final String ELEMENT = "val:Varlength";
    public static final String VARIABLE_ATTRIBUTE = "Variable";
    public static final String MINIMUM_ATTRIBUTE = "Minimum";
    public static final String MAXIMUM_ATTRIBUTE = "Maximum";
    public static final String COUNT_ATTRIBUTE = "Count";
    /**
     * The rule type is the same text as the element local name.
     */
    public static final String RULE_TYPE = "Varlength";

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

    /**
     * Returns the variable.
     *
     * @return the variable
     */
    @JsonIgnore
    @Nullable
    public String getVariable() {
        return getString(VARIABLE_ATTRIBUTE);
    }

    /**
     * Sets the variable.
     *
     * @param variable the new variable
     */
    @JsonIgnore
    public void setVariable(@Nullable String variable) {
        setString(VARIABLE_ATTRIBUTE, variable);
    }

    /**
     * Returns the minimum.
     *
     * @return the minimum
     */
    @JsonIgnore
    @Nullable
    public Integer getMinimum() {
        // Null when the Minimum attribute is absent.
        return getInteger(MINIMUM_ATTRIBUTE);
    }

    /**
     * Returns the minimum, or the given default if null.
     *
     * @param defaultMinimum the default minimum
     * @return the minimum
     */
    @JsonIgnore
    public int getMinimumOrElse(int defaultMinimum) {
        // Lets callers supply a bound when none is set, without a null check.
        return getIntegerOrElse(MINIMUM_ATTRIBUTE, defaultMinimum);
    }

    /**
     * Sets the minimum.
     *
     * @param minimum the new minimum
     */
    @JsonIgnore
    public void setMinimum(@Nullable Integer minimum) {
        setInteger(MINIMUM_ATTRIBUTE, minimum);
    }

    /**
     * Returns the maximum.
     *
     * @return the maximum
     */
    @JsonIgnore
    @Nullable
    public Integer getMaximum() {
        return getInteger(MAXIMUM_ATTRIBUTE);
    }

    /**
     * Returns the maximum, or the given default if null.
     *
     * @param defaultMaximum the default maximum
     * @return the maximum
     */
    @JsonIgnore
    public int getMaximumOrElse(int defaultMaximum) {
        // Same fallback as for the minimum. Nothing here checks that the minimum is not greater
        // than the maximum.
        return getIntegerOrElse(MAXIMUM_ATTRIBUTE, defaultMaximum);
    }

    /**
     * Sets the maximum.
     *
     * @param maximum the new maximum
     */
    @JsonIgnore
    public void setMaximum(@Nullable Integer maximum) {
        setInteger(MAXIMUM_ATTRIBUTE, maximum);
    }

    /**
     * Returns the count.
     *
     * @return the count
     */
    @JsonIgnore
    @Nullable
    public String getCount() {
        // Count is kept as a string, unlike Minimum and Maximum, which are read as integers.
        return getString(COUNT_ATTRIBUTE);
    }

    /**
     * Sets the count.
     *
     * @param count the new count
     */
    @JsonIgnore
    public void setCount(@Nullable String count) {
        setString(COUNT_ATTRIBUTE, count);
    }

    @Nonnull
    @Override
    public VariableLengthValidationRule deepCopy() {
        var copy = new VariableLengthValidationRule();
        deepCopyCommon(copy);
        // Variable, Minimum, Maximum and Count live in attributes set through setString and
        // setInteger, not in fields, so no extra copying follows.
        return copy;
    }

}
