/*
 * Models the define.xml def:AnnotatedCRF element as a tree node with at most one child, a
 * DocumentReference. The child sits in a nullable field with a getter and setter, and it is the
 * only entry getRecognizedElements can report. deepCopy rebuilds that child through the child's
 * own deepCopy.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Document reference(s) for annotated case report form.
 */
public final class AnnotatedCrf extends AbstractElement {

    public static final String ELEMENT_LOCAL_NAME = "AnnotatedCRF";
    /**
     * Qualified name "def:AnnotatedCRF", which getElementName returns; ELEMENT_LOCAL_NAME holds
     * the part after the prefix.
     */
    public static final String ELEMENT = "def:" + AnnotatedCrf.ELEMENT_LOCAL_NAME;

    //
    //
    //
    // define.xml properties
    //
    //
    //

    /**
     * Pointer to document reference.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private DocumentReference document;

    //
    //
    //
    // Basics
    //
    //
    //

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    //
    //
    //
    // Child elements
    //
    //
    //

    @Nullable
    @JsonIgnore
    public DocumentReference getDocumentReference() {
        return document;
    }

    public void setDocumentReference(@Nullable final DocumentReference value) {
        this.document = value;
    }

    //
    //
    //
    // Tree methods
    //
    //
    //

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {

        // A new list is built on every call, so callers may change it without touching this
        // element; it holds zero or one entry.
        List<AbstractElement> elements = new ArrayList<>();

        if (document != null) {
            elements.add(document);
        }

        return elements;

    }

    //
    //
    //
    // Misc
    //
    //
    //

    @Nonnull
    @Override
    public String toString() {
        return "Annotated CRF";
    }

    //
    //
    //
    // Factory methods
    //
    //
    //

    @Nonnull
    @Override
    public AnnotatedCrf deepCopy() {

        AnnotatedCrf copy = new AnnotatedCrf();

        // Set common properties
        deepCopyCommon(copy);

        // Set unique properties
        if (document != null) {
            // Only a non-null reference is copied; when document is null the copy keeps its
            // default null.
            copy.setDocumentReference(document.deepCopy());
        }

        return copy;

    }

}
