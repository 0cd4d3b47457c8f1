/*
 * Plain data holder for one codelist term, with fluent setters that return this so a term can be
 * built in one chain. Values are kept as given, with no checks, and order is text rather than a
 * number.
 */
package net.sollatro.define.models;

import java.util.List;

/** A CodeListItem or EnumeratedItem of a codelist. */
public class CodeListItem {
    private String codedValue;
    private String decodedValue;
    private String language;
    private String code;
    /**
     * Kept as a string, so any sort on it compares text unless the caller parses it first.
     */
    private String order;
    private String extendedValue;
    private String preferredTerm;
    /**
     * Null until set; the setter stores the caller's list reference, so later changes to that list
     * show here.
     */
    private List<String> synonyms;
    private String definition;

    /**
     * CodeList.getItem matches terms against this value with equals, so case and whitespace count.
     */
    public String getCodedValue() {
        return codedValue;
    }

    public CodeListItem setCodedValue(String codedValue) {
        this.codedValue = codedValue;
        return this;
    }

    public String getDecodedValue() {
        return decodedValue;
    }

    public CodeListItem setDecodedValue(String decodedValue) {
        this.decodedValue = decodedValue;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public CodeListItem setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getCode() {
        return code;
    }

    public CodeListItem setCode(String code) {
        this.code = code;
        return this;
    }

    public String getOrder() {
        return order;
    }

    public CodeListItem setOrder(String order) {
        this.order = order;
        return this;
    }

    public String getExtendedValue() {
        return extendedValue;
    }

    public CodeListItem setExtendedValue(String extendedValue) {
        this.extendedValue = extendedValue;
        return this;
    }

    public String getPreferredTerm() {
        return preferredTerm;
    }

    public CodeListItem setPreferredTerm(String preferredTerm) {
        this.preferredTerm = preferredTerm;
        return this;
    }

    public List<String> getSynonyms() {
        return synonyms;
    }

    public CodeListItem setSynonyms(List<String> synonyms) {
        this.synonyms = synonyms;
        return this;
    }

    public String getDefinition() {
        return definition;
    }

    public CodeListItem setDefinition(String definition) {
        this.definition = definition;
        return this;
    }
}
