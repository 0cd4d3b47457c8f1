package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Element Container for `val:Prototype`.
 */
public final class Prototype extends AbstractElement {
    /**
     * Local name of the prototype element.
     */
    public static final String ELEMENT_LOCAL_NAME = "Prototype";
    /**
     * Name of the prototype element.
     */
    public static final String ELEMENT = "val:Prototype";

    /**
     * Dataset name attribute.
     */
    public static final String DATASET_NAME_ATTRIBUTE = "DatasetName";
    /**
     * Item group OID attribute.
     */
    public static final String ITEM_GROUP_OID_ATTRIBUTE = "ItemGroupOID";
    /**
     * Key variables attribute.
     */
    public static final String KEY_VARIABLES_ATTRIBUTE = "KeyVariables";
    /**
     * Dataset class attribute.
     */
    public static final String CLASS_ATTRIBUTE = "Class";
    /**
     * Dataset sub class attribute.
     */
    public static final String SUBCLASS_ATTRIBUTE = "SubClass";

    @Override
    @Nonnull
    public String getElementName() {
        // This is the "val:"-prefixed name. ELEMENT_LOCAL_NAME holds the same name without the
        // prefix.
        return ELEMENT;
    }

    /**
     * Gets the dataset name of this prototype.
     *
     * @return The dataset name of this prototype.
     */
    @JsonIgnore
    @Nullable
    public String getDatasetName() {
        // Like the other getters here, this yields null when the attribute is unset.
        return getString(DATASET_NAME_ATTRIBUTE);
    }

    /**
     * Sets the dataset name of this prototype.
     *
     * @param datasetName The dataset name of this prototype to set.
     */
    @JsonIgnore
    public void setDatasetName(final @Nullable String datasetName) {
        // As with the other setters here, passing null removes the attribute.
        setString(DATASET_NAME_ATTRIBUTE, datasetName);
    }

    /**
     * Gets the item group OID of this prototype.
     *
     * @return The item group OID of this prototype, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getItemGroupOid() {
        return getString(ITEM_GROUP_OID_ATTRIBUTE);
    }

    /**
     * Sets the item group OID of this prototype.
     *
     * @param itemGroupOid The item group OID to set, or null to remove.
     */
    @JsonIgnore
    public void setItemGroupOid(final @Nullable String itemGroupOid) {
        setString(ITEM_GROUP_OID_ATTRIBUTE, itemGroupOid);
    }

    /**
     * Gets the key variables of this prototype.
     *
     * @return The key variables of this prototype, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getKeyVariables() {
        // Key variables are kept as a single attribute string; nothing here splits it into
        // separate names.
        return getString(KEY_VARIABLES_ATTRIBUTE);
    }

    /**
     * Sets the key variables of this prototype.
     *
     * @param keyVariables The key variables to set, or null to remove.
     */
    @JsonIgnore
    public void setKeyVariables(final @Nullable String keyVariables) {
        setString(KEY_VARIABLES_ATTRIBUTE, keyVariables);
    }

    /**
     * Gets the dataset class of this prototype.
     *
     * @return The dataset class of this prototype, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getDatasetClass() {
        // Dataset class is stored under "Class" and subclass under "SubClass", so the attribute
        // names differ from the method names.
        return getString(CLASS_ATTRIBUTE);
    }

    /**
     * Sets the dataset clas of this prototype.
     *
     * @param datasetClass The dataset class of this prototype to set, or null to remove.
     */
    @JsonIgnore
    public void setDatasetClass(final @Nullable String datasetClass) {
        setString(CLASS_ATTRIBUTE, datasetClass);
    }

    /**
     * Gets the dataset sub-class of this prototype.
     *
     * @return The dataset sub-class of this prototype, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getDatasetSubclass() {
        return getString(SUBCLASS_ATTRIBUTE);
    }

    /**
     * Sets the dataset sub-class of this prototype.
     *
     * @param datasetSubclass The dataset sub-class to set, or null to remove.
     */
    @JsonIgnore
    public void setDatasetSubclass(final @Nullable String datasetSubclass) {
        setString(SUBCLASS_ATTRIBUTE, datasetSubclass);
    }

    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public String toString() {
        // Only item group OID and key variables are shown, and an unset one prints as "null", for
        // example "Prototype: null null".
        return "Prototype: " + getItemGroupOid() + " " + getKeyVariables();
    }

    @Override
    @Nonnull
    public Prototype deepCopy() {
        final Prototype copy = new Prototype();

        // All five values are attributes and no fields are declared here, so nothing follows
        // deepCopyCommon.
        deepCopyCommon(copy);

        return copy;
    }
}
