/*
 * Pairs an optional description with an ordered list of document references for an analysis
 * result. The list is final and starts empty, so it is never null; addDocumentReference appends,
 * allowing duplicates and nulls, and getDocumentReferences returns the live list.
 */
package net.sollatro.define.models.arm;

import java.util.ArrayList;
import java.util.List;

import net.sollatro.define.models.Description;
import net.sollatro.define.models.DocumentReference;

/** arm:Documentation of an analysis result. */
public class Documentation {
    private Description description;
    private final List<DocumentReference> documentReferences = new ArrayList<>();

    public Description getDescription() {
        return description;
    }

    public Documentation setDescription(Description description) {
        this.description = description;
        return this;
    }

    public List<DocumentReference> getDocumentReferences() {
        return documentReferences;
    }

    public Documentation addDocumentReference(DocumentReference documentReference) {
        this.documentReferences.add(documentReference);
        return this;
    }
}
