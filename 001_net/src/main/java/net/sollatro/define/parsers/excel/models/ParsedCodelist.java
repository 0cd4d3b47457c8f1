/*
 * Holds one codelist-sheet row. It mixes codelist-level fields such as id, name and extensible
 * with item-level fields such as order, term and decoded value. Two maps carry extra column
 * values, one for each level. ID_COMPARATOR orders rows by id, and the non-ASCII helpers give
 * ParsedCodelistIdentifier the term that forms the right half of its key.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

public class ParsedCodelist extends ParsedObject {

	/**
	 * Compares ids ignoring case with null ids last, and breaks no ties. "AGE", "ny" and null sort
	 * in that order, and rows that share an id keep their relative order under a stable sort such
	 * as List.sort.
	 */
	public static final Comparator<ParsedCodelist> ID_COMPARATOR =
		Comparator.comparing(
				ParsedCodelist::getId, Comparator.nullsLast(String::compareToIgnoreCase)
		);

	/**
	 * Matches any single char above code 127; a character outside the basic plane is two surrogate
	 * chars, and each one matches.
	 */
	private static final Pattern NON_ASCII = Pattern.compile("[^\\x00-\\x7f]");

	private String id;
	private String name;
	private String codelistDescription;
	private String extensible;
	private String nciCodelistCode;
	private String nciPreferredTerm;
	private String type;
	private String dataType;
	private String terminology;
	private String recommendedCodelist;
	private String order;
	private String term;
	private String termDescription;
	private String nciTermCode;
	private String decodedValue;
	private String synonyms;
	private String comment;

	// Custom column values, keyed by column name
	private Map<String, String> customCodeListColumnsMap = new HashMap<>();
	/**
	 * Item-level extras. Both maps are HashMaps, so their name sets come back in no set order, and
	 * a key matches only with exact case.
	 */
	private Map<String, String> customCodeListItemColumnsMap = new HashMap<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNciCodelistCode() {
		return nciCodelistCode;
	}

	public void setNciCodelistCode(String nciCodelistCode) {
		this.nciCodelistCode = nciCodelistCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getTerminology() {
		return terminology;
	}

	public void setTerminology(String terminology) {
		this.terminology = terminology;
	}

	public String getRecommendedCodelist() {
		return recommendedCodelist;
	}

	public void setRecommendedCodelist(String recommendedCodelist) {
		this.recommendedCodelist = recommendedCodelist;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getNciTermCode() {
		return nciTermCode;
	}

	public void setNciTermCode(String nciTermCode) {
		this.nciTermCode = nciTermCode;
	}

	public String getNciPreferredTerm() {
		return nciPreferredTerm;
	}

	public void setNciPreferredTerm(String nciPreferredTerm) {
		this.nciPreferredTerm = nciPreferredTerm;
	}

	public String getDecodedValue() {
		return decodedValue;
	}

	public void setDecodedValue(String decodedValue) {
		this.decodedValue = decodedValue;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCodelistDescription() {
		return codelistDescription;
	}

	public void setCodelistDescription(String codelistDescription) {
		this.codelistDescription = codelistDescription;
	}

	public String getExtensible() {
		return extensible;
	}

	public void setExtensible(String extensible) {
		this.extensible = extensible;
	}

	public String getTermDescription() {
		return termDescription;
	}

	public void setTermDescription(String termDescription) {
		this.termDescription = termDescription;
	}

	public String getSynonyms() {
		return synonyms;
	}

	public void setSynonyms(String synonyms) {
		this.synonyms = synonyms;
	}

	/**
	 * Requires term to be set, since the matcher reads it; returns true as soon as one char above
	 * 127 appears.
	 */
	public boolean isNonAscii() {
		return NON_ASCII.matcher(term).find();
	}

	/**
	 * Deletes such chars rather than replacing them, so "Café" becomes "Caf", and two terms that
	 * differ only there give the same ASCII term.
	 */
	public String getAsciiTerm() {
		return NON_ASCII.matcher(term).replaceAll("");
	}

	// Manage Codelist Custom Columns - Codelist
	public String getCustomCodeListColumnValue(String columnName) {
		return customCodeListColumnsMap.get(columnName);
	}

	/**
	 * Read-only view over the live map: later additions show through it, but callers cannot add or
	 * remove names.
	 */
	public Set<String> getCustomCodeListColumnNames() {
		return Collections.unmodifiableSet(customCodeListColumnsMap.keySet());
	}

	/**
	 * Replaces any value already stored under the same name.
	 */
	public void addCustomCodeListColumnValue(String key, String value) {
		customCodeListColumnsMap.put(key, value);
	}

	/**
	 * A null map throws NullPointerException before anything changes. Entries go in one by one
	 * through addCustomCodeListColumnValue, so existing names are overwritten.
	 */
	public void addCustomCodeListColumnValues(Map<String, String> values) {
		Objects.requireNonNull(values);

		values.forEach(this::addCustomCodeListColumnValue);
	}

	// Manage Codelist Custom Columns - Codelist Items
	public String getCustomCodeListItemColumnValue(String columnName) {
		return customCodeListItemColumnsMap.get(columnName);
	}

	/**
	 * The same live read-only view as for codelist-level names, over the item map.
	 */
	public Set<String> getCustomCodeListItemColumnNames() {
		return Collections.unmodifiableSet(customCodeListItemColumnsMap.keySet());
	}

	public void addCustomCodeListItemColumnValue(String key, String value) {
		customCodeListItemColumnsMap.put(key, value);
	}

	/**
	 * Rejects null as the codelist-level version does; each entry overwrites any existing value
	 * for that name.
	 */
	public void addCustomCodeListItemColumnValues(Map<String, String> values) {
		Objects.requireNonNull(values);
		values.forEach(this::addCustomCodeListItemColumnValue);
	}
}
