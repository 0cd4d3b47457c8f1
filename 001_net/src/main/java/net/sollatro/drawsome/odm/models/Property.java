package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Element Container for `val:Property` elements.
 */
public final class Property extends AbstractElement {
    /**
     * Local name of the property element.
     */
    public static final String ELEMENT_LOCAL_NAME = "Property";
    /**
     * Name of the property element.
     */
    public static final String ELEMENT = "val:Property";
    /**
     * Name of the name attribute.
     */
    public static final String NAME_ATTRIBUTE_NAME = "Name";
    /**
     * Name of the value attribute.
     */
    public static final String VALUE_ATTRIBUTE_NAME = "Value";

    @Override
    @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Gets the name of this property.
     *
     * @return The name of this property, or null if not set.
     */
    @Nullable
    @JsonIgnore
    public String getName() {
        // Properties indexes its children by this value, so it acts as the lookup key there.
        return getString(NAME_ATTRIBUTE_NAME);
    }

    /**
     * Sets the name of this property.
     *
     * @param name The name of this property to set.
     */
    @JsonIgnore
    public void setName(final @Nullable String name) {
        setString(NAME_ATTRIBUTE_NAME, name);
    }


    /**
     * Gets the value of this property
     *
     * @return The value of this property, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getValue() {
        return getString(VALUE_ATTRIBUTE_NAME);
    }

    /**
     * Sets the value of this property.
     *
     * @param value The value of this property, or null to remove.
     */
    @JsonIgnore
    public void setValue(final @Nullable String value) {
        setString(VALUE_ATTRIBUTE_NAME, value);
    }

    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Property deepCopy() {
        final Property copy = new Property();

        // This class declares no fields. Name and value are stored through setString, so there is
        // nothing to copy beyond deepCopyCommon.
        deepCopyCommon(copy);

        return copy;
    }

    @Override
    @Nonnull
    public String toString() {
        // An unset name or value prints as "null", for example "Property: null -> null".
        return "Property: " + getName() + " -> " + getValue();
    }
}
