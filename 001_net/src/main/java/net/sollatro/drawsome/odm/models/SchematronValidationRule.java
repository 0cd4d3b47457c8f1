/*
 * Models a Schematron validation rule that has no attributes or child elements of its own. It only
 * supplies its element name, its rule type and a copy made through deepCopyCommon.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;

public final class SchematronValidationRule
	extends AbstractValidationRule
{
	public static final String ELEMENT_LOCAL_NAME = "Schematron";
	public static final String ELEMENT = "val:Schematron";

	public static final String RULE_TYPE = "Schematron";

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
	 * Always empty, because this rule holds no child element objects.
	 */
	@Nonnull
	@Override
	public Collection<AbstractElement> getRecognizedElements()
	{
		return Collections.emptyList();
	}

	@Nonnull
	@Override
	public SchematronValidationRule deepCopy()
	{
		final SchematronValidationRule copy = new SchematronValidationRule();
		deepCopyCommon(copy);
		return copy;
	}
}
