/*
 * Mutable holder for a codelist that points to an external dictionary instead of listing terms:
 * its id, name, data type, dictionary name and version. Each is set through a setter that returns
 * this for chaining.
 */
package net.sollatro.define.models;

/** A CodeList that refers to an external dictionary (ExternalCodeList). */
public class Dictionary {
    private String oid;
    private String name;
    private String dataType;
    /**
     * Holds the dictionary's name, which is separate from the codelist's own name.
     */
    private String dictionary;
    /**
     * Kept as free text, so no format is checked or compared.
     */
    private String version;

    public String getOid() {
        return oid;
    }

    public Dictionary setOid(String oid) {
        this.oid = oid;
        return this;
    }

    public String getName() {
        return name;
    }

    public Dictionary setName(String name) {
        this.name = name;
        return this;
    }

    public String getDataType() {
        return dataType;
    }

    public Dictionary setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }

    public String getDictionary() {
        return dictionary;
    }

    public Dictionary setDictionary(String dictionary) {
        this.dictionary = dictionary;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public Dictionary setVersion(String version) {
        this.version = version;
        return this;
    }
}
