/*
 * Keeps one source's properties in an EnumMap, where a null value means absent. The typed getters
 * convert on read rather than on write.
 */
package net.sollatro.validator.data;

import java.util.EnumMap;
import java.util.Map;

import net.sollatro.validator.api.model.SourceDetails;

/**
 * The details of one source, set by its data source while it reads it.
 */
public class InternalEntityDetails implements SourceDetails {
    /**
     * An EnumMap rejects null keys and iterates in the enum's declared order.
     */
    private final Map<Property, Object> properties = new EnumMap<>(Property.class);

    public InternalEntityDetails(String name, String location) {
        setProperty(Property.Name, name);
        setProperty(Property.Location, location);
    }

    public void setProperty(Property property, Object value) {
        if (value == null) {
            // Storing null removes the entry, so afterwards hasProperty is false and the getters
            // return null.
            properties.remove(property);
        } else {
            properties.put(property, value);
        }
    }

    @Override
    public boolean hasProperty(Property property) {
        return properties.containsKey(property);
    }

    @Override
    public String getString(Property property) {
        Object value = properties.get(property);
        return value == null ? null : value.toString();
    }

    @Override
    public Integer getInteger(Property property) {
        Object value = properties.get(property);
        // Any Number is narrowed with intValue, for example a Long file size; a String that holds
        // digits still gives null.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }
}
