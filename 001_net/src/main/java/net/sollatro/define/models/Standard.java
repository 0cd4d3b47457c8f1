/*
 * Carries the attributes of one standard as nullable strings with chained setters; nothing is
 * validated or defaulted. Study keeps instances in insertion order under an OID the caller
 * supplies, so the map key need not match getOid().
 */
package net.sollatro.define.models;

/** A def:Standard (Define-XML 2.1). */
public class Standard {
    private String oid;
    private String name;
    private String type;
    private String version;
    private String status;
    private String publishingSet;
    /**
     * The comment is held by OID only and is resolved through Study.getComment when needed.
     */
    private String commentOid;

    public String getOid() {
        return oid;
    }

    public Standard setOid(String oid) {
        this.oid = oid;
        return this;
    }

    public String getName() {
        return name;
    }

    public Standard setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public Standard setType(String type) {
        this.type = type;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public Standard setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public Standard setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getPublishingSet() {
        return publishingSet;
    }

    public Standard setPublishingSet(String publishingSet) {
        this.publishingSet = publishingSet;
        return this;
    }

    public String getCommentOid() {
        return commentOid;
    }

    public Standard setCommentOid(String commentOid) {
        this.commentOid = commentOid;
        return this;
    }
}
