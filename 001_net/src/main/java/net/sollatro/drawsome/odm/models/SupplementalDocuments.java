/*
 * Keeps an ordered list of document references under the "def:SupplementalDoc" element name, and
 * Jackson writes the list as a property only while it is non-empty. References enter one at a time
 * through addDocumentReference, which rejects null, and the bulk add, remove and clear methods all
 * act on that same list. Readers get read-only views of the list, typed once as references and
 * once as generic child elements, and deepCopy rebuilds the list from a copy of each reference.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public final class SupplementalDocuments extends AbstractElement {

    public static final String ELEMENT_LOCAL_NAME = "SupplementalDoc";
    public static final String ELEMENT = "def:" + ELEMENT_LOCAL_NAME;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<DocumentReference> documentReferences = new ArrayList<>();

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Duplicates are kept, and a null argument throws before the list changes.
     */
    public void addDocumentReference(@Nonnull final DocumentReference documentReference) {
        Objects.requireNonNull(documentReference);
        documentReferences.add(documentReference);
    }

    /**
     * Adds in iteration order; a null element throws when it is reached, and the elements before
     * it stay added.
     */
    public void addDocumentReferences(@Nonnull final Collection<DocumentReference> documentReferences) {
        for (final DocumentReference documentReference : documentReferences) {
            addDocumentReference(documentReference);
        }
    }

    @Nonnull
    public Collection<DocumentReference> getDocumentReferences() {
        // The view is live, so later adds and removes show through it, but callers cannot change
        // the list with it.
        return Collections.unmodifiableList(documentReferences);
    }

    public boolean removeDocumentReference(@Nonnull final DocumentReference documentReference) {
        // Removes only the first entry equal to the argument and reports whether one was found.
        return documentReferences.remove(documentReference);
    }

    public boolean removeDocumentReferences(@Nonnull final Collection<DocumentReference> documentReferences) {
        return this.documentReferences.removeAll(documentReferences);
    }

    public void clearDocumentReferences() {
        documentReferences.clear();
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Exposes the same live references as generic child elements; the document references are
        // the only children recognized here.
        return Collections.unmodifiableCollection(documentReferences);
    }

    @Nonnull
    @Override
    public String toString() {
        return "Supplemental Documents";
    }

    @Nonnull
    @Override
    public SupplementalDocuments deepCopy() {
        final SupplementalDocuments supplementalDocuments = new SupplementalDocuments();
        // Common state is copied first, then copies of the references are appended in their
        // original order.
        deepCopyCommon(supplementalDocuments);

        for (final DocumentReference documentReference : documentReferences) {
            supplementalDocuments.addDocumentReference(documentReference.deepCopy());
        }

        return supplementalDocuments;
    }

}
