package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Models an ODM Study element.
 */
public final class Study
	extends AbstractElement
{
	/**
	 * The ODM element name carries no namespace prefix, unlike the def: elements.
	 */
	public static final String ELEMENT = "Study";
	public static final String OID_ATTRIBUTE = "OID";

	/**
	 * The three children are held in fields, not in the common children. getRecognizedElements and
	 * deepCopy must therefore name each one, and any new child field has to be added to both.
	 */
	@JsonProperty("globalVariables")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable
	private GlobalVariables globalVariables;

	@JsonProperty("basicDefinitions")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable
	private BasicDefinitions basicDefinitions;

	@JsonProperty("metadataVersion")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable
	private MetadataVersion metadataVersion;

	@Nonnull
	@Override
	public String getElementName()
	{
		return ELEMENT;
	}

	/**
	 * Fetches the oid.
	 * 
	 * @return the oid or {@code null} if it is not set
	 */
	@Nullable
	@JsonIgnore
	public String getOid()
	{
		return getString(OID_ATTRIBUTE);
	}

	/**
	 * Sets the oid.
	 * 
	 * @param oid
	 *            an oid or {@code null} to drop
	 */
	@JsonIgnore
	public void setOid(@Nullable final String oid)
	{
		setString(OID_ATTRIBUTE, oid);
	}

	/**
	 * Fetches the global variables.
	 * 
	 * @return the global variables or {@code null} if it is not set
	 */
	@Nullable
	@JsonIgnore
	public GlobalVariables getGlobalVariables()
	{
		return this.globalVariables;
	}

	/**
	 * Sets the global variables.
	 * 
	 * @param globalVariables
	 *            the global variables or {@code null} to drop
	 */
	public void setGlobalVariables(@Nullable final GlobalVariables globalVariables)
	{
		this.globalVariables = globalVariables;
	}

	/**
	 * Fetches the basic definitions.
	 * 
	 * @return the basic definitions or {@code null} if it is not set
	 */
	@Nullable
	public BasicDefinitions getBasicDefinitions()
	{
		return this.basicDefinitions;
	}

	/**
	 * Sets the basic definitions.
	 * 
	 * @param basicDefinitions
	 *            the basic definitions or {@code null} to drop
	 */
	public void setBasicDefinitions(@Nullable final BasicDefinitions basicDefinitions)
	{
		this.basicDefinitions = basicDefinitions;
	}

	/**
	 * Fetches the metadata version.
	 * 
	 * @return the metadata version or {@code null} if it is not set
	 */
	@Nullable
	@JsonIgnore
	public MetadataVersion getMetadataVersion()
	{
		return this.metadataVersion;
	}

	/**
	 * Sets the metadata version.
	 * 
	 * @param metadataVersion
	 *            the metadata version or {@code null} to drop
	 */
	public void setMetadataVersion(@Nullable final MetadataVersion metadataVersion)
	{
		this.metadataVersion = metadataVersion;
	}

	/**
	 * Children are reported in the order global variables, basic definitions, metadata version.
	 * Unset ones are skipped, so the list may be empty.
	 */
	@Nonnull
	@Override
	public Collection<AbstractElement> getRecognizedElements()
	{
		final List<AbstractElement> recognizedElements = new ArrayList<>();

		if (this.globalVariables != null)
			recognizedElements.add(this.globalVariables);

		if (this.basicDefinitions != null)
			recognizedElements.add(this.basicDefinitions);

		if (metadataVersion != null)
			recognizedElements.add(metadataVersion);

		return recognizedElements;
	}

	/**
	 * Prints "Study (null)" when no OID is set.
	 */
	@Nonnull
	@Override
	public String toString()
	{
		return "Study (" + getOid() + ")";
	}

	/**
	 * Unset children stay null in the copy rather than being created empty.
	 */
	@Nonnull
	@Override
	public Study deepCopy()
	{
		// Instantiation
		final Study copy = new Study();

		// Common Attributes / Children
		deepCopyCommon(copy);

		// Global Variables
		if (this.globalVariables != null)
			copy.setGlobalVariables(this.globalVariables.deepCopy());

		// Basic Definitions
		if (this.basicDefinitions != null)
			copy.setBasicDefinitions(this.basicDefinitions.deepCopy());

		// Metadata Version
		if (this.metadataVersion != null)
			copy.setMetadataVersion(this.metadataVersion.deepCopy());

		return copy;
	}
}
