/*
 * Mutable holder for a dataset definition and its ordered variables, with setters that return this
 * for chaining. Items are appended by add or through the live getItems list, and getItem finds
 * them by name with a first-match search. Key variables come from the items' keySequence values,
 * not from the keys text. The name drives the SUPP prefix tests: isSuppqual, isSplit and
 * getSuppName all read it, and isSplit also consults every DefineMetadata value for an SDTM or
 * SEND standard.
 */
package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/** An ItemGroupDef: a dataset and its variables, in order. */
public class ItemGroup {
    /**
     * Shared by the prefix test and by getSuppName, so the two stay consistent.
     */
    private static final String SUPP_PREFIX = "SUPP";

    private String OID;
    private String name;
    private String description;
    private String structure;
    private String developerNotes;
    private String category;
    /**
     * Final and returned live by getSubcategories; callers fill it in place, since there is no
     * setter.
     */
    private final List<String> subcategories = new ArrayList<>();
    private String isRepeating;
    private String isReferenceData;
    private String hasNoDataString;
    private String nonStandard;
    private String commentOid;
    private String standardOid;
    private String purpose;
    private String filename;
    private String fileFormat;
    private String fileFormatOptions;
    /**
     * Free text, separate from getKeyVariables, which reads the items instead.
     */
    private String keys;
    /**
     * Insertion order is the variable order; duplicate names are allowed, and getItem then returns
     * the first.
     */
    private final List<Item> items = new ArrayList<>();

    public String getOID() {
        return OID;
    }

    public ItemGroup setOID(String OID) {
        this.OID = OID;
        return this;
    }

    public String getName() {
        return name;
    }

    public ItemGroup setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ItemGroup setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getStructure() {
        return structure;
    }

    public ItemGroup setStructure(String structure) {
        this.structure = structure;
        return this;
    }

    public String getDeveloperNotes() {
        return developerNotes;
    }

    public ItemGroup setDeveloperNotes(String developerNotes) {
        this.developerNotes = developerNotes;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public ItemGroup setCategory(String category) {
        this.category = category;
        return this;
    }

    public List<String> getSubcategories() {
        return subcategories;
    }

    public String getIsRepeating() {
        return isRepeating;
    }

    public ItemGroup setIsRepeating(String isRepeating) {
        this.isRepeating = isRepeating;
        return this;
    }

    public String getIsReferenceData() {
        return isReferenceData;
    }

    public ItemGroup setIsReferenceData(String isReferenceData) {
        this.isReferenceData = isReferenceData;
        return this;
    }

    public String getHasNoDataString() {
        return hasNoDataString;
    }

    public String getNonStandard() {
        return nonStandard;
    }

    public String getCommentOid() {
        return commentOid;
    }

    public ItemGroup setCommentOid(String commentOid) {
        this.commentOid = commentOid;
        return this;
    }

    public String getStandardOid() {
        return standardOid;
    }

    public ItemGroup setStandardOid(String standardOid) {
        this.standardOid = standardOid;
        return this;
    }

    public String getPurpose() {
        return purpose;
    }

    public ItemGroup setPurpose(String purpose) {
        this.purpose = purpose;
        return this;
    }

    public String getFilename() {
        return filename;
    }

    public ItemGroup setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public ItemGroup setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
        return this;
    }

    public String getFileFormatOptions() {
        return fileFormatOptions;
    }

    public ItemGroup setFileFormatOptions(String fileFormatOptions) {
        this.fileFormatOptions = fileFormatOptions;
        return this;
    }

    public ItemGroup setKeys(String keys) {
        this.keys = keys;
        return this;
    }

    public List<Item> getItems() {
        return items;
    }

    public ItemGroup add(Item item) {
        this.items.add(item);
        return this;
    }

    /** The item of this name, or null. */
    public Item getItem(String name) {
        // StringUtils.equals is null-safe, so a null name matches the first item whose name is
        // null.
        return this.items.stream().filter(i -> StringUtils.equals(name, i.getName())).findFirst().orElse(null);
    }

    /** The names of the key variables in key sequence order. */
    public List<String> getKeyVariables() {
        // Items with a null keySequence are dropped before sorting, and the sort is stable, so
        // equal sequences keep item order. For example, STUDYID 1, USUBJID 2 and AESEQ 3 give
        // [STUDYID, USUBJID, AESEQ] whatever their list positions.
        return this.items.stream()
            .filter(i -> i.getKeySequence() != null)
            .sorted(Comparator.comparing(Item::getKeySequence))
            .map(Item::getName)
            .collect(Collectors.toList());
    }

    public ItemGroup setHasNoData(String hasNoData) {
        this.hasNoDataString = hasNoData;
        return this;
    }

    public ItemGroup setNonStandard(boolean nonStandard) {
        // false stores null, so the attribute reads as absent rather than "No".
        return setNonStandard(nonStandard ? "Yes" : null);
    }

    public ItemGroup setNonStandard(String nonStandard) {
        this.nonStandard = nonStandard;
        return this;
    }

    /** SUPPQUAL datasets: SUPPQUAL itself and the SUPP-- datasets. */
    public boolean isSuppqual() {
        // Case-insensitive and null-safe: a null name is not SUPPQUAL, while "suppae" and
        // "SUPPQUAL" both are.
        return StringUtils.startsWithIgnoreCase(this.name, SUPP_PREFIX);
    }

    /**
     * A split dataset of an SDTM or SEND standard: a two-character domain and a suffix of up to two
     * characters, e.g. QSCG of QS. SUPP-- datasets are not split.
     */
    public boolean isSplit(String standardName) {
        // True if any DefineMetadata value recognizes the standard name as SDTM or SEND; this part
        // of the test does not depend on this dataset.
        boolean splitStandard = Arrays.stream(DefineMetadata.values())
            .anyMatch(m -> m.getStandards().isSdtm(standardName) || m.getStandards().isSend(standardName));
        // StringUtils.length gives 0 for a null name, so a nameless group is never split.
        int length = StringUtils.length(this.name);
        // Only lengths 3 and 4 count as split: "QSCG" is split and "QS" is not. "SUPP" is not
        // split because it starts with SUPP, and a five-character name never is.
        return splitStandard && length > 2 && length <= 4 && !isSuppqual();
    }

    /** The name of this dataset's supplemental qualifiers dataset, e.g. SUPPAE for AE. */
    public String getSuppName() {
        // Plain concatenation with no length limit or case change; a null name yields "SUPPnull".
        return SUPP_PREFIX + this.name;
    }
}
