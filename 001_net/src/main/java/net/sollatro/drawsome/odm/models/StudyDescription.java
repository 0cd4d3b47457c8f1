/*
 * Models a study description as a content element. Its text is passed to the base constructor, and
 * it has no attributes or children of its own.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class StudyDescription
	extends AbstractContentElement
{
	public static final String ELEMENT = "StudyDescription";

	/**
	 * Used by deepCopy, which leaves all copying of state to deepCopyCommon.
	 */
	public StudyDescription()
	{
		// Nothing
	}

	public StudyDescription(@Nullable final String elementContent)
	{
		super(elementContent);
	}

	@Nonnull
	@Override
	public String getElementName()
	{
		return ELEMENT;
	}

	@Nonnull
	@Override
	public String toString()
	{
		// When no content is set, the result ends with the text null.
		return "Study Description: " + this.getElementContent();
	}

	@Nonnull
	@Override
	public Collection<AbstractElement> getRecognizedElements()
	{
		return Collections.emptyList();
	}

	@Nonnull
	@Override
	public StudyDescription deepCopy()
	{
		// Instantiation
		final StudyDescription copy = new StudyDescription();

		// Common Attributes / Children
		deepCopyCommon(copy);

		return copy;
	}
}
