/*
 * Models a reference to a study event. It holds the referenced study event OID, an order number, a
 * mandatory flag and a collection exception condition OID as attributes, accessed through the
 * inherited typed getters and setters. StudyEvent.asReference builds one with fromOid, which sets
 * only the study event OID and leaves the other attributes unset.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class StudyEventReference
	extends AbstractElement
{
	public static final String ELEMENT = "StudyEventRef";

	public static final String STUDY_EVENT_OID_ATTRIBUTE = "StudyEventOID";
	public static final String ORDER_NUMBER_ATTRIBUTE = "OrderNumber";
	public static final String MANDATORY_ATTRIBUTE = "Mandatory";
	public static final String COLLECTION_EXCEPTION_CONDITION_OID_ATTRIBUTE = "CollectionExceptionConditionOID";

	/**
	 * Creates a study event reference from an oid.
	 * 
	 * @param oid
	 *            a non-null oid
	 * @return a study event reference
	 */
	public static StudyEventReference fromOid(final String oid)
	{
		final StudyEventReference reference = new StudyEventReference();
		reference.setStudyEventOid(oid);
		return reference;
	}

	@Nonnull
	@Override
	public String getElementName()
	{
		return ELEMENT;
	}

	@JsonIgnore
	@Nullable
	public String getStudyEventOid()
	{
		return getString(STUDY_EVENT_OID_ATTRIBUTE);
	}

	@JsonIgnore
	public void setStudyEventOid(@Nullable final String studyEventOid)
	{
		setString(STUDY_EVENT_OID_ATTRIBUTE, studyEventOid);
	}

	@JsonIgnore
	@Nullable
	public Integer getOrderNumber()
	{
		// Returns a nullable Integer. getOrderNumberOrElse instead passes a fallback to
		// getIntegerOrElse, for callers that need a primitive int.
		return getInteger(ORDER_NUMBER_ATTRIBUTE);
	}

	@JsonIgnore
	public int getOrderNumberOrElse(final int orderNumber)
	{
		return getIntegerOrElse(ORDER_NUMBER_ATTRIBUTE, orderNumber);
	}

	@JsonIgnore
	public void setOrderNumber(@Nullable final Integer orderNumber)
	{
		setInteger(ORDER_NUMBER_ATTRIBUTE, orderNumber);
	}

	@JsonIgnore
	@Nullable
	public Boolean isMandatory()
	{
		// Returns a Boolean rather than a boolean, so an unset flag can be told apart from false;
		// isMandatoryOrElse takes the value to use in its place.
		return getYesNo(MANDATORY_ATTRIBUTE);
	}

	@JsonIgnore
	public boolean isMandatoryOrElse(final boolean mandatory)
	{
		return getYesNoOrElse(MANDATORY_ATTRIBUTE, mandatory);
	}

	@JsonIgnore
	public void setMandatory(@Nullable final Boolean mandatory)
	{
		setYesNo(MANDATORY_ATTRIBUTE, mandatory);
	}

	@JsonIgnore
	@Nullable
	public String getCollectionExceptionConditionOid()
	{
		return getString(COLLECTION_EXCEPTION_CONDITION_OID_ATTRIBUTE);
	}

	@JsonIgnore
	public void setCollectionExceptionConditionOid(@Nullable final String collectionExceptionConditionOid)
	{
		setString(COLLECTION_EXCEPTION_CONDITION_OID_ATTRIBUTE, collectionExceptionConditionOid);
	}

	@Nonnull
	@Override
	public Collection<AbstractElement> getRecognizedElements()
	{
		return Collections.emptyList();
	}

	/**
	 * The class keeps no fields of its own, so deepCopyCommon is the only copying step.
	 */
	@Nonnull
	@Override
	public StudyEventReference deepCopy()
	{
		// Instantiation
		final StudyEventReference copy = new StudyEventReference();

		// Common Attributes / Children
		deepCopyCommon(copy);

		return copy;
	}

	@Override
	public String toString()
	{
		// An unset study event OID shows as (null).
		return "-> Study Event" + " (" + getStudyEventOid() + ")";
	}
}
