/*
 * Models a val:Match validation rule as string attributes plus one boolean, CaseSensitive, all
 * stored through inherited attribute helpers keyed by the constants below. Terms, Delimiter and
 * PairDelimiter are kept as raw strings, and no splitting or matching happens in this class.
 * deepCopy relies entirely on deepCopyCommon because the class holds no fields of its own.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that represents a {@code <val:Match>} element.
 * 
 * 
 */
public final class MatchValidationRule extends AbstractDataValidationRule {

	public static final String ELEMENT_LOCAL_NAME = "Match";
	/**
	 * getElementName returns this prefixed form, and getRuleType returns the bare RULE_TYPE.
	 */
	public static final String ELEMENT = "val:Match";

	public static final String VARIABLE_ATTRIBUTE = "Variable";
	public static final String TERMS_ATTRIBUTE = "Terms";
	public static final String DELIMITER_ATTRIBUTE = "Delimiter";
	public static final String PAIR_DELIMITER_ATTRIBUTE = "PairDelimiter";
	public static final String CASE_SENSITIVE_ATTRIBUTE = "CaseSensitive";
	public static final String PAIRED_VARIABLE_ATTRIBUTE = "PairedVariable";
	public static final String WHEN_ATTRIBUTE = "When";
	public static final String TERM_SOURCE_ATTRIBUTE = "TermSource";

	public static final String RULE_TYPE = "Match";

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
	public String getPairedVariable() {
		return getString(PAIRED_VARIABLE_ATTRIBUTE);
	}

	@JsonIgnore
	public void setPairedVariable(@Nullable String pairedVariable) {
		setString(PAIRED_VARIABLE_ATTRIBUTE, pairedVariable);
	}

	@JsonIgnore @Nullable
	public String getTerms() {
		return getString(TERMS_ATTRIBUTE);
	}

	@JsonIgnore
	public void setTerms(@Nullable String terms) {
		setString(TERMS_ATTRIBUTE, terms);
	}

	@JsonIgnore @Nullable
	public String getDelimiter() {
		return getString(DELIMITER_ATTRIBUTE);
	}

	@JsonIgnore
	public void setDelimiter(@Nullable String delimiter) {
		setString(DELIMITER_ATTRIBUTE, delimiter);
	}

	@JsonIgnore @Nullable
	public String getPairDelimiter() {
		return getString(PAIR_DELIMITER_ATTRIBUTE);
	}

	@JsonIgnore
	public void setPairDelimiter(@Nullable String pairDelimiter) {
		setString(PAIR_DELIMITER_ATTRIBUTE, pairDelimiter);
	}

	@JsonIgnore @Nullable
	public Boolean isCaseSensitive() {
		// CaseSensitive is read and written through the getNoNull and setNoNull helpers, not the
		// yes/no helpers other classes here use. Its stored text is therefore whatever that pair
		// produces.
		return getNoNull(CASE_SENSITIVE_ATTRIBUTE);
	}

	@JsonIgnore
	public boolean isCaseSensitiveOrElse(boolean defaultValue) {
		// Returns a primitive, taking the caller's default through getNoNullOrElse instead of
		// returning a nullable Boolean.
		return getNoNullOrElse(CASE_SENSITIVE_ATTRIBUTE, defaultValue);
	}

	@JsonIgnore
	public void setCaseSensitive(@Nullable Boolean caseSensitive) {
		setNoNull(CASE_SENSITIVE_ATTRIBUTE, caseSensitive);
	}

	@JsonIgnore @Nullable
	public String getWhen() {
		return getString(WHEN_ATTRIBUTE);
	}

	@JsonIgnore
	public void setWhen(@Nullable String when) {
		setString(WHEN_ATTRIBUTE, when);
	}

	@JsonIgnore
	public String getTermSource() {
		return getString(TERM_SOURCE_ATTRIBUTE);
	}

	@JsonIgnore
	public void setTermSource(@Nullable String termSource) {
		setString(TERM_SOURCE_ATTRIBUTE, termSource);
	}

	@Override @Nonnull
	public MatchValidationRule deepCopy() {
		MatchValidationRule copy = new MatchValidationRule();
		// The new rule starts empty, so every attribute the copy ends up with comes from
		// deepCopyCommon.
		deepCopyCommon(copy);
		return copy;
	}
}
