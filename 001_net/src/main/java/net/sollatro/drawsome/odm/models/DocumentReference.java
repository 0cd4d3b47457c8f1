/*
 * Models a def:DocumentRef element: a pointer to a document through its leafID attribute, with an
 * ordered list of PDF page references as its children. fromId builds one from a document ID, and
 * Document.asReference uses it that way. Page references change only through the add, remove and
 * clear methods, and deepCopy copies each one so a copy shares no page objects with its source.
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

public final class DocumentReference extends AbstractElement {
    
    public static final String ELEMENT_LOCAL_NAME = "DocumentRef";
    public static final String ELEMENT = "def:DocumentRef";
    
    public static final String LEAF_ID_ATTRIBUTE = "leafID";
    
    /**
     * Jackson serializes the list straight from this field and skips it when empty; the getter is
     * marked ignored so it is not written a second time.
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<PdfPageReference> pdfPageReferences = new ArrayList<>();
    
    public DocumentReference() {
        super();
    }
    
    @Nonnull
    public static DocumentReference fromId(@Nonnull String id) {
        DocumentReference reference = new DocumentReference();
        
        reference.setDocumentId(id);
        return reference;
    }
    
    @Nonnull
    @Override
    public String getElementName() {
        return DocumentReference.ELEMENT;
    }
    
    public void addPdfPageReference(@Nonnull PdfPageReference page) {
        Objects.requireNonNull(page);
        this.pdfPageReferences.add(page);
    }
    
    /**
     * Pages are added one at a time through the null-checking single add, so a null entry throws
     * after the pages before it are already in the list.
     */
    public void addPdfPageReferences(@Nonnull Collection<PdfPageReference> pages) {
        for (PdfPageReference page : pages) {
            this.addPdfPageReference(page);
        }
    }
    
    @Nonnull
    @JsonIgnore
    public Collection<PdfPageReference> getPdfPageReferences() {
        return Collections.unmodifiableList(this.pdfPageReferences);
    }
    
    public boolean removePdfPageReference(@Nonnull PdfPageReference page) {
        return this.pdfPageReferences.remove(page);
    }
    
    public boolean removePdfPageReferences(@Nonnull Collection<PdfPageReference> pages) {
        return this.pdfPageReferences.removeAll(pages);
    }
    
    public void clearPdfPageReferences() {
        this.pdfPageReferences.clear();
    }
    
    @Nullable
    @JsonIgnore
    public String getDocumentId() {
        return this.getString(DocumentReference.LEAF_ID_ATTRIBUTE);
    }
    
    public void setDocumentId(@Nullable String id) {
        this.setString(DocumentReference.LEAF_ID_ATTRIBUTE, id);
    }
    
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Unlike Document and Documentation, which build a fresh list, this returns a read-only
        // view over the live list, so later page changes show through it.
        return Collections.<AbstractElement> unmodifiableCollection(this.pdfPageReferences);
    }
    
    @Nonnull
    @Override
    public String toString() {
        // Prints only the target ID, for example "-> Document (L1)", or "-> Document (null)" when
        // no leafID is set.
        return "-> Document (" + this.getDocumentId() + ")";
    }
    
    @Nonnull
    @Override
    public DocumentReference deepCopy() {
        DocumentReference copy = new DocumentReference();
        
        super.deepCopyCommon(copy);
        
        for (PdfPageReference reference : this.pdfPageReferences) {
            copy.addPdfPageReference(reference.deepCopy());
        }
        
        return copy;
    }
}
