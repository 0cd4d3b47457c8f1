/*
 * Acts as the in-memory root of one parsed define.xml: scalar study attributes plus one
 * LinkedHashMap per kind of definition, so every collection iterates in the order entries were
 * first put. Builders fill the maps through the setX methods, and lookups by OID go through the
 * null-tolerant helper get. Item groups can also be found by dataset name, and value lists by
 * dataset and variable name. Putting an existing key replaces the entry but keeps its original
 * position. Most collection getters return live map views; getCodeLists and getResultDisplays
 * return copies.
 */
package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sollatro.define.models.arm.ResultDisplay;

/**
 * A define.xml study (or a terminology file read as one): its MetaDataVersion content keyed by OID,
 * in the order it was set.
 */
public class Study {
    private String oid;
    private String name;
    private String description;
    private String protocol;
    private String publisher;
    private String language;
    private String commentOid;
    private String defineVersion;
    private String standardName;
    private String standardVersion;
    private String baseStandardName;
    private String baseStandardVersion;
    private String sdtmCtVersion;
    private String adamCtVersion;
    private String sendCtVersion;
    private boolean terminologyFile;
    /**
     * Set through setMetadata and read through getDefineMetadata.
     */
    private DefineMetadata defineMetadata;
    /**
     * Keyed by ItemGroup.getOID(); names are not indexed, so lookups by name scan the values.
     */
    private final Map<String, ItemGroup> itemGroups = new LinkedHashMap<>();
    private final Map<String, CodeList> codeLists = new LinkedHashMap<>();
    /**
     * Keyed by the OID passed to setValueList; only the three-argument setter also fills
     * valueListsByVariable.
     */
    private final Map<String, ValueList> valueLists = new LinkedHashMap<>();
    /** Value lists by "dataset.variable" of the variable they describe. */
    private final Map<String, ValueList> valueListsByVariable = new LinkedHashMap<>();
    private final Map<String, WhereClause> whereClauses = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, Method> methods = new LinkedHashMap<>();
    private final Map<String, Document> documents = new LinkedHashMap<>();
    private final Map<String, Dictionary> dictionaries = new LinkedHashMap<>();
    private final Map<String, Standard> standards = new LinkedHashMap<>();
    private final Map<String, ResultDisplay> resultDisplays = new LinkedHashMap<>();

    public String getOid() {
        return oid;
    }

    public Study setOid(String oid) {
        this.oid = oid;
        return this;
    }

    public String getName() {
        return name;
    }

    public Study setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Study setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getProtocol() {
        return protocol;
    }

    public Study setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public String getPublisher() {
        return publisher;
    }

