/*
 * Models a Spec validation rule that carries only its element name and rule type, with no
 * attributes or children of its own.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;

public final class SpecValidationRule
	extends AbstractValidationRule
{
	public static final String ELEMENT_LOCAL_NAME = "Spec";
	public static final String ELEMENT = "val:Spec";

	/**
	 * Package-private and in upper case, so it differs from the element local name Spec; code that
	 * compares rule types must use this value.
	 */
	static final String RULE_TYPE = "SPEC";

	@Nonnull
	@Override
	public String getRuleType()
	{
		return RULE_TYPE;
	}

	@Nonnull
	@Override
	public String getElementName()
	{
		return ELEMENT;
	}

	@Nonnull
	@Override
	public Collection<AbstractElement> getRecognizedElements()
	{
		return Collections.emptyList();
	}

	@Nonnull
	@Override
	public SpecValidationRule deepCopy()
	{
		final SpecValidationRule copy = new SpecValidationRule();
		deepCopyCommon(copy);
		return copy;
	}
}
