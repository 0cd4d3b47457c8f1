/*
 * Mutable holder that pairs a document id with the pages cited. A Document object can also be
 * attached through setDocument, and the setters return this for chaining.
 */
package net.sollatro.define.models;

/** A def:DocumentRef: a document by id with the pages referred to. */
public class DocumentReference {
    private String documentId;
    /**
     * Set separately from documentId, so the two are not kept in step here.
     */
    private Document document;
    private String pages;

    public String getDocumentId() {
        return documentId;
    }

    public DocumentReference setDocumentId(String documentId) {
        this.documentId = documentId;
        return this;
    }

    public DocumentReference setDocument(Document document) {
        this.document = document;
        return this;
    }

    public String getPages() {
        return pages;
    }

    public DocumentReference setPages(String pages) {
        this.pages = pages;
        return this;
    }
}
