package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * Abstract class for ODM element.
 */
public abstract class AbstractElement implements Bag, ReadonlyBag {
    /**
     * The attribute literals read and written by the Yes/No helpers. The match is against these
     * exact strings.
     */
    public static final String YES_LITERAL = "Yes";

    public static final String NO_LITERAL = "No";

    /**
     * Holds every attribute. The Bag and ReadonlyBag methods below delegate to it, and child
     * elements are never stored here.
     */
    @Nonnull
    private final DefaultBag properties = new DefaultBag();

    /**
     * Kept in insertion order. Omitted from JSON when the list is empty.
     */
    @Nonnull
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty
    private final List<UnrecognizedElement> unrecognizedElements;

    /**
     * Construct an uninitialized object.
     */
    protected AbstractElement() {
        this.unrecognizedElements = new ArrayList<>();
    }

    /**
     * Get the qualified element name.
     *
     * @return qualified element name
     */
    @JsonIgnore
    @Nonnull
    public abstract String getElementName();

    /**
     * Get the element's content.
     *
     * @return element content
     */
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("content")
    public String getElementContent() {
        // The default has no content. Subclasses with text override this, and NON_EMPTY leaves
        // null or empty content out of JSON.
        return null;
    }

    /**
     * Get the child elements.
     *
     * @return recognized and unrecognized child elements as a list
     */
    @JsonIgnore
    @Nonnull
    public Collection<AbstractElement> getChildElements() {
        // Builds a new list on each call, so changing it does not change this element. Recognized
        // children always come before unrecognized ones, so their original interleaving is not
        // kept.
        Collection<AbstractElement> recognized = this.getRecognizedElements();
        Collection<UnrecognizedElement> unrecognized = this.getUnrecognizedElements();

        // Presized to the exact total, so no resize happens while adding.
        List<AbstractElement> children = new ArrayList<>(recognized.size() + unrecognized.size());
        children.addAll(recognized);
        children.addAll(unrecognized);

        return children;
    }

    /**
     * Get the recognized child elements.
     *
     * @return recognized child elements as a list
     */
    @JsonIgnore
    @Nonnull
    public abstract Collection<AbstractElement> getRecognizedElements();

    /**
     * Counts attributes only. An element with children but no attributes has size 0 and is empty.
     */
    @JsonIgnore
    @Override
    public int size() {
        return this.properties.size();
    }

    @JsonIgnore
    @Override
    public boolean isEmpty() {
        return this.properties.isEmpty();
    }

    @JsonIgnore
    @Override
    public boolean hasProperty(@Nonnull String key) {
        return this.properties.hasProperty(key);
    }

    @JsonIgnore
    @Nonnull
    @Override
    public Set<String> getPropertyKeys() {
        return this.properties.getPropertyKeys();
    }

    @JsonIgnore
    @Nullable
    @Override
    public Object getObject(@Nonnull String key) {
        return this.properties.getObject(key);
    }

    @Nonnull
    @Override
    public Map<String, Object> toMap() {
        return this.properties.toMap();
    }

    @Override
    public void setObject(@Nonnull String key, @Nullable Object value) {
        // Null removes the key instead of storing null, so this method never leaves a key that
        // maps to null.
        if (value == null) {
            this.properties.remove(key);
        } else {
            this.properties.setObject(key, value);
        }
    }

    @JsonIgnore
    @Override
    public void setValues(@Nonnull ReadonlyBag properties) {
        Objects.requireNonNull(properties);
        this.properties.setValues(properties);
    }

    @Override
    public <T> void setValues(@Nonnull Map<String, T> properties) {
        Objects.requireNonNull(properties);
        this.properties.setValues(properties);
    }

    @Override
    public boolean remove(@Nonnull String key) {
        return this.properties.remove(key);
    }

    @Override
    public void clear() {
        this.properties.clear();
    }

    /**
     * Add an unrecognized child element.
     *
     * @param element the unrecognized child element
     */
    public void addUnrecognizedElement(@Nonnull UnrecognizedElement element) {
        // Rejecting null here keeps the list free of nulls. Duplicates are allowed.
        Objects.requireNonNull(element);
        this.unrecognizedElements.add(element);
    }

    /**
     * Add unrecognized child elements.
     *
     * @param elements the unrecognized child elements
     */
    public void addUnrecognizedElements(@Nonnull Collection<UnrecognizedElement> elements) {
        // A null entry throws after the earlier entries were already added.
        for (UnrecognizedElement element : elements) {
            this.addUnrecognizedElement(element);
        }
    }

    /**
     * Get the unrecognized children.
     *
     * @return the list of unrecognized children
     */
    @JsonIgnore
    @Nonnull
    public Collection<UnrecognizedElement> getUnrecognizedElements() {
        // A read-only view of the live list. It reflects later additions but cannot be used to
        // modify them.
        return Collections.unmodifiableList(this.unrecognizedElements);
    }

    /**
     * Remove an unrecognized child element.
     *
     * @param element the unrecognized child element
     * @return true if the unrecognized child element was removed otherwise false
     */
    public boolean removeUnrecognizedElement(@Nonnull UnrecognizedElement element) {
        // Uses equals and removes only the first occurrence.
        return this.unrecognizedElements.remove(element);
    }

    /**
     * Remove collection of unrecognized child elements.
     *
     * @param elements the collection of unrecognized child elements
     * @return true if any unrecognized child elements were removed otherwise false
     */
    public boolean removedUnrecognizedElements(@Nonnull Collection<UnrecognizedElement> elements) {
        // Removes every occurrence of each given element.
        return this.unrecognizedElements.removeAll(elements);
    }

