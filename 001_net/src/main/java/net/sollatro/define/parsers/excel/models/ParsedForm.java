/*
 * Holds one form row as raw strings, plus a map of custom column values keyed by column name; each
 * fixed field stays null until set.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ParsedForm extends ParsedObject {

	private String order;
	private String id;
	private String name;
	private String description;
	private String repeating;
	private String developerNotes;
	private String sourceDatasetName;
	private String sdtmTargetDomains;

	/**
	 * A final HashMap: the reference never changes, names come back in no set order, and a key
	 * matches only with exact case.
	 */
	private final Map<String, String> customColumnsMap = new HashMap<>();

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRepeating() {
		return repeating;
	}

	public void setRepeating(String repeating) {
		this.repeating = repeating;
	}

	public String getDeveloperNotes() {
		return developerNotes;
	}

	public void setDeveloperNotes(String developerNotes) {
		this.developerNotes = developerNotes;
	}

	public String getSourceDatasetName() {
		return sourceDatasetName;
	}

	public void setSourceDatasetName(String sourceDatasetName) {
		this.sourceDatasetName = sourceDatasetName;
	}

	public String getSdtmTargetDomains() {
		return sdtmTargetDomains;
	}

	public void setSdtmTargetDomains(String sdtmTargetDomains) {
		this.sdtmTargetDomains = sdtmTargetDomains;
	}

	// Manage Custom Columns - Forms
	public String getCustomColumnValue(String columnName) {
		// Returns null when the name was never added or was added with a null value.
		return customColumnsMap.get(columnName);
	}

	/**
	 * Read-only view over the live map, so later additions appear in it while callers cannot
	 * change it.
	 */
	public Set<String> getCustomColumnNames() {
		return Collections.unmodifiableSet(customColumnsMap.keySet());
	}

	/**
	 * Replaces any earlier value under the same name.
	 */
	public void addCustomColumnValue(String key, String value) {
		customColumnsMap.put(key, value);
	}

	/**
	 * A null map throws NullPointerException before any change; putAll copies every entry,
	 * overwriting names already present.
	 */
	public void addCustomColumnValues(Map<String, String> values) {
		Objects.requireNonNull(values);

		customColumnsMap.putAll(values);
	}
}
