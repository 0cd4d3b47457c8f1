/*
 * Mutable holder for a variable's definition and reference attributes, with setters that return
 * this so an item is built in one chain. Most attributes are kept as text exactly as given,
 * including order, length and significant digits; only keySequence is numeric. References to
 * codelists, dictionaries, value lists, where clauses, methods and comments are held as id
 * strings, not as objects. ItemGroup reads name and keySequence to look items up and to order the
 * key variables.
 */
package net.sollatro.define.models;

/** An ItemDef with the attributes of its ItemRef: a variable or a value-level item. */
public class Item {
    private String OID;
    private String name;
    private String nameOverride;
    /**
     * Text, so if orders are compared as strings "10" sorts before "9"; parse them before any
     * numeric ordering.
     */
    private String order;
    private String label;
    private String dataType;
    /**
     * Kept as text; no numeric range is checked here.
     */
    private String length;
    /**
     * Text like length, so nothing checks that it is a count.
     */
    private String significantDigits;
    private String format;
    /**
     * This and the id fields below hold the id of a related definition, not the object, so a
     * renamed id must be changed here as well.
     */
    private String codeListOid;
    private String dictionaryOid;
    private String valueListOid;
    private String whereClauseOid;
    private String origin;
    private String source;
    /**
     * Page reference text as given, with no parsing of ranges.
     */
    private String pages;
    private String methodOid;
    /**
     * Free text kept apart from origin; nothing here ties the two together.
     */
    private String predecessor;
    private String role;
    /**
     * Text, not a boolean; any value is accepted.
     */
    private String mandatory;
    private String blinded;
    private String commentOid;
    private String core;
    /**
     * Stored as given; nothing checks it against the codelist named by codeListOid.
     */
    private String assignedValue;
    private String developerNotes;
    /**
     * Boxed so that null can mean the item is not a key variable. ItemGroup.getKeyVariables skips
     * nulls and sorts by this value, and two equal sequences keep their list order.
     */
    private Integer keySequence;
    /**
     * Text as given; nothing converts it to a boolean here.
     */
    private String hasNoDataString;
    /**
     * Text only, unlike CodeList and ItemGroup, whose setters also accept a boolean.
     */
    private String nonStandard;

    public String getOID() {
        return OID;
    }

    public Item setOID(String OID) {
        this.OID = OID;
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * ItemGroup.getItem finds items by this name with a null-safe exact match, so case matters.
     */
    public Item setName(String name) {
        this.name = name;
        return this;
    }

    public Item setNameOverride(String nameOverride) {
        this.nameOverride = nameOverride;
        return this;
    }

    public String getOrder() {
        return order;
    }

    public Item setOrder(String order) {
        this.order = order;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public Item setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getDataType() {
        return dataType;
    }

    public Item setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }

    public String getLength() {
        return length;
    }

    public Item setLength(String length) {
        this.length = length;
        return this;
    }

    public String getSignificantDigits() {
        return significantDigits;
    }

    public Item setSignificantDigits(String significantDigits) {
        this.significantDigits = significantDigits;
        return this;
    }

    public String getFormat() {
        return format;
    }

    public Item setFormat(String format) {
        this.format = format;
        return this;
    }

    public String getCodeListOid() {
        return codeListOid;
    }

    public Item setCodeListOid(String codeListOid) {
        this.codeListOid = codeListOid;
        return this;
    }

    public String getDictionaryOid() {
        return dictionaryOid;
    }

    public Item setDictionaryOid(String dictionaryOid) {
        this.dictionaryOid = dictionaryOid;
        return this;
    }

    public String getValueListOid() {
        return valueListOid;
    }

    public Item setValueListOid(String valueListOid) {
        this.valueListOid = valueListOid;
        return this;
    }

    public String getWhereClauseOid() {
        return whereClauseOid;
    }

    public Item setWhereClauseOid(String whereClauseOid) {
        this.whereClauseOid = whereClauseOid;
        return this;
    }

    public String getOrigin() {
        return origin;
    }

    public Item setOrigin(String origin) {
        this.origin = origin;
        return this;
    }

    public String getSource() {
        return source;
    }

    public Item setSource(String source) {
        this.source = source;
        return this;
    }

    public String getPages() {
        return pages;
    }

    public Item setPages(String pages) {
        this.pages = pages;
        return this;
    }

    public String getMethodOid() {
        return methodOid;
    }

    public Item setMethodOid(String methodOid) {
        this.methodOid = methodOid;
        return this;
    }

    public String getPredecessor() {
        return predecessor;
    }

    public Item setPredecessor(String predecessor) {
        this.predecessor = predecessor;
        return this;
    }

    public String getRole() {
        return role;
    }

    public Item setRole(String role) {
        this.role = role;
        return this;
    }

    public String getMandatory() {
        return mandatory;
    }

    public Item setMandatory(String mandatory) {
        this.mandatory = mandatory;
        return this;
    }

    public Item setBlinded(String blinded) {
        this.blinded = blinded;
        return this;
    }

    public String getCommentOid() {
        return commentOid;
    }

    public Item setCommentOid(String commentOid) {
        this.commentOid = commentOid;
        return this;
    }

    public Item setCore(String core) {
        this.core = core;
        return this;
    }

    public String getAssignedValue() {
        return assignedValue;
    }

    public Item setAssignedValue(String assignedValue) {
        this.assignedValue = assignedValue;
        return this;
    }

    public String getDeveloperNotes() {
        return developerNotes;
    }

    public Item setDeveloperNotes(String developerNotes) {
        this.developerNotes = developerNotes;
        return this;
    }

    public Integer getKeySequence() {
        return keySequence;
    }

    public String getHasNoDataString() {
        return hasNoDataString;
    }

    public String getNonStandard() {
        return nonStandard;
    }

    /**
     * Passing null removes the item from the group's key variables.
     */
    public Item setKeySequence(Integer keySequence) {
        this.keySequence = keySequence;
        return this;
    }

    public Item setHasNoData(String hasNoData) {
        this.hasNoDataString = hasNoData;
        return this;
    }

    public Item setNonStandard(String nonStandard) {
        this.nonStandard = nonStandard;
        return this;
    }
}
