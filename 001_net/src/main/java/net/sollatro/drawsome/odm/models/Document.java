/*
 * Models a def:leaf element: a document identified by its ID attribute, pointing at its content
 * through the xlink:href attribute, with an optional title as its only child. asReference turns it
 * into a DocumentReference that points back at the same ID, and deepCopy copies the base
 * attributes and then the title.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Document extends AbstractElement {
    
    public static final String ELEMENT_LOCAL_NAME = "leaf";
    /**
     * Prefixed name returned by getElementName; ELEMENT_LOCAL_NAME is the same name without the
     * def: prefix.
     */
    public static final String ELEMENT = "def:leaf";
    
    public static final String ID_ATTRIBUTE = "ID";
    
    /**
     * getHref and setHref key the value by the prefixed XLINK_HREF_ATTRIBUTE; this constant holds
     * only the local part.
     */
    public static final String HREF_ATTRIBUTE_LOCAL_NAME = "href";
    public static final String XLINK_HREF_ATTRIBUTE = "xlink:href";
    
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @Nullable
    private DocumentTitle title;
    
    public Document() {
        super();
    }
    
    @Nonnull
    @Override
    public String getElementName() {
        return Document.ELEMENT;
    }
    
    @Nullable
    @JsonIgnore
    public DocumentReference asReference() {
        // Returns null when no ID is set; otherwise, for example, ID "L1" yields a reference whose
        // leafID is "L1" and which has no page references.
        String id = this.getId();
        
        return id == null ? null : DocumentReference.fromId(id);
    }
    
    @Nullable
    @JsonIgnore
    public String getId() {
        return this.getString(Document.ID_ATTRIBUTE);
    }
    
    @JsonIgnore
    public void setId(@Nullable String value) {
        this.setString(Document.ID_ATTRIBUTE, value);
    }
    
    @Nullable
    @JsonIgnore
    public String getHref() {
        return this.getString(Document.XLINK_HREF_ATTRIBUTE);
    }
    
    @JsonIgnore
    public void setHref(@Nullable String value) {
        this.setString(Document.XLINK_HREF_ATTRIBUTE, value);
    }
    
    @Nullable
    @JsonIgnore
    public DocumentTitle getTitle() {
        return this.title;
    }
    
    public void setTitle(@Nullable DocumentTitle title) {
        this.title = title;
    }
    
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // A new list is built on each call, holding the title only when one is set, so a document
        // without a title has no recognized children.
        List<AbstractElement> children = new ArrayList<>();
        
        if (this.title != null) {
            children.add(this.title);
        }
        
        return children;
    }
    
    @Nonnull
    @Override
    public String toString() {
        // A missing title prints as null: title "Guide" with ID "L1" gives "Document: Guide (L1)",
        // and no title gives "Document: null (L1)".
        String content = Optional.ofNullable(this.title)
                .map(AbstractContentElement::getElementContent)
                .orElse(null);
        
        return ("Document: " + content + " (" + this.getId() + ")");
    }
    
    @Nonnull
    @Override
    public Document deepCopy() {
        Document copy = new Document();
        
        super.deepCopyCommon(copy);
        
        // A document without a title yields a copy whose title is also null, not an empty title.
        if (this.title != null) {
            copy.setTitle(this.title.deepCopy());
        }
        
        return copy;
    }
}
