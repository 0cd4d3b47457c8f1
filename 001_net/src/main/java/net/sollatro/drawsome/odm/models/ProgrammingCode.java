package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Element Container for `arm:ProgrammingCode`.
 */
public final class ProgrammingCode extends AbstractElement {
    /**
     * Local Name of the programming code element.
     */
    public static final String ELEMENT_LOCAL_NAME = "ProgrammingCode";
    /**
     * Name of the programming code element.
     */
    public static final String ELEMENT = "arm:ProgrammingCode";
    /**
     * Name of the context attribute.
     */
    public static final String CONTEXT_ATTRIBUTE = "Context";
    /**
     * Document references of the programming code.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final @Nonnull List<DocumentReference> documentReferences = new ArrayList<>();
    /**
     * Code element of the programming code.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private @Nullable Code code;

    @Override
    @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Gets the code element of the programming code.
     *
     * @return The code element of the programming code, or null if not set.
     */
    @Nullable
    @JsonIgnore
    public Code getCode() {
        return code;
    }

    /**
     * Sets the code element of the programming code.
     *
     * @param code The code element to set, or null to clear.
     */
    public void setCode(final @Nullable Code code) {
        this.code = code;
    }

    /**
     * Adds a document reference for this programming code element.
     *
     * @param documentReference The document reference to add.
     */
    public void addDocumentReference(final @Nonnull DocumentReference documentReference) {
        // Null is rejected here, so the list never holds a null entry; deepCopy calls deepCopy on
        // every entry and would fail on one.
        Objects.requireNonNull(documentReference);
        documentReferences.add(documentReference);
    }

    /**
     * Adds the given document references for this programming code element.
     *
     * @param collection The document references to add.
     */
    public void addDocumentReferences(final @Nonnull Collection<DocumentReference> collection) {
        // Each entry goes through addDocumentReference. A null entry throws partway through, and
        // the entries before it stay added.
        collection.forEach(this::addDocumentReference);
    }

    /**
     * Gets the document references for this programming code element.
     *
     * @return The document references for this programming code, or an empty collection if not set.
     */
    @JsonIgnore
    @Nonnull
    public Collection<DocumentReference> getDocumentReferences() {
        // This is a read-only view over the live list, not a copy, so later adds and removes show
        // through it. Changes must go through the add and remove methods.
        return Collections.unmodifiableList(documentReferences);
    }

    /**
     * Removes the given document reference from this programming code element.
     *
     * @param documentReference The document reference to remove.
     * @return True if removed, false if no document references removed.
     */
    public boolean removeDocumentReference(final @Nonnull DocumentReference documentReference) {
        // Only the first equal entry is removed. Duplicates are accepted by add, so other equal
        // entries remain.
        return documentReferences.remove(documentReference);
    }

    /**
     * Removes the given document references from this programming code element.
     *
     * @param collection The document references to remove.
     * @return True if document references removed, false otherwise.
     */
    public boolean removeDocumentReferences(final @Nonnull Collection<DocumentReference> collection) {
        // Every entry equal to any member of the collection is removed, duplicates included.
        return documentReferences.removeAll(collection);
    }

    /**
     * Removes all document references from this programming code element.
     */
    public void clearDocumentReferences() {
        documentReferences.clear();
    }

    /**
     * Gets the context of this programming code.
     *
     * @return The context of this programming code, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getContext() {
        return getString(CONTEXT_ATTRIBUTE);
    }

    /**
     * Sets the context of this programming code.
     *
     * @param context The context to set, or null to remove.
     */
    public void setContext(final @Nullable String context) {
        setString(CONTEXT_ATTRIBUTE, context);
    }

    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        // A fresh list is built on each call, so the caller may change it without affecting this
        // element. The order is the code first, then the document references in insertion order.
        final List<AbstractElement> elements = new ArrayList<>();

        if (code != null) {
            elements.add(code);
        }

        elements.addAll(documentReferences);

        return elements;
    }

    @Override
    @Nonnull
    public String toString() {
        return "Programming Code";
    }


    @Override
    @Nonnull
    public ProgrammingCode deepCopy() {
        final ProgrammingCode copy = new ProgrammingCode();
        // Common state is copied first, then each child is deep-copied, so the copy shares no
        // child object with the original.
        deepCopyCommon(copy);

        if (code != null) {
            copy.setCode(code.deepCopy());
        }

        for (final DocumentReference originalDocumentReference : documentReferences) {
            // Re-adding through addDocumentReference repeats the null check for each copied
            // reference.
            copy.addDocumentReference(originalDocumentReference.deepCopy());
        }

        return copy;
    }
}
