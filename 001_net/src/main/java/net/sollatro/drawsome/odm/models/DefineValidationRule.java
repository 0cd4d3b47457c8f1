/*
 * Describes the val:Define validation rule, which reports rule type "Define", has no child
 * elements, and copies only what its superclass holds.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;

public final class DefineValidationRule extends AbstractValidationRule {
    
    /**
     * Unprefixed local name; ELEMENT is the same name with the val: namespace prefix and is what
     * getElementName returns.
     */
    public static final String ELEMENT_LOCAL_NAME = "Define";
    public static final String ELEMENT = "val:Define";
    
    public static final String RULE_TYPE = "Define";
    
    @Nonnull
    @Override
    public String getElementName() {
        return DefineValidationRule.ELEMENT;
    }
    
    @Nonnull
    @Override
    public String getRuleType() {
        return DefineValidationRule.RULE_TYPE;
    }
    
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.emptyList();
    }
    
    @Nonnull
    @Override
    public DefineValidationRule deepCopy() {
        // Created empty; all of its state comes from the superclass copy step.
        DefineValidationRule copy = new DefineValidationRule();
        
        super.deepCopyCommon(copy);
        return copy;
    }
}
