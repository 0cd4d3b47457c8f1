/*
 * Mutable holder for a comment definition: its id, its text, and an optional document id with
 * pages. Each is set through a setter that returns this for chaining.
 */
package net.sollatro.define.models;

/** A def:CommentDef. */
public class Comment {
    private String oid;
    private String description;
    /**
     * Refers to a document by id only; nothing here checks that the document exists.
     */
    private String documentOid;
    private String pages;

    public String getOid() {
        return oid;
    }

    public Comment setOid(String oid) {
        this.oid = oid;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Comment setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDocumentOid() {
        return documentOid;
    }

    public Comment setDocumentOid(String documentOid) {
        this.documentOid = documentOid;
        return this;
    }

    public String getPages() {
        return pages;
    }

    public Comment setPages(String pages) {
        this.pages = pages;
        return this;
    }
}