    public Study setPublisher(String publisher) {
        this.publisher = publisher;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public Study setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getCommentOid() {
        return commentOid;
    }

    public Study setCommentOid(String commentOid) {
        this.commentOid = commentOid;
        return this;
    }

    public Study setDefineVersion(String defineVersion) {
        this.defineVersion = defineVersion;
        return this;
    }

    public String getStandardName() {
        return standardName;
    }

    public Study setStandardName(String standardName) {
        this.standardName = standardName;
        return this;
    }

    public String getStandardVersion() {
        return standardVersion;
    }

    public Study setStandardVersion(String standardVersion) {
        this.standardVersion = standardVersion;
        return this;
    }

    public String getBaseStandardName() {
        return baseStandardName;
    }

    public String getBaseStandardVersion() {
        return baseStandardVersion;
    }

    public Study setSdtmCtVersion(String sdtmCtVersion) {
        this.sdtmCtVersion = sdtmCtVersion;
        return this;
    }

    public Study setAdamCtVersion(String adamCtVersion) {
        this.adamCtVersion = adamCtVersion;
        return this;
    }

    public Study setSendCtVersion(String sendCtVersion) {
        this.sendCtVersion = sendCtVersion;
        return this;
    }

    public Study setTerminologyFile(boolean terminologyFile) {
        this.terminologyFile = terminologyFile;
        return this;
    }

    public DefineMetadata getDefineMetadata() {
        return defineMetadata;
    }

    public Study setMetadata(DefineMetadata defineMetadata) {
        this.defineMetadata = defineMetadata;
        return this;
    }

    /**
     * A null key always yields null, even if something was stored under a null key;
     * LinkedHashMap.get(null) would otherwise return that entry.
     */
    private static <T> T get(Map<String, T> map, String key) {
        return key == null ? null : map.get(key);
    }

    // Item groups: the OID is the key; getItemGroup looks a dataset up by its name.
    public Study setItemGroup(ItemGroup itemGroup) {
        // A second group with the same OID replaces the first but keeps the earlier position.
        this.itemGroups.put(itemGroup.getOID(), itemGroup);
        return this;
    }

    public ItemGroup getItemGroupByOID(String oid) {
        return get(this.itemGroups, oid);
    }

    public ItemGroup getItemGroup(String name) {
        if (name == null) {
            return null;
        }
        // Linear scan in insertion order: if two groups share a name, the one put first wins, and
        // a group whose name is null never matches.
        return this.itemGroups.values().stream().filter(ig -> name.equals(ig.getName())).findFirst().orElse(null);
    }

    public Collection<ItemGroup> getItemGroups() {
        return this.itemGroups.values();
    }

    /** The variable of this name in the dataset of this name, or null. */
    public Item getItem(String itemGroupName, String itemName) {
        // When the dataset name is unknown, this returns null without calling ItemGroup.getItem.
        ItemGroup itemGroup = getItemGroup(itemGroupName);
        return itemGroup == null ? null : itemGroup.getItem(itemName);
    }

    /** The variable or value-level item with this OID, or null. */
    public Item getItemByOID(String oid) {
        if (oid == null) {
            return null;
        }
        // Dataset variables are searched before value-level items, so if an OID appears in both,
        // the variable is returned. Each call scans every group and value list in full.
        for (ItemGroup itemGroup : this.itemGroups.values()) {
            for (Item item : itemGroup.getItems()) {
                if (oid.equals(item.getOID())) {
                    return item;
                }
            }
        }
        for (ValueList valueList : this.valueLists.values()) {
            for (Item item : valueList.getItems()) {
                if (oid.equals(item.getOID())) {
                    return item;
                }
            }
        }
        return null;
    }

    public Study setCodeList(CodeList codeList) {
        // Delegates with the list's own OID as the key; the two-argument form lets a caller store
        // it under a different key.
        return setCodeList(codeList.getOid(), codeList);
    }

    public Study setCodeList(String oid, CodeList codeList) {
        this.codeLists.put(oid, codeList);
        return this;
    }

    public CodeList getCodeList(String oid) {
        return get(this.codeLists, oid);
    }

    /**
     * Returns the removed list, or null when the OID was absent.
     */
    public CodeList removeCodelist(String oid) {
        return this.codeLists.remove(oid);
    }

    public Collection<CodeList> getCodeLists() {
        // A copy, so callers may call removeCodelist while iterating over the result.
        return new ArrayList<>(this.codeLists.values());
    }

    public Study setValueList(String oid, ValueList valueList) {
        this.valueLists.put(oid, valueList);
        return this;
    }

    public Study setValueList(String itemGroupName, String itemName, ValueList valueList) {
        // The key is plain concatenation, so dataset "AE" and variable "AETERM" give "AE.AETERM";
        // a null name becomes the text "null" in the key.
        this.valueListsByVariable.put(itemGroupName + "." + itemName, valueList);
        // Also registers the list under its own OID, so getValueList(oid), getValueLists and
        // getItemByOID see it.
        return setValueList(valueList.getOid(), valueList);
    }

    public ValueList getValueList(String oid) {
        return get(this.valueLists, oid);
    }

    public ValueList getValueList(String itemGroupName, String itemName) {
        // Not routed through get: null names are concatenated exactly as in setValueList, so they
        // still match.
        return this.valueListsByVariable.get(itemGroupName + "." + itemName);
    }

    public Collection<ValueList> getValueLists() {
        // A live view: later puts show through, and it must not be iterated while the map is being
        // changed.
        return this.valueLists.values();
    }

    public Study setWhereClause(String oid, WhereClause whereClause) {
        this.whereClauses.put(oid, whereClause);
        return this;
    }

    public WhereClause getWhereClause(String oid) {
        return get(this.whereClauses, oid);
    }

    public Collection<WhereClause> getWhereClauses() {
        return this.whereClauses.values();
    }

    public Study setComment(String oid, Comment comment) {
        this.comments.put(oid, comment);
        return this;
    }

    public Comment getComment(String oid) {
        return get(this.comments, oid);
    }

    public Collection<Comment> getComments() {
        return this.comments.values();
    }

    public Study setMethod(String oid, Method method) {
        this.methods.put(oid, method);
        return this;
    }

    public Collection<Method> getMethods() {
        return this.methods.values();
    }

    public Study setDocument(String oid, Document document) {
        this.documents.put(oid, document);
        return this;
    }

    public Document getDocument(String oid) {
        return get(this.documents, oid);
    }

    public Collection<Document> getDocuments() {
        return this.documents.values();
    }

    public Study setDictionary(String oid, Dictionary dictionary) {
        this.dictionaries.put(oid, dictionary);
        return this;
    }

    public Dictionary getDictionary(String oid) {
        return get(this.dictionaries, oid);
    }

    public Collection<Dictionary> getDictionaries() {
        return this.dictionaries.values();
    }

    public Study setStandard(String oid, Standard standard) {
        this.standards.put(oid, standard);
        return this;
    }

    public Standard getStandard(String oid) {
        return get(this.standards, oid);
    }

    public Collection<Standard> getStandards() {
        return this.standards.values();
    }

    public Study setResultDisplay(String oid, ResultDisplay resultDisplay) {
        this.resultDisplays.put(oid, resultDisplay);
        return this;
    }

    public List<ResultDisplay> getResultDisplays() {
        // Copied into a List, unlike the live views most other getters return.
        return new ArrayList<>(this.resultDisplays.values());
    }
}
