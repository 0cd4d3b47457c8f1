package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Element Container for `val:Properties`. This is a container element which
 * contains multiple `val:Property` elements.
 */
public final class Properties extends AbstractElement {
    /**
     * Local name of the properties element.
     */
    public static final String ELEMENT_LOCAL_NAME = "Properties";
    /**
     * Name of the properties element.
     */
    public static final String ELEMENT = "val:Properties";
    /**
     * Child property elements.
     */
    @JsonIgnore
    private final ElementLookup<Property> children =
            ElementLookup.newInstance(Property.class, Property::getName);

    /**
     * Gets the property elements for JSON serialization.
     *
     * @return The currently defined properties.
     */
    @JsonProperty("properties")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Collection<Property> getPropertiesInitializer() {
        // This private getter is how Jackson sees the children, under the name "properties". The
        // lookup field itself is ignored, and the entry is omitted when empty.
        return children.getElements();
    }

    @Override
    @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Adds a property to this properties.
     *
     * @param property The property to add.
     */
    public void addProperty(final @Nonnull Property property) {
        // Children are keyed by Property::getName. Several properties may share a name, since
        // getPropertiesByName returns a collection.
        children.add(property);
    }

    /**
     * Adds the given properties to this properties.
     *
     * @param collection The collection of properties to add.
     */
    public void addProperties(final Collection<Property> collection) {
        children.addAll(collection);
    }

    /**
     * Gets the property with the given name.
     *
     * @param name The name of the property.
     * @return The associated property, or null if not set.
     */
    @Nullable
    public Property getPropertyByName(final @Nonnull String name) {
        // Only a single element is returned even when several properties share the name; use
        // getPropertiesByName to get them all. Returns null when there is none.
        return children.getElement(name);
    }

    /**
     * Gets the properties with the given name.
     *
     * @param name The name of the property.
     * @return The associated properties.
     */
    public Collection<Property> getPropertiesByName(final @Nonnull String name) {
        return children.getElements(name);
    }

    /**
     * Gets the property elements of this properties.
     *
     * @return The property elements of this properties.
     */
    @JsonIgnore
    public Collection<Property> getProperties() {
        return Collections.unmodifiableCollection(children.getElements());
    }

    /**
     * Removes the properties with the given name.
     *
     * @param name The name of the properties to remove.
     * @return The removed properties.
     */
    public Collection<Property> removePropertiesByName(final @Nonnull String name) {
        // Removes by the name key, not by identity, and hands back what was taken out.
        return children.remove(name);
    }

    /**
     * Removes the given property.
     *
     * @param property The property to remove.
     * @return True if the property was found and removed, false otherwise.
     */
    public boolean removeProperty(final @Nonnull Property property) {
        return children.remove(property);
    }

    /**
     * Removes the given properties.
     *
     * @param collection The properties to remove.
     * @return True if the properties were removed, false otherwise.
     */
    public boolean removeProperties(final Collection<Property> collection) {
        return children.removeAll(collection);
    }

    /**
     * Clears the properties of this properties.
     */
    public void clearProperties() {
        children.clear();
    }

    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        // A Collection<Property> cannot be returned as a Collection<AbstractElement>, so each
        // entry is cast into a new list. The caller may change that list freely.
        return children.getElements().stream().map(AbstractElement.class::cast).collect(Collectors.toList());
    }

    @Override
    @Nonnull
    public String toString() {
        return "Properties";
    }

    @Override
    @Nonnull
    public Properties deepCopy() {
        final Properties copy = new Properties();
        deepCopyCommon(copy);

        // Each copy is re-added through addProperty, so the copy's lookup is keyed by the copied
        // names.
        for (final Property originalProperty : children.getElements()) {
            copy.addProperty(originalProperty.deepCopy());
        }

        return copy;
    }
}
