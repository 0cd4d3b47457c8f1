package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;

/**
 * A {@link AbstractValidationRule ValidationRule} with rule type
 * {@value #RULE_TYPE}.
 * <p>
 * This is a rule that is only checked against a per-value level.
 * <p>
 * The definitive source for Element description is
 * ODM XML Data Definition Validation Rule v1.0.
 */
public final class ValueLevelMatchValidationRule extends AbstractValidationRule {
    public static final String ELEMENT_LOCAL_NAME = "ValueLevelMatch";
    public static final String ELEMENT = "val:ValueLevelMatch";
    static final String RULE_TYPE = "VALUE_LEVEL_MATCH";

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // This rule has no child elements.
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public String getRuleType() {
        return RULE_TYPE;
    }

    @Nonnull
    @Override
    public AbstractValidationRule deepCopy() {
        var copy = new ValueLevelMatchValidationRule();
        // The class has no fields of its own, so copying the common state is the whole copy.
        deepCopyCommon(copy);
        return copy;
    }

}
