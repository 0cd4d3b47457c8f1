/*
 * Holds one dataset row as strings set field by field, including flag columns such as repeating
 * and hasNoData, which stay as the cell text. Rows sort by name through the shared comparator. Two
 * read helpers derive values: one falls back from description to label, the other looks up extra
 * columns by name in a map the object owns.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/** One row of the datasets sheet. */
public class ParsedDataset extends ParsedObject {

	/** Compares by name alone, case-insensitive, nulls last. */
	public static final Comparator<ParsedDataset> NAME_COMPARATOR =
		Comparator.comparing(ParsedDataset::getName, Comparator.nullsLast(String::compareToIgnoreCase));

	private String name;
	private String variant;
	private String label;
	private String description;
	private String category;
	private String subCategory;
	private String structure;
	private String keys;
	/**
	 * Kept as text, not a boolean; whatever the cell held comes back unchanged from the getter.
	 */
	private String repeating;
	private String referenceData;
	private String hasNoData;
	private String standard;
	/**
	 * File name and format are separate strings; nothing here ties the name's extension to the
	 * format.
	 */
	private String fileName;
	private String fileFormat;
	private String fileFormatOptions;
	private String prototype;
	private String comment;
	private String developerNotes;
	// Custom column values, keyed by column name
	private final Map<String, String> customColumns = new HashMap<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public String getStructure() {
		return structure;
	}

	public void setStructure(String structure) {
		this.structure = structure;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getRepeating() {
		return repeating;
	}

	public void setRepeating(String repeating) {
		this.repeating = repeating;
	}

	public String getReferenceData() {
		return referenceData;
	}

	public void setReferenceData(String referenceData) {
		this.referenceData = referenceData;
	}

	public String getHasNoData() {
		return hasNoData;
	}

	public void setHasNoData(String hasNoData) {
		this.hasNoData = hasNoData;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getFileFormatOptions() {
		return fileFormatOptions;
	}

	public void setFileFormatOptions(String fileFormatOptions) {
		this.fileFormatOptions = fileFormatOptions;
	}

	public String getPrototype() {
		return prototype;
	}

	public void setPrototype(String prototype) {
		this.prototype = prototype;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDeveloperNotes() {
		return developerNotes;
	}

	public void setDeveloperNotes(String developerNotes) {
		this.developerNotes = developerNotes;
	}

	/** The description, or the label when the description is blank. */
	public String getDescriptionOrLabel() {
		// defaultIfBlank counts null, empty and whitespace-only as blank: description "  " with
		// label "Demographics" returns "Demographics". When both are blank the label comes back as
		// it is, so the result can still be null or blank.
		return StringUtils.defaultIfBlank(description, label);
	}

	public String getCustomColumnValue(String columnName) {
		// Plain HashMap lookup with case-sensitive String keys: a column stored as "Owner" is not
		// found as "owner", and any name with no entry gives null.
		return customColumns.get(columnName);
	}
}
