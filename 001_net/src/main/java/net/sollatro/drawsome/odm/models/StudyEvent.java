package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Models a study event definition. The XML element is StudyEventDef even though the class is
 * StudyEvent. Description, form references and aliases are typed children held outside the common
 * children.
 */
public final class StudyEvent
	extends AbstractElement
{
	public static final String ELEMENT = "StudyEventDef";

	public static final String OID_ATTRIBUTE = "OID";
	public static final String NAME_ATTRIBUTE = "Name";
	public static final String REPEATING_ATTRIBUTE = "Repeating";
	public static final String TYPE_ATTRIBUTE = "Type";

	@JsonProperty("description")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable
	private Description description;

	/**
	 * Form references are indexed by the form OID they point at, so keyed lookups and removals
	 * take that OID.
	 */
	@Nonnull
	@JsonIgnore
	private final ElementLookup<FormReference> formReferences =
		ElementLookup.newInstance(FormReference.class, FormReference::getFormOid);

	/**
	 * Aliases keep insertion order and allow duplicates.
	 */
	@Nonnull
	@JsonProperty("aliases")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private final List<Alias> aliases = new ArrayList<>();

	/**
	 * Used only by JSON serialization under "formReferences" and left out when empty.
	 */
	@JsonProperty("formReferences")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull
	private Collection<FormReference> getFormReferencesInitializer()
	{
		return this.formReferences.getElements();
	}

	@Nonnull
	@Override
	public String getElementName()
	{
		return ELEMENT;
	}

	/**
	 * Converts this study event to a reference - {@link StudyEventReference}.
	 * 
	 * @return a study event reference or {@code null} if the oid is not set
	 */
	@Nullable
	public StudyEventReference asReference()
	{
		// Only the OID carries over. The reference's order number, mandatory flag and collection
		// exception condition stay unset.
		final String oid = getOid();
		return oid == null ? null : StudyEventReference.fromOid(oid);
	}

	/**
	 * Fetches the description.
	 * 
	 * @return the description or {@code null} if it is not set
	 */
	@Nullable
	public Description getDescription()
	{
		return this.description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            the description or {@code null} to drop
	 */
	public void setDescription(@Nullable final Description description)
	{
		this.description = description;
	}

	/**
	 * Adds a single form reference.
	 * 
	 * @param formReference
	 *            a non-{@code null} form reference
	 */
	public void addFormReference(@Nonnull final FormReference formReference)
	{
		this.formReferences.add(formReference);
	}

	/**
	 * Adds form references.
	 * 
	 * @param formReferences
	 *            a non-{@code null} collection of form references
	 */
	public void addFormReferences(@Nonnull final Collection<FormReference> formReferences)
	{
		this.formReferences.addAll(formReferences);
	}

	/**
	 * Fetches the form reference by its form oid.
	 * 
	 * @param formOid
	 *            a non-null form oid
	 * @return the form reference or {@code null} if it is not known
	 */
	@Nullable
	public FormReference getFormReferenceByFormOid(@Nonnull final String formOid)
	{
		return this.formReferences.getElement(formOid);
	}

	/**
	 * Fetches form references by form oid.
	 * 
	 * @param formOid
	 *            a non-null form oid
	 * @return a non-null collection of form references
	 */
	@Nonnull
	public Collection<FormReference> getFormReferencesByFormOid(@Nonnull final String formOid)
	{
		return this.formReferences.getElements(formOid);
	}

	/**
	 * Fetches the form references.
	 * 
	 * @return a non-null collection of form references
	 */
	@JsonIgnore
	@Nonnull
	public Collection<FormReference> getFormReferences()
	{
		return Collections.unmodifiableCollection(this.formReferences.getElements());
	}

	/**
	 * Removes form references by the specified form oid.
	 * 
	 * @param itemOid
	 *            a non-{@code null} form oid
	 * @return a non-{@code null} collection of removed form references
	 */
	@Nonnull
	public Collection<FormReference> removeItemReferencesByItemOid(@Nonnull final String itemOid)
	{
		// Removes every form reference whose form OID equals the argument.
		return this.formReferences.remove(itemOid);
	}

	/**
	 * Removes a single form reference.
	 * 
	 * @param formReference
	 *            a non-{@code null} form reference
	 * @return {@code false} it wasn't present to remove
	 */
	public boolean removeFormReference(@Nonnull final FormReference formReference)
	{
		return this.formReferences.remove(formReference);
	}

	/**
	 * Removes form references.
	 * 
	 * @param itemReferences
	 *            a non-{@code null} collection of form references
	 * @return {@code false} if any of the form references were not present to remove
	 */
	public boolean removeFormReferences(@Nonnull final Collection<FormReference> itemReferences)
	{
		return this.formReferences.removeAll(itemReferences);
	}

	/**
	 * Clears all form references.
	 */
	public void clearFormReferences()
	{
		this.formReferences.clear();
	}

	/**
	 * Adds a single alias.
	 * 
	 * @param alias
	 *            a non-{@code null} alias
	 * @throws NullPointerException
	 *             if the alias is {@code null}
	 */
	public void addAlias(@Nonnull final Alias alias)
	{
		// Rejecting null here keeps getRecognizedElements and deepCopy free of null entries.
		Objects.requireNonNull(alias);
		this.aliases.add(alias);
	}

	/**
	 * Adds aliases.
	 * 
	 * @param aliases
	 *            a non-{@code null} collection of aliases
	 * @throws NullPointerException
	 *             if the aliases are {@code null}, or if any of the aliases are {@code null}
	 */
	public void addAliases(@Nonnull final Collection<Alias> aliases)
	{
		// A null element stops the loop with an exception, and aliases added before it stay added.
		for (final Alias alias : aliases)
			addAlias(alias);
	}

	/**
	 * Fetches the aliases.
	 * 
	 * @return a non-{@code null} collection of aliases
	 */
	@JsonIgnore
	@Nonnull
	public Collection<Alias> getAliases()
	{
		return Collections.unmodifiableList(this.aliases);
	}

	/**
	 * Removes a single alias.
	 * 
	 * @param alias
	 *            a non-{@code null} alias
	 * @return {@code false} it wasn't present to remove
	 */
	public boolean removeAlias(@Nonnull final Alias alias)
	{
		// When duplicates exist, only the first equal alias is removed.
		return this.aliases.remove(alias);
	}

	/**
	 * Removes aliases.
	 * 
	 * @param aliases
	 *            a non-{@code null} collection of aliases
	 * @return {@code false} if none of the aliases were present to remove
	 */
	public boolean removeAliases(@Nonnull final Collection<Alias> aliases)
	{
		// Returns true if at least one alias was removed, and removes every equal occurrence.
		return this.aliases.removeAll(aliases);
	}

	/**
	 * Clears all aliases.
	 */
	public void clearAliases()
	{
		this.aliases.clear();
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

	/**
	 * Returns null when the attribute is absent, not false. isRepeatingOrElse supplies a fallback
	 * instead.
	 */
	@JsonIgnore
	@Nullable
	public Boolean isRepeating()
	{
		return getYesNo(REPEATING_ATTRIBUTE);
	}

	@JsonIgnore
	public boolean isRepeatingOrElse(final boolean repeating)
	{
		return getYesNoOrElse(REPEATING_ATTRIBUTE, repeating);
	}

	@JsonIgnore
	public void setRepeating(@Nullable final Boolean repeating)
	{
		setYesNo(REPEATING_ATTRIBUTE, repeating);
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

	@Nonnull
	@Override
	public Collection<AbstractElement> getRecognizedElements()
	{
		// Children are reported in the order description, form references, aliases.
		final List<AbstractElement> recognizedElements = new ArrayList<>();

		if (this.description != null)
			recognizedElements.add(this.description);

		recognizedElements.addAll(this.formReferences.getElements());
		recognizedElements.addAll(this.aliases);

		return recognizedElements;
	}

	/**
	 * Children are re-added through the add methods, so copied form references are re-indexed by
	 * their own form OIDs and copied aliases pass the null check again.
	 */
	@Nonnull
	@Override
	public StudyEvent deepCopy()
	{
		// Instantiation
		final StudyEvent copy = new StudyEvent();

		// Common Attributes / Children
		deepCopyCommon(copy);

		// Description
		if (this.description != null)
			copy.setDescription(this.description.deepCopy());

		// Form References
		for (final FormReference formReference : this.formReferences.getElements())
			copy.addFormReference(formReference.deepCopy());

		// Aliases
		for (final Alias alias : this.aliases)
			copy.addAlias(alias.deepCopy());

		return copy;
	}

	/**
	 * An unset name or OID prints as "null".
	 */
	@Override
	public String toString()
	{
		return "Study Event: " + getName() + " (" + getOid() + ")";
	}
}
