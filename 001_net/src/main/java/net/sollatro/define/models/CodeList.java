/*
 * Holds a codelist's attributes with fluent setters that return this for chaining, and keeps its
 * terms in an insertion-ordered list. Terms are added through put or through the live list from
 * getCodelistItems, and getItem finds them by coded value with a linear scan. Extensible and
 * nonStandard accept both text and boolean forms, and each form maps to the one stored
 * representation.
 */
package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.List;

/** A CodeList of a define.xml or a terminology: its terms in the order they were put. */
public class CodeList {
    private String oid;
    private String name;
    private String dataType;
    private String code;
    private String commentOid;
    private String standardOid;
    /**
     * Held as text: "Yes" when set from true, null when set from false.
     */
    private String nonStandard;
    private boolean extensible;
    /**
     * Final and returned directly by getCodelistItems, so callers can add or remove terms in
     * place; duplicate coded values are kept.
     */
    private final List<CodeListItem> codelistItems = new ArrayList<>();

    public String getOid() {
        return oid;
    }

    public CodeList setOid(String oid) {
        this.oid = oid;
        return this;
    }

    public String getName() {
        return name;
    }

    public CodeList setName(String name) {
        this.name = name;
        return this;
    }

    public String getDataType() {
        return dataType;
    }

    public CodeList setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }

    public String getCode() {
        return code;
    }

    public CodeList setCode(String code) {
        this.code = code;
        return this;
    }

    public String getCommentOid() {
        return commentOid;
    }

    public CodeList setCommentOid(String commentOid) {
        this.commentOid = commentOid;
        return this;
    }

    public String getStandardOid() {
        return standardOid;
    }

    public CodeList setStandardOid(String standardOid) {
        this.standardOid = standardOid;
        return this;
    }

    public String getNonStandard() {
        return nonStandard;
    }

    public boolean isExtensible() {
        return extensible;
    }

    public List<CodeListItem> getCodelistItems() {
        return codelistItems;
    }

    public CodeList setIsExtensible(boolean extensible) {
        this.extensible = extensible;
        return this;
    }

    /** "Yes" (any case) makes the codelist extensible. */
    public CodeList setIsExtensible(String extensible) {
        return setIsExtensible("Yes".equalsIgnoreCase(extensible));
    }

    public CodeList setNonStandard(boolean nonStandard) {
        // false stores null rather than "No", so the attribute reads as absent.
        return setNonStandard(nonStandard ? "Yes" : null);
    }

    public CodeList setNonStandard(String nonStandard) {
        this.nonStandard = nonStandard;
        return this;
    }

    /**
     * Appends without checking for an existing coded value; getItem then returns the first of any
     * duplicates.
     */
    public CodeList put(CodeListItem item) {
        this.codelistItems.add(item);
        return this;
    }

    /** The term with this coded value, or null. */
    public CodeListItem getItem(String codedValue) {
        for (CodeListItem item : this.codelistItems) {
            // A null coded value never matches, not even an item whose coded value is null.
            if (codedValue != null && codedValue.equals(item.getCodedValue())) {
                return item;
            }
        }
        return null;
    }
}
