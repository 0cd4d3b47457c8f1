/*
 * Models a val:Lookup validation rule as a set of string attributes, each read and written through
 * inherited helpers keyed by the constants below. getElementName reports the prefixed element
 * name, while getRuleType reports the bare rule type. WhereFailure is the only attribute exposed
 * as a boolean, converted to and from its stored text with the Ignore literal. The class holds no
 * fields or children of its own.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that represents a {@code <val:Lookup>} element.
 * 
 * 
 */
public final class LookupValidationRule extends AbstractDataValidationRule {

	public static final String ELEMENT_LOCAL_NAME = "Lookup";
	/**
	 * getElementName returns this prefixed form. ELEMENT_LOCAL_NAME holds the same name without
	 * the val: prefix.
	 */
	public static final String ELEMENT = "val:Lookup";

	public static final String VARIABLE_ATTRIBUTE = "Variable";
	public static final String WHEN_ATTRIBUTE = "When";
	public static final String WHERE_ATTRIBUTE = "Where";
	public static final String FROM_ATTRIBUTE = "From";
	public static final String SEARCH_ATTRIBUTE = "Search";
	public static final String WHERE_FAILURE_ATTRIBUTE = "WhereFailure";
	public static final String PROVIDER_ATTRIBUTE = "Provider";

	public static final String WHERE_FAILURE_IGNORED_IGNORE_LITERAL = "Ignore";

	public static final String DICTIONARY_ATTRIBUTE = "Dictionary";
	public static final String DATASET_ATTRIBUTE = "Dataset";

	public static final String RULE_TYPE = "Lookup";

	@Override @Nonnull
	public String getElementName() {
		return ELEMENT;
	}

	@Override @Nonnull
	public String getRuleType() {
		return RULE_TYPE;
	}

	@JsonIgnore @Nullable
	public String getVariable() {
		return getString(VARIABLE_ATTRIBUTE);
	}

	@JsonIgnore
	public void setVariable(@Nullable String variable) {
		setString(VARIABLE_ATTRIBUTE, variable);
	}

	@JsonIgnore @Nullable
	public String getSearch() {
		return getString(SEARCH_ATTRIBUTE);
	}

	@JsonIgnore
	public void setSearch(@Nullable String search) {
		setString(SEARCH_ATTRIBUTE, search);
	}

	@JsonIgnore @Nullable
	public String getWhen() {
		return getString(WHEN_ATTRIBUTE);
	}

	@JsonIgnore
	public void setWhen(@Nullable String when) {
		setString(WHEN_ATTRIBUTE, when);
	}

	@JsonIgnore @Nullable
    public String getWhere() {
        return getString(WHERE_ATTRIBUTE);
    }

    @JsonIgnore
    public void setWhere(@Nullable String where) {
        setString(WHERE_ATTRIBUTE, where);
    }

    @JsonIgnore @Nullable
    public Boolean isWhereFailureIgnored() {
        // Both readers pass the Ignore literal and their trailing arguments to the inherited
        // boolean helpers, and the setter passes the same literal to setBooleanString. Whether a
        // value written by the setter reads back unchanged depends on these arguments staying
        // aligned across all three calls.
        return getBoolean(WHERE_FAILURE_ATTRIBUTE, WHERE_FAILURE_IGNORED_IGNORE_LITERAL, null, false);
    }

    @JsonIgnore
    public boolean isWhereFailureIgnoredOrElse(boolean defaultValue) {
        // Uses the same conversion as isWhereFailureIgnored but returns a primitive, taking the
        // caller's default through getBooleanOrElse instead of returning a nullable Boolean.
        return getBooleanOrElse(WHERE_FAILURE_ATTRIBUTE, defaultValue, WHERE_FAILURE_IGNORED_IGNORE_LITERAL, null, false);
    }

    @JsonIgnore
    public void setWhereFailureIgnored(@Nullable Boolean value) {
        setBooleanString(WHERE_FAILURE_ATTRIBUTE, value, WHERE_FAILURE_IGNORED_IGNORE_LITERAL, null, null);
    }

	@JsonIgnore @Nullable
	public String getFrom() {
		return getString(FROM_ATTRIBUTE);
	}

	@JsonIgnore
	public void setFrom(@Nullable String from) {
		setString(FROM_ATTRIBUTE, from);
	}

	@JsonIgnore @Nullable
	public String getProvider() {
		return getString(PROVIDER_ATTRIBUTE);
	}

	@JsonIgnore
	public void setProvider(@Nullable String provider) {
		setString(PROVIDER_ATTRIBUTE, provider);
	}

	@JsonIgnore @Nullable
	public String getDictionary() {
		return getString(DICTIONARY_ATTRIBUTE);
	}

	@JsonIgnore
	public void setDictionary(@Nullable String dictionary) {
		setString(DICTIONARY_ATTRIBUTE, dictionary);
	}

	@JsonIgnore @Nullable
	public String getDataset() {
		return getString(DATASET_ATTRIBUTE);
	}

	@JsonIgnore
	public void setDataset(@Nullable String dataset) {
		setString(DATASET_ATTRIBUTE, dataset);
	}

	@Override @Nonnull
	public LookupValidationRule deepCopy() {
		// Calling deepCopyCommon is all that is needed, because this class adds no fields and
		// every attribute value is kept by the inherited helpers.
		LookupValidationRule copy = new LookupValidationRule();
		deepCopyCommon(copy);
		return copy;
	}
}
