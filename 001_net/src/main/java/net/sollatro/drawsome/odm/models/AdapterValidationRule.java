/*
 * Model for the adapter validation rule. It has no recognized children, so its state is only the
 * inherited attribute bag and any unrecognized children.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;

public final class AdapterValidationRule extends AbstractValidationRule {
    public static final String ELEMENT_LOCAL_NAME = "Adapter";
    /**
     * Also used as a case label in ValidationRulesState, so it has to stay a constant expression.
     */
    public static final String ELEMENT = "val:Adapter";
    static final String RULE_TYPE = "ADAPTER";

    /**
     * Construct an uninitialized object.
     */
    public AdapterValidationRule() {
    }

    @Nonnull
    @Override
    public String getRuleType() {
        return RULE_TYPE;
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Because this list is empty, getChildElements returns only the unrecognized children.
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public AdapterValidationRule deepCopy() {
        // deepCopyCommon copies the property values into the new instance and deep-copies each
        // unrecognized child into it.
        AdapterValidationRule copy = new AdapterValidationRule();
        this.deepCopyCommon(copy);
        return copy;
    }
}
