/*
 * Models one arm:ResultDisplay element. Document references sit in an ordinary list that keeps
 * insertion order and accepts duplicates. AnalysisResult children go into an ElementLookup keyed
 * by each result's OID. The optional Description is a plain field, and the OID and Name attributes
 * use the attribute store inherited from AbstractElement. getRecognizedElements and deepCopy both
 * visit the description, then the references, then the results, which is the xs:sequence order in
 * the class comment.
 */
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
 * According to the specification:
 * <p>
 * <code>
 * <xs:element name="ResultDisplay">
 *   <xs:complexType>
 *     <xs:sequence>
 *       <xs:element ref="arm:Description" minOccurs="0"/>
 *       <xs:element ref="arm:DocumentRef" minOccurs="0" maxOccurs="unbounded"/>
 *       <xs:element ref="arm:AnalysisResult" maxOccurs="unbounded"/>
 *     </xs:sequence>
 *     <xs:attribute name="OID" type="def:oidType" use="required"/>
 *     <xs:attribute name="Name" type="xs:string" use="required"/>
 *   </xs:complexType>
 * </xs:element>
 * </code>
 */
public final class AnalysisResultDisplay extends AbstractElement {
    /** The local name of the element as defined by ODM */
    @SuppressWarnings("WeakerAccess")
    public static final String  ELEMENT_LOCAL_NAME =
            "ResultDisplay";
    /** The name of the element as defined by ODM */
    public static final String  ELEMENT =
            "arm:ResultDisplay";

    /** The local name for the OID attribute */
    public static final String  OID_ATTRIBUTE = "OID";
    /** The local name for the NAME attribute */
    public static final String  NAME_ATTRIBUTE =    "Name";

    /**
     * Plain ArrayList, so order is kept and the same reference can be held twice; Jackson writes
     * it directly as documentReferences and omits it when empty.
     */
    @JsonProperty("documentReferences")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<DocumentReference> documentReferences = new ArrayList<>();
    /**
     * Keyed by AnalysisResult::getOid; the ByOid methods pass their argument as that key.
     */
    @Nonnull
    @JsonIgnore
    private final ElementLookup<AnalysisResult>                     results =
            ElementLookup.newInstance(AnalysisResult.class, AnalysisResult::getOid);

    /**
     * Gives Jackson the results under the results property, left out when empty, since the public
     * getAnalysisResults is JsonIgnore.
     */
    @SuppressWarnings("unused")
    @JsonProperty("results")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private Collection<AnalysisResult> getResultsInitializer() {
        return results.getElements();
    }

    @JsonProperty("description")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private Description description;

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @JsonInclude
    @Nullable
    public Description getDescription() {
        return description;
    }

    public void setDescription(@Nullable Description description) {
        this.description = description;
    }

    public void addDocumentReference(@Nonnull DocumentReference documentReference) {
        // Rejects null with NullPointerException before the list changes, so the list never holds
        // null.
        Objects.requireNonNull(documentReference);
        documentReferences.add(documentReference);
    }

    public void addDocumentReferences(@Nonnull Collection<DocumentReference> documentReferences) {
        // Each element goes through addDocumentReference, so a null inside the collection throws
        // part way, after the earlier elements were already added.
        for (DocumentReference documentReference : documentReferences) {
            addDocumentReference(documentReference);
        }
    }

    @JsonIgnore
    @Nonnull
    public Collection<DocumentReference> getDocumentReferences() {
        // Read-only view over the live list: later adds and removes show through it, but callers
        // cannot change the list through it.
        return Collections.unmodifiableList(documentReferences);
    }

    public boolean removeDocumentReference(@Nonnull DocumentReference documentReference) {
        // Removes only the first entry equal to the argument, as judged by
        // DocumentReference.equals, so a duplicate stays behind.
        return documentReferences.remove(documentReference);
    }

    public boolean removeDocumentReferences(@Nonnull Collection<DocumentReference> documentReferences) {
        // Unlike removeDocumentReference, this drops every entry equal to any member of the
        // argument, duplicates included.
        return this.documentReferences.removeAll(documentReferences);
    }

    public void clearDocumentReferences() {
        documentReferences.clear();
    }

    public void addAnalysisResult(@Nonnull AnalysisResult analysisResult) {
        results.add(analysisResult);
    }

    public void addAnalysisResults(@Nonnull Collection<AnalysisResult> analysisResults) {
        this.results.addAll(analysisResults);
    }

    @Nullable
    public AnalysisResult getAnalysisResultByOid(@Nonnull String oid) {
        return results.getElement(oid);
    }

    @Nonnull
    public Collection<AnalysisResult> getAnalysisResultsByOid(@Nonnull String oid) {
        return results.getElements(oid);
    }

    @JsonIgnore
    @Nonnull
    public Collection<AnalysisResult> getAnalysisResults() {
        return Collections.unmodifiableCollection(results.getElements());
    }

    @Nonnull
    public Collection<AnalysisResult> removeAnalysisResultsByOid(@Nonnull String oid) {
        return results.remove(oid);
    }

    public boolean removeAnalysisResult(@Nonnull AnalysisResult analysisResult) {
        return results.remove(analysisResult);
    }

    public boolean removeAnalysisResults(@Nonnull Collection<AnalysisResult> analysisResults) {
        return this.results.removeAll(analysisResults);
    }

    public void clearAnalysisResults() {
        results.clear();
    }

    @JsonIgnore
    @Nullable
    public String getOid() {
        return getString(OID_ATTRIBUTE);
    }

    public void setOid(@Nullable String value) {
        setString(OID_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getName() {
        return getString(NAME_ATTRIBUTE);
    }

    public void setName(@Nullable String value) {
        setString(NAME_ATTRIBUTE, value);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // A new list is built on each call: the description first if set, then all document
        // references in list order, then the results.
        final List<AbstractElement> recognizedElements = new ArrayList<>();

        if (description != null) {
            recognizedElements.add(description);
        }

        recognizedElements.addAll(documentReferences);
        recognizedElements.addAll(results.getElements());

        return recognizedElements;
    }

    @Nonnull
    @Override
    public String toString() {
        // With name Demographics and OID RD.1 this gives Analysis Result Display: Demographics
        // (RD.1); unset values print as null.
        return "Analysis Result Display: " + getName() + " (" + getOid() + ")";
    }

    @Nonnull
    @Override
    public AnalysisResultDisplay deepCopy() {
        final AnalysisResultDisplay analysisResultDisplay = new AnalysisResultDisplay();
        deepCopyCommon(analysisResultDisplay);

        if (this.description != null) {
            analysisResultDisplay.setDescription(this.description.deepCopy());
        }

        // References are deep-copied in list order through addDocumentReference, so the copy keeps
        // the same order and also passes the null check.
        for (DocumentReference documentReference : this.documentReferences) {
            analysisResultDisplay.addDocumentReference(documentReference.deepCopy());
        }

        for (AnalysisResult result : this.results.getElements()) {
            analysisResultDisplay.addAnalysisResult(result.deepCopy());
        }

        return analysisResultDisplay;
    }
}
