/*
 * Models a study name as a content element. Its text goes to the base constructor, and it has no
 * attributes or children of its own.
 */
package net.sollatro.drawsome.odm.models;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class StudyName
	extends AbstractContentElement
{
	public static final String ELEMENT = "StudyName";

	/**
	 * Needed by deepCopy, which then copies state through deepCopyCommon.
	 */
	public StudyName()
	{
		// Nothing
	}

	public StudyName(@Nullable final String elementContent)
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
		// When no content is set, the result shows the text null.
		return "Study Name: " + this.getElementContent();
	}

	@Nonnull
	@Override
	public Collection<AbstractElement> getRecognizedElements()
	{
		return Collections.emptyList();
	}

	@Nonnull
	@Override
	public StudyName deepCopy()
	{
		// Instantiation
		final StudyName copy = new StudyName();

		// Common Attributes / Children
		deepCopyCommon(copy);

		return copy;
	}
}
