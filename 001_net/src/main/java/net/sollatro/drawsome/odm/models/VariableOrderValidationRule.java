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
public final class VariableOrderValidationRule extends AbstractDataValidationRule {
    public static final String ELEMENT_LOCAL_NAME = "Varorder";
    public static final String ELEMENT = "val:Varorder";
    public static final String VARIABLE_ATTRIBUTE = "Variable";
    /**
     * The rule type is the same text as the element local name.
     */
    public static final String RULE_TYPE = "Varorder";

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
        // Null when the Variable attribute is absent.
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

    @Nonnull
    @Override
    public VariableOrderValidationRule deepCopy() {
        var copy = new VariableOrderValidationRule();
        // Variable is stored as an attribute, so the class has no fields of its own to copy.
        deepCopyCommon(copy);
        return copy;
    }

}