    /**
     * Clear all unrecognized child elements.
     */
    public void clearUnrecognizedElements() {
        this.unrecognizedElements.clear();
    }

    /**
     * Get the attribute value as boolean.
     * <p>The attribute value serialized boolean values of {@code Yes} and {@code No} will be
     * deserialized to {@code Boolean} values of {@code true} and {@code false}, respectively.</p>
     *
     * @param key attribute name
     * @return boolean value or null
     */
    @Nullable
    protected Boolean getYesNo(@Nonnull String key) {
        // "Yes" reads as true and "No" as false. An absent attribute gives null.
        return this.getBoolean(key, YES_LITERAL, NO_LITERAL, false);
    }

    /**
     * Get the attribute value as boolean.
     * <p>The attribute value serialized boolean values of {@code Yes} and {@code No} will be
     * deserialized to {@code Boolean} values of {@code true} and {@code false}, respectively.</p>
     *
     * @param key          attribute name
     * @param defaultValue default boolean value to return if attribute does not exist
     * @return boolean value except in case of unrecognized literal
     */
    protected boolean getYesNoOrElse(@Nonnull String key, boolean defaultValue) {
        return this.getBooleanOrElse(key, defaultValue, YES_LITERAL, NO_LITERAL, false);
    }

    /**
     * Get the attribute value as boolean.
     * <p>The attribute value serialized boolean value of {@code No} will be
     * deserialized to a {@code Boolean} value of {@code false}.</p>
     *
     * @param key attribute name
     * @return boolean value or null
     */
    @Nullable
    protected Boolean getNoNull(@Nonnull String key) {
        // Only "No" is given a meaning here, since null is passed in place of the true literal.
        return this.getBoolean(key, null, NO_LITERAL, false);
    }

    /**
     * Get the attribute value as boolean.
     * <p>The attribute value serialized boolean value of {@code No} will be
     * deserialized to a {@code Boolean} value of {@code false}.</p>
     *
     * @param key          attribute name
     * @param defaultValue default boolean value to return if attribute does not exist
     * @return boolean value except in case of unrecognized literal
     */
    protected boolean getNoNullOrElse(@Nonnull String key, boolean defaultValue) {
        return this.getBooleanOrElse(key, defaultValue, null, NO_LITERAL, false);
    }

    /**
     * Set the attribute value as boolean string.
     * <p>The boolean value of {@code true} and {@code false} will be
     * serialized to attribute value of {@code Yes} and {@code No}, respectively.</p>
     *
     * @param key   attribute name
     * @param value boolean value or null to remove attribute
     */
    protected void setYesNo(@Nonnull String key, @Nullable Boolean value) {
        this.setBooleanString(key, value, YES_LITERAL, NO_LITERAL);
    }

    /**
     * Set the attribute value as boolean string.
     * <p>The boolean value of {@code true} and {@code false} will be
     * serialized to attribute value of {@code Yes} and {@code No}, respectively.</p>
     *
     * @param key   attribute name
     * @param value boolean value
     */
    protected void setYesNo(@Nonnull String key, boolean value) {
        this.setBooleanString(key, value, YES_LITERAL, NO_LITERAL);
    }

    /**
     * Set the attribute value as boolean string.
     * <p>The boolean value of {@code true} will be
     * serialized to attribute value of {@code Yes}.</p>
     *
     * @param key   attribute name
     * @param value boolean value or null to remove attribute
     */
    protected void setYesNull(@Nonnull String key, @Nullable Boolean value) {
        // Only true has a literal here, since null is passed in place of the false literal.
        this.setBooleanString(key, value, YES_LITERAL, null);
    }

    /**
     * Set the attribute value as boolean string.
     * <p>The boolean value of {@code true} will be
     * serialized to attribute value of {@code Yes}.</p>
     *
     * @param key   attribute name
     * @param value boolean value
     */
    protected void setYesNull(@Nonnull String key, boolean value) {
        this.setBooleanString(key, value, YES_LITERAL, null);
    }

    /**
     * Set the attribute value as boolean string.
     * <p>The boolean value of {@code false} will be
     * serialized to attribute value of {@code No}.</p>
     *
     * @param key   attribute name
     * @param value boolean value or null to remove attribute
     */
    protected void setNoNull(@Nonnull String key, @Nullable Boolean value) {
        // Only false has a literal here, since null is passed in place of the true literal.
        this.setBooleanString(key, value, null, NO_LITERAL);
    }

    /**
     * Set the attribute value as boolean string.
     * <p>The boolean value of {@code false} will be
     * serialized to attribute value of {@code No}.</p>
     *
     * @param key   attribute name
     * @param value boolean value
     */
    protected void setNoNull(@Nonnull String key, boolean value) {
        this.setBooleanString(key, value, null, NO_LITERAL);
    }

    /**
     * Get a deep copy of this element.
     *
     * @return copy of this element
     */
    @JsonIgnore
    @Nonnull
    public abstract AbstractElement deepCopy();

    /**
     * Perform common operations for deep copying.
     *
     * @param copy the copy destination
     */
    protected void deepCopyCommon(@Nonnull AbstractElement copy) {
        // Copies attributes through the ReadonlyBag view of this element. Recognized children are
        // not copied here, so each subclass that has them must copy them after calling this
        // method.
        copy.setValues(this);

        // Each unrecognized child is deep copied, so the copy shares no child objects with the
        // source.
        for (UnrecognizedElement element : this.unrecognizedElements) {
            copy.addUnrecognizedElement(element.deepCopy());
        }
    }
}
