/*
 * Models a "val:Condition" element with four string attributes: ItemGroupDef, Context, Type and
 * Impact. Each is read and written through the inherited string helpers and kept out of Jackson
 * properties by JsonIgnore. The element has no recognized children, its text form shows the
 * context, and deepCopy fills an empty condition through the inherited copy step.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ValidationRuleCondition extends AbstractElement {

    public static final String ELEMENT_LOCAL_NAME = "Condition";
    public static final String ELEMENT = "val:" + ELEMENT_LOCAL_NAME;

    public static final String ITEM_GROUP_DEF_ATTRIBUTE = "ItemGroupDef";
    public static final String CONTEXT_ATTRIBUTE = "Context";
    public static final String IMPACT_ATTRIBUTE = "Impact";
    public static final String TYPE_ATTRIBUTE = "Type";

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * The item group name is read from the "ItemGroupDef" attribute, so the accessor name and the
     * attribute name differ.
     */
    @JsonIgnore
    @Nullable
    public String getItemGroupName() {
        return getString(ITEM_GROUP_DEF_ATTRIBUTE);
    }

    @JsonIgnore
    public void setItemGroupName(@Nullable final String itemGroupDef) {
        setString(ITEM_GROUP_DEF_ATTRIBUTE, itemGroupDef);
    }

    @JsonIgnore
    @Nullable
    public String getContext() {
        return getString(CONTEXT_ATTRIBUTE);
    }

    @JsonIgnore
    public void setContext(@Nullable final String context) {
        setString(CONTEXT_ATTRIBUTE, context);
    }

    @JsonIgnore
    @Nullable
    public String getType() {
        return getString(TYPE_ATTRIBUTE);
    }

    @JsonIgnore
    public void setType(@Nullable final String type) {
        setString(TYPE_ATTRIBUTE, type);
    }

    @JsonIgnore
    @Nullable
    public String getImpact() {
        return getString(IMPACT_ATTRIBUTE);
    }

    @JsonIgnore
    public void setImpact(@Nullable final String impact) {
        setString(IMPACT_ATTRIBUTE, impact);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public String toString() {
        // An unset context prints as "Condition: null".
        return "Condition: " + getContext();
    }

    @Nonnull
    @Override
    public ValidationRuleCondition deepCopy() {
        final ValidationRuleCondition condition = new ValidationRuleCondition();
        deepCopyCommon(condition);
        return condition;
    }

}
