/*
 * Holds one method definition as plain mutable fields, with each setter returning the same
 * instance so a reader can chain calls while building it. Nothing is checked or defaulted: every
 * field stays null until set. Study stores the finished object under an OID passed separately to
 * setMethod, so that map key and getOid() can differ.
 */
package net.sollatro.define.models;

/** A MethodDef. */
public class Method {
    private String oid;
    private String name;
    private String type;
    private String description;
    /**
     * The document is kept as an OID string, not a resolved object; it can be looked up through
     * Study.getDocument, which returns null for a null OID.
     */
    private String documentOid;
    /**
     * Kept as one unparsed string; no page list or range is split out here.
     */
    private String pages;
    /**
     * Context and code are independent fields; either can be set without the other.
     */
    private String expressionContext;
    private String expressionCode;

    public String getOid() {
        return oid;
    }

    public Method setOid(String oid) {
        this.oid = oid;
        return this;
    }

    public String getName() {
        return name;
    }

    public Method setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public Method setType(String type) {
        this.type = type;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Method setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDocumentOid() {
        return documentOid;
    }

    public Method setDocumentOid(String documentOid) {
        this.documentOid = documentOid;
        return this;
    }

    public String getPages() {
        return pages;
    }

    public Method setPages(String pages) {
        this.pages = pages;
        return this;
    }

    public String getExpressionContext() {
        return expressionContext;
    }

    public Method setExpressionContext(String expressionContext) {
        this.expressionContext = expressionContext;
        return this;
    }

    public String getExpressionCode() {
        return expressionCode;
    }

    public Method setExpressionCode(String expressionCode) {
        this.expressionCode = expressionCode;
        return this;
    }
}
