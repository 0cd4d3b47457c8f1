package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Element Container for `val:Property` elements.
 */
public final class PropertyValidationRule extends AbstractDataValidationRule {
    /**
     * Local name of the property validation rule element.
     */
    public static final String ELEMENT_LOCAL_NAME = "Property";
    /**
     * Name of the property validation rule element.
     */
    public static final String ELEMENT = "val:Property";

    /**
     * Name of the test attribute.
     */
    public static final String TEST_ATTRIBUTE = "Test";
    /**
     * Name of the properties attribute.
     */
    public static final String PROPERTIES_ATTRIBUTE = "Properties";

    /**
     * Rule type of this validation rule.
     */
    public static final String RULE_TYPE = "Property";

    @Override
    @Nonnull
    public String getElementName() {
        // This returns "val:Property", the same string as Property.ELEMENT, so the element name
        // alone does not tell the two classes apart.
        return ELEMENT;
    }

    @Override
    @Nonnull
    public String getRuleType() {
        // The rule type "Property" is the unprefixed local name, not the "val:"-prefixed element
        // name.
        return RULE_TYPE;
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
     * Gets the properties attribute string.
     *
     * @return The properties attribute string, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getProperties() {
        // This is the raw "Properties" attribute string. It is not a Properties element, and no
        // parsing is done here.
        return getString(PROPERTIES_ATTRIBUTE);
    }

    /**
     * Sets the properties attribute string.
     *
     * @param when The properties attribute string, or null to remove.
     */
    @JsonIgnore
    public void setProperties(final @Nullable String when) {
        setString(PROPERTIES_ATTRIBUTE, when);
    }

    @Override
    @Nonnull
    public PropertyValidationRule deepCopy() {
        final PropertyValidationRule copy = new PropertyValidationRule();
        // Test and Properties are attributes and no fields are declared here, so nothing remains
        // to copy after deepCopyCommon.
        deepCopyCommon(copy);
        return copy;
    }
}
