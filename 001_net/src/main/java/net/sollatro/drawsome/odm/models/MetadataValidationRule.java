/*
 * Models a val:Metadata validation rule with three string attributes, Variable, When and From,
 * each read and written through inherited attribute helpers keyed by the constants below.
 * getElementName gives the prefixed element name, and getRuleType gives the bare rule type. The
 * class holds no fields of its own, so deepCopy creates an empty rule and lets deepCopyCommon fill
 * it.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that represents a {@code <val:Metadata>} element.
 * 
 * 
 */
public final class MetadataValidationRule extends AbstractDataValidationRule {

	public static final String ELEMENT_LOCAL_NAME = "Metadata";
	/**
	 * getElementName returns this prefixed form. ELEMENT_LOCAL_NAME holds the same name without
	 * the val: prefix.
	 */
	public static final String ELEMENT = "val:Metadata";

	public static final String VARIABLE_ATTRIBUTE = "Variable";
	public static final String WHEN_ATTRIBUTE = "When";
	public static final String FROM_ATTRIBUTE = "From";

	public static final String RULE_TYPE = "Metadata";

	@Override @Nonnull
	public String getElementName() {
		return ELEMENT;
	}

	@Override @Nonnull
	public String getRuleType() {
		return RULE_TYPE;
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
	public String getVariable() {
		return getString(VARIABLE_ATTRIBUTE);
	}

	@JsonIgnore
	public void setVariable(@Nullable String variable) {
		setString(VARIABLE_ATTRIBUTE, variable);
	}

	@JsonIgnore @Nullable
	public String getWhen() {
		return getString(WHEN_ATTRIBUTE);
	}

	@JsonIgnore
	public void setWhen(@Nullable String when) {
		setString(WHEN_ATTRIBUTE, when);
	}

	@Override @Nonnull
	public MetadataValidationRule deepCopy() {
		MetadataValidationRule copy = new MetadataValidationRule();
		deepCopyCommon(copy);
		return copy;
	}
}
