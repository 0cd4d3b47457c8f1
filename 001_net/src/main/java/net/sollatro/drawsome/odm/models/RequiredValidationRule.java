/*
 * Models a Required data-validation rule. Its Variable and When values are not fields: they are
 * string attributes of the element, read and written through the inherited getString and setString
 * under the attribute names declared below. Like the other rules, it supplies its prefixed element
 * name, its rule type and a copy.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class RequiredValidationRule
	extends AbstractDataValidationRule
{
	public static final String ELEMENT_LOCAL_NAME = "Required";
	public static final String ELEMENT = "val:Required";
	public static final String VARIABLE_ATTRIBUTE = "Variable";
	public static final String WHEN_ATTRIBUTE = "When";

	public static final String RULE_TYPE = "Required";

	@Nonnull
	@Override
	public String getElementName()
	{
		return ELEMENT;
	}

	@Nonnull
	@Override
	public String getRuleType()
	{
		return RULE_TYPE;
	}

	/**
	 * Marked JsonIgnore, as is every attribute accessor here, so Jackson does not emit the
	 * attribute as a separate JSON property.
	 */
	@JsonIgnore
	@Nullable
	public String getVariable()
	{
		return getString(VARIABLE_ATTRIBUTE);
	}

	@JsonIgnore
	public void setVariable(@Nullable final String variable)
	{
		setString(VARIABLE_ATTRIBUTE, variable);
	}

	@JsonIgnore
	@Nullable
	public String getWhen()
	{
		return getString(WHEN_ATTRIBUTE);
	}

	@JsonIgnore
	public void setWhen(@Nullable final String when)
	{
		setString(WHEN_ATTRIBUTE, when);
	}

	/**
	 * The class keeps no fields of its own, so deepCopyCommon on a fresh instance is the whole
	 * copy.
	 */
	@Nonnull
	@Override
	public RequiredValidationRule deepCopy()
	{
		final RequiredValidationRule copy = new RequiredValidationRule();
		deepCopyCommon(copy);
		return copy;
	}
}
