/*
 * Models a container of standard elements, held in an ElementLookup keyed by each standard's OID.
 * Standards can be added, found and removed either by OID or by instance. Jackson sees them only
 * through the private initializer getter, as one standards property; the public accessors are
 * excluded from JSON.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Standards
	extends AbstractElement
{
	public static final String ELEMENT_LOCAL_NAME = "Standards";
	public static final String ELEMENT = "def:Standards";

	@Nonnull
	@JsonIgnore
	private final ElementLookup<Standard> standards = ElementLookup.newInstance(Standard.class, Standard::getOid);

	/**
	 * Private but annotated, so Jackson writes the collection under the name standards and leaves
	 * the property out when it is empty.
	 */
	@JsonProperty("standards")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull
	private Collection<Standard> getStandardsInitializer()
	{
		return this.standards.getElements();
	}

	@Nonnull
	@Override
	public String getElementName()
	{
		return ELEMENT;
	}

	public void addStandard(@Nonnull final Standard standard)
	{
		this.standards.add(standard);
	}

	public void addStandards(@Nonnull final Collection<Standard> standards)
	{
		this.standards.addAll(standards);
	}

	/**
	 * Returns one match or null; use getStandardsByOid to get every standard the lookup holds
	 * under that OID.
	 */
	@Nullable
	public Standard getStandardByOid(@Nonnull final String standardOid)
	{
		return this.standards.getElement(standardOid);
	}

	@Nonnull
	public Collection<Standard> getStandardsByOid(@Nonnull final String standardOid)
	{
		return this.standards.getElements(standardOid);
	}

	@JsonIgnore
	@Nonnull
	public Collection<Standard> getStandards()
	{
		return Collections.unmodifiableCollection(this.standards.getElements());
	}

	@Nonnull
	public Collection<Standard> removeStandardsByOid(@Nonnull final String standardOid)
	{
		return this.standards.remove(standardOid);
	}

	public boolean removeStandard(@Nonnull final Standard standard)
	{
		return this.standards.remove(standard);
	}

	public boolean removeStandards(@Nonnull final Collection<Standard> standards)
	{
		return this.standards.removeAll(standards);
	}

	public void clearStandards()
	{
		this.standards.clear();
	}

	@Nonnull
	@Override
	public Collection<AbstractElement> getRecognizedElements()
	{
		// Wrapping with unmodifiableCollection blocks changes and also lets a Collection of
		// Standard be returned as a Collection of AbstractElement.
		return Collections.unmodifiableCollection(this.standards.getElements());
	}

	@Nonnull
	@Override
	public String toString()
	{
		return ELEMENT_LOCAL_NAME;
	}

	@Nonnull
	@Override
	public Standards deepCopy()
	{
		final Standards copy = new Standards();
		deepCopyCommon(copy);

		// Each standard is deep-copied on its own, so the copy and the original share no Standard
		// objects.
		for (final Standard standard : this.standards.getElements())
			copy.addStandard(standard.deepCopy());

		return copy;
	}
}
