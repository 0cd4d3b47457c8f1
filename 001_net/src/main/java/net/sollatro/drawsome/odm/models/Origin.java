package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_EMPTY;
import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Represents the def:Origin element.</p>
 */
public final class Origin extends AbstractElement {

    public static final String ELEMENT_LOCAL_NAME = "Origin";
    /**
     * ELEMENT is the prefixed name, and the "def" prefix matches DEF_XML_NAMESPACE_PREFIX in
     * OdmXmlNamespaces.
     */
    public static final String ELEMENT = "def:" + ELEMENT_LOCAL_NAME;
    public static final String TYPE_ATTRIBUTE = "Type";
    public static final String SOURCE_ATTRIBUTE = "Source";

    @JsonProperty
    @JsonInclude(value = NON_EMPTY)
    @Nonnull
    private final List<DocumentReference> documentReferences = new ArrayList<>();
    @JsonProperty
    @JsonInclude(value = NON_NULL)
    @Nullable
    private Description description;

    /**
     * @see AbstractElement#getElementName()
     */
    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * @return the Type attribute
     */
    @Nullable
    @JsonIgnore
    public String getType() {
        return getString(TYPE_ATTRIBUTE);
    }

    /**
     * @param type the Type attribute
     */
    @JsonIgnore
    public void setType(@Nullable final String type) {
        setString(TYPE_ATTRIBUTE, type);
    }

    /**
     * @return the Source attribute
     */
    @Nullable
    @JsonIgnore
    public String getSource() {
        return getString(SOURCE_ATTRIBUTE);
    }

    /**
     * @param value the Source attribute
     */
    @JsonIgnore
    public void setSource(@Nullable final String value) {
        setString(SOURCE_ATTRIBUTE, value);
    }

    /**
     * @return an optional Description child
     */
    @Nullable
    @JsonIgnore
    public Description getDescription() {
        return description;
    }

    /**
     * @param description an optional Description child
     */
    public void setDescription(@Nullable final Description description) {
        this.description = description;
    }

    /**
     * @param documentReference a DocumentReference child
     */
    public void addDocumentReference(@Nonnull final DocumentReference documentReference) {
        // Keeps nulls out of the list, since getRecognizedElements and deepCopy use every entry
        // without checking.
        Objects.requireNonNull(documentReference);

        documentReferences.add(documentReference);
    }

    /**
     * @param documentReferences multiple DocumentReference children
     */
    public void addDocumentReferences(@Nonnull final Collection<DocumentReference> documentReferences) {
        // A null part way through throws after the earlier items are already added.
        for (final DocumentReference documentReference : documentReferences) {
            addDocumentReference(documentReference);
        }
    }

    /**
     * @return multiple DocumentReference children
     */
    @Nonnull
    @JsonIgnore
    public Collection<DocumentReference> getDocumentReferences() {
        // A read-only view of the live list. It reflects later changes and cannot be changed
        // through the view.
        return Collections.unmodifiableList(documentReferences);
    }

    /**
     * @param documentReference the DocumentReference to remove, if present
     * @return true if the DocumentReference was present and removed
     */
    public boolean removeDocumentReference(@Nonnull final DocumentReference documentReference) {
        // Removes only the first entry equal to the argument. Duplicates may exist because adding
        // never checks for them.
        return documentReferences.remove(documentReference);
    }

    /**
     * @param documentReferences the DocumentReferences to remove, if present
     * @return true if any DocumentReferences were present and removed
     */
    public boolean removeDocumentReferences(@Nonnull final Collection<DocumentReference> documentReferences) {
        return this.documentReferences.removeAll(documentReferences);
    }

    /**
     * Removes all child DocumentReferences from this Origin
     */
    public void clearDocumentReferences() {
        documentReferences.clear();
    }

    /**
     * @see AbstractElement#getRecognizedElements()
     */
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // A new list on each call, with the description first and then document references in
        // insertion order.
        final List<AbstractElement> recognizedElements = new ArrayList<>();

        if (description != null) {
            recognizedElements.add(description);
        }
        recognizedElements.addAll(documentReferences);

        return recognizedElements;
    }

    /**
     * @see AbstractElement#toString()
     */
    @Override
    @Nonnull
    public String toString() {
        // This prints the Description object's own toString, and "null" when either part is
        // absent.
        return "Origin: " + getDescription() + " (" + getType() + ")";
    }

    /**
     * @see AbstractElement#deepCopy()
     */
    @Nonnull
    @Override
    public Origin deepCopy() {
        final Origin copy = new Origin();

        // Children are rebuilt below from their own deepCopy results, in the same order.
        deepCopyCommon(copy);

        if (description != null) {
            copy.setDescription(description.deepCopy());
        }

        for (final DocumentReference documentReference : documentReferences) {
            copy.addDocumentReference(documentReference.deepCopy());
        }

        return copy;
    }
}
