/*
 * Mutable holder for a referenced document's id, title, link and type, with setters that return
 * this for chaining so a document is built in one expression.
 */
package net.sollatro.define.models;

/** A leaf of the define.xml (def:leaf): a document referenced by comments, methods and origins. */
public class Document {
    private String oid;
    private String title;
    /**
     * Stored as given; nothing here checks that it is a well-formed link.
     */
    private String href;
    private String type;

    public String getOid() {
        return oid;
    }

    public Document setOid(String oid) {
        this.oid = oid;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Document setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getHref() {
        return href;
    }

    public Document setHref(String href) {
        this.href = href;
        return this;
    }

    public Document setType(String type) {
        this.type = type;
        return this;
    }
}
