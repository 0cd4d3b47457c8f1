/*
 * Models arm:Documentation: an optional Description followed by any number of document references,
 * each pointing at a def:leaf by ID. getRecognizedElements lists the description first and then
 * the references in insertion order, and deepCopy rebuilds the same shape with copied children.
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

public final class Documentation extends AbstractElement {
    
    public static final String ELEMENT_LOCAL_NAME = "Documentation";
    public static final String ELEMENT = "arm:Documentation";
    
    /**
     * Jackson writes this from the field only when the list is not empty; getDocumentReferences is
     * ignored for serialization.
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<DocumentReference> documentReferences = new ArrayList<>();
    
    /**
     * Left out of the JSON output when null.
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @Nullable
    private Description description;
    
    public Documentation() {
        super();
    }
    
    @Nonnull
    @Override
    public String getElementName() {
        return Documentation.ELEMENT;
    }
    
    @Nullable
    @JsonIgnore
    public Description getDescription() {
        return this.description;
    }
    
    public void setDescription(@Nullable Description description) {
        this.description = description;
    }
    
    public void addDocumentReference(@Nonnull DocumentReference reference) {
        Objects.requireNonNull(reference);
        this.documentReferences.add(reference);
    }
    
    /**
     * One add per entry, so a null entry throws NullPointerException after the entries before it
     * were added.
     */
    public void addDocumentReferences(@Nonnull Collection<DocumentReference> references) {
        for (DocumentReference reference : references) {
            this.addDocumentReference(reference);
        }
    }
    
    @Nonnull
    @JsonIgnore
    public Collection<DocumentReference> getDocumentReferences() {
        return Collections.unmodifiableList(this.documentReferences);
    }
    
    public boolean removeDocumentReference(@Nonnull DocumentReference reference) {
        // List.remove drops the first entry equal to the argument and reports false when none
        // matches.
        return this.documentReferences.remove(reference);
    }
    
    public boolean removeDocumentReferences(@Nonnull Collection<DocumentReference> references) {
        return this.documentReferences.removeAll(references);
    }
    
    public void clearDocumentReferences() {
        this.documentReferences.clear();
    }
    
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Built fresh on each call, so changing the returned list does not affect this element;
        // for example, a description with two references yields three children, the description
        // first.
        List<AbstractElement> children = new ArrayList<>();
        
        if (this.description != null) {
            children.add(this.description);
        }
        
        children.addAll(this.documentReferences);
        return children;
    }
    
    @Nonnull
    @Override
    public String toString() {
        return "Documentation";
    }
    
    @Nonnull
    @Override
    public Documentation deepCopy() {
        Documentation copy = new Documentation();
        
        super.deepCopyCommon(copy);
        
        // A missing description stays null in the copy rather than becoming an empty Description.
        if (this.description != null) {
            copy.setDescription(this.description.deepCopy());
        }
        
        // Each reference is deep-copied, so its page references are not shared with the original.
        for (DocumentReference reference : this.documentReferences) {
            copy.addDocumentReference(reference.deepCopy());
        }
        
        return copy;
    }
}
