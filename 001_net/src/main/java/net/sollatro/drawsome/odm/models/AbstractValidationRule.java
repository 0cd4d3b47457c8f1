/*
 * Base class for validation rule elements. The common rule attributes (ID, message, description,
 * category, type, impact and publisher ID) are string entries in the element's inherited property
 * bag, keyed by the name constants below. They are read through getString and written through
 * setString. Subclasses supply the element name, rule type, recognized children and a typed
 * deepCopy.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractValidationRule extends AbstractElement
        implements ValidationRule {
    /**
     * These constants are the attribute names used as bag keys, so a getter and its setter must
     * use the same constant for a value to round-trip.
     */
    public static final String ID_ATTRIBUTE = "ID";
    public static final String MESSAGE_ATTRIBUTE = "Message";
    public static final String DESCRIPTION_ATTRIBUTE = "Description";
    public static final String CATEGORY_ATTRIBUTE = "Category";
    public static final String TYPE_ATTRIBUTE = "Type";
    public static final String IMPACT_ATTRIBUTE = "Impact";
    public static final String PUBLISHER_ID_ATTRIBUTE = "PublisherID";

    /**
     * Construct an uninitialized object.
     */
    protected AbstractValidationRule() {
    }

    @Nullable
    @Override
    @JsonIgnore
    public String getId() {
        return this.getString(ID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setId(@Nullable String value) {
        this.setString(ID_ATTRIBUTE, value);
    }

    @Nullable
    @Override
    @JsonIgnore
    public String getMessage() {
        return this.getString(MESSAGE_ATTRIBUTE);
    }

    @JsonIgnore
    public void setMessage(@Nullable String value) {
        this.setString(MESSAGE_ATTRIBUTE, value);
    }

    @Nullable
    @Override
    @JsonIgnore
    public String getDescription() {
        return this.getString(DESCRIPTION_ATTRIBUTE);
    }

    @JsonIgnore
    public void setDescription(@Nullable String value) {
        this.setString(DESCRIPTION_ATTRIBUTE, value);
    }

    @Nullable
    @Override
    @JsonIgnore
    public String getCategory() {
        return this.getString(CATEGORY_ATTRIBUTE);
    }

    @JsonIgnore
    public void setCategory(@Nullable String value) {
        this.setString(CATEGORY_ATTRIBUTE, value);
    }

    @Nullable
    @Override
    @JsonIgnore
    public String getType() {
        return this.getString(TYPE_ATTRIBUTE);
    }

    @JsonIgnore
    public void setType(@Nullable String value) {
        this.setString(TYPE_ATTRIBUTE, value);
    }

    @Nullable
    @Override
    @JsonIgnore
    public String getImpact() {
        return this.getString(IMPACT_ATTRIBUTE);
    }

    @JsonIgnore
    public void setImpact(@Nullable String value) {
        this.setString(IMPACT_ATTRIBUTE, value);
    }

    /**
     * Get the publisher ID attribute value.
     *
     * @return attribute value or null if not existing
     */
    @JsonIgnore
    @Nullable
    public String getPublisherId() {
        return this.getString(PUBLISHER_ID_ATTRIBUTE);
    }

    /**
     * Set the publisher ID attribute value.
     *
     * @param publisherId attribute value
     */
    @JsonIgnore
    public void setPublisherId(@Nullable String publisherId) {
        this.setString(PUBLISHER_ID_ATTRIBUTE, publisherId);
    }

    /**
     * Builds a label from the element name, ID and message. A missing attribute prints as null
     * through string concatenation: an adapter rule with ID R1 and no message gives val:Adapter
     * Rule: R1 - null.
     */
    @Nonnull
    @Override
    public String toString() {
        return this.getElementName() + " Rule: " + this.getId() + " - " + this.getMessage();
    }

    /**
     * Redeclared with the narrower return type, so a caller copying any rule gets an
     * AbstractValidationRule without a cast.
     */
    @Nonnull
    @Override
    public abstract AbstractValidationRule deepCopy();
}
