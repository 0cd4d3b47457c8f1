/*
 * Models a standard reference element. Its OID, name, type, publishing set, version, status and
 * comment OID are string attributes, stored through the inherited getString and setString. The
 * type attribute decides how much toString shows. deepCopy relies on deepCopyCommon alone, since
 * the class keeps no fields.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Standard
	extends AbstractElement
{
	public static final String ELEMENT_LOCAL_NAME = "Standard";
	public static final String ELEMENT = "def:Standard";

	public static final String OID_ATTRIBUTE = "OID";
	public static final String NAME_ATTRIBUTE = "Name";
	public static final String TYPE_ATTRIBUTE = "Type";
	public static final String PUBLISHING_SET_ATTRIBUTE = "PublishingSet";
	public static final String VERSION_ATTRIBUTE = "Version";
	public static final String STATUS_ATTRIBUTE = "Status";
	public static final String COMMENT_OID_ATTRIBUTE_LOCAL_NAME = "CommentOID";
	/**
	 * Unlike the other attribute names, this key carries the def: prefix, so the value is stored
	 * and looked up under def:CommentOID.
	 */
	public static final String COMMENT_OID_ATTRIBUTE = "def:" + COMMENT_OID_ATTRIBUTE_LOCAL_NAME;

	/**
	 * These are the only type values toString recognizes; any other type, or no type, yields just
	 * the OID in parentheses.
	 */
	private static final String IMPLEMENTATION_GUIDE_STANDARD_REFERENCE_TYPE_LITERAL = "IG";
	private static final String CONTROLLED_TERMINOLOGY_STANDARD_REFERENCE_TYPE_LITERAL = "CT";

	@Nonnull
	@Override
	public String getElementName()
	{
		return ELEMENT;
	}

	@JsonIgnore
	@Nullable
	public String getOid()
	{
		return getString(OID_ATTRIBUTE);
	}

	@JsonIgnore
	public void setOid(@Nullable final String oid)
	{
		setString(OID_ATTRIBUTE, oid);
	}

	@JsonIgnore
	@Nullable
	public String getName()
	{
		return getString(NAME_ATTRIBUTE);
	}

	@JsonIgnore
	public void setName(@Nullable final String name)
	{
		setString(NAME_ATTRIBUTE, name);
	}

	@JsonIgnore
	@Nullable
	public String getType()
	{
		return getString(TYPE_ATTRIBUTE);
	}

	@JsonIgnore
	public void setType(@Nullable final String type)
	{
		setString(TYPE_ATTRIBUTE, type);
	}

	@JsonIgnore
	@Nullable
	public String getPublishingSet()
	{
		return getString(PUBLISHING_SET_ATTRIBUTE);
	}

	@JsonIgnore
	public void setPublishingSet(@Nullable final String publishingSet)
	{
		setString(PUBLISHING_SET_ATTRIBUTE, publishingSet);
	}

	@JsonIgnore
	@Nullable
	public String getVersion()
	{
		return getString(VERSION_ATTRIBUTE);
	}

	@JsonIgnore
	public void setVersion(@Nullable final String version)
	{
		setString(VERSION_ATTRIBUTE, version);
	}

	@JsonIgnore
	@Nullable
	public String getStatus()
	{
		return getString(STATUS_ATTRIBUTE);
	}

	@JsonIgnore
	public void setStatus(@Nullable final String status)
	{
		setString(STATUS_ATTRIBUTE, status);
	}

	@JsonIgnore
	@Nullable
	public String getCommentOid()
	{
		return getString(COMMENT_OID_ATTRIBUTE);
	}

	@JsonIgnore
	public void setCommentOid(@Nullable final String commentOid)
	{
		setString(COMMENT_OID_ATTRIBUTE, commentOid);
	}

	@Nonnull
	@Override
	public Collection<AbstractElement> getRecognizedElements()
	{
		return Collections.emptyList();
	}

	@Nonnull
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("Standard ");

		// The literal is the receiver of equals, so a null type fails both tests without throwing.
		// Example: type IG, name A, version 2 and OID S1 give "Standard A - 2 (S1)". Type CT with
		// publishing set P gives "Standard A - P - 2 (S1)".
		if (IMPLEMENTATION_GUIDE_STANDARD_REFERENCE_TYPE_LITERAL.equals(getType()))
			sb.append(getName()).append(" - ").append(getVersion()).append(" ");
		else if (CONTROLLED_TERMINOLOGY_STANDARD_REFERENCE_TYPE_LITERAL.equals(getType()))
			sb.append(getName()).append(" - ").append(getPublishingSet()).append(" - ").append(getVersion()).append(" ");

		// A missing OID, or any other missing value appended above, shows as the text null, since
		// that is what StringBuilder appends for a null String.
		sb.append("(").append(getOid()).append(")");

		return sb.toString();
	}

	@Nonnull
	@Override
	public Standard deepCopy()
	{
		final Standard copy = new Standard();
		deepCopyCommon(copy);
		return copy;
	}
}
