/*
 * Models a form definition with an OID, a name and a repeating flag held as attributes. It also
 * holds three kinds of child elements in fields: an optional description, item group references
 * and aliases. Item group references live in an ElementLookup indexed by each reference's item
 * group OID, so they can be fetched or removed by that key as well as by object.
 * getRecognizedElements gathers the children, and deepCopy rebuilds them one by one on a new
 * instance. asReference turns the form into a FormReference pointing at its OID.
 */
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

public final class Form extends AbstractElement {

    public static final String ELEMENT = "FormDef";

    public static final String OID_ATTRIBUTE = "OID";
    public static final String NAME_ATTRIBUTE = "Name";
    public static final String REPEATING_ATTRIBUTE = "Repeating";

    @JsonProperty("description")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private Description description;

    /**
     * Keyed by ItemGroupReference::getItemGroupOid. The lookup offers both a single-result
     * getElement and a collection getElements for one key, which the two by-OID getters below
     * expose.
     */
    @JsonIgnore
    @Nonnull
    private final ElementLookup<ItemGroupReference> itemGroupReferences = ElementLookup.newInstance(
            ItemGroupReference.class, ItemGroupReference::getItemGroupOid);

    /**
     * Mutable backing list. Callers get a read-only view from getAliases, and addAlias rejects
     * null entries.
     */
    @JsonProperty("aliases")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<Alias> aliases = new ArrayList<>();

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Private getter that exposes the lookup's elements to Jackson under "itemGroupReferences",
     * since the lookup field itself is ignored. NON_EMPTY leaves the property out when there are
     * no references.
     */
    @JsonProperty("itemGroupReferences")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private Collection<ItemGroupReference> getItemGroupReferencesInitializer() {
        return itemGroupReferences.getElements();
    }

    @JsonIgnore
    @Nullable
    public FormReference asReference() {
        // A form without an OID has nothing to point at, so null is returned. Otherwise, for
        // example, OID "F1" yields a FormReference whose FormOID is "F1".
        final String id = getOid();
        return id == null ? null : FormReference.fromOid(id);
    }

    @Nullable
    public Description getDescription() {
        return description;
    }

    public void setDescription(@Nullable final Description description) {
        this.description = description;
    }

    @Nullable
    public ItemGroupReference getItemGroupReferenceByItemGroupOid(@Nonnull final String itemGroupOid) {
        return itemGroupReferences.getElement(itemGroupOid);
    }

    @Nonnull
    public Collection<ItemGroupReference> getItemGroupReferencesByItemGroupOid(@Nonnull final String itemGroupOid) {
        return itemGroupReferences.getElements(itemGroupOid);
    }

    @Nonnull
    public Collection<ItemGroupReference> getItemGroupReferences() {
        // Wrapped read-only, so callers must change references through the add and remove methods
        // of this class.
        return Collections.unmodifiableCollection(itemGroupReferences.getElements());
    }

    public void addItemGroupReference(@Nonnull final ItemGroupReference itemGroupReference) {
        itemGroupReferences.add(itemGroupReference);
    }

    public void addItemGroupReferences(@Nonnull final Collection<ItemGroupReference> itemGroupReferences) {
        this.itemGroupReferences.addAll(itemGroupReferences);
    }

    @Nonnull
    public Collection<ItemGroupReference> removeItemGroupReferencesByItemGroupOid(@Nonnull final String itemGroupOid) {
        // Key-based removal that returns a collection, unlike the object-based overloads below,
        // which report a boolean.
        return itemGroupReferences.remove(itemGroupOid);
    }

    public boolean removeItemGroupReference(@Nonnull final ItemGroupReference itemGroupReference) {
        return itemGroupReferences.remove(itemGroupReference);
    }

    public boolean removeItemGroupReferences(@Nonnull final Collection<ItemGroupReference> itemGroupReferences) {
        return this.itemGroupReferences.removeAll(itemGroupReferences);
    }

    public void clearItemGroupReferences() {
        itemGroupReferences.clear();
    }

    public void addAlias(@Nonnull final Alias alias) {
        // requireNonNull throws NullPointerException on a null alias before the list is touched.
        aliases.add(Objects.requireNonNull(alias));
    }

    public void addAliases(@Nonnull final Collection<Alias> aliases) {
        // Aliases are added one at a time through addAlias. A null in the middle therefore throws
        // after the earlier aliases have already been added.
        for (final Alias alias : aliases) {
            addAlias(alias);
        }
    }

    @JsonIgnore
    @Nonnull
    public Collection<Alias> getAliases() {
        return Collections.unmodifiableList(aliases);
    }

    public boolean removeAlias(@Nonnull final Alias alias) {
        // List.remove drops only the first equal alias; an alias added twice stays once.
        return aliases.remove(alias);
    }

    public boolean removeAliases(@Nonnull final Collection<Alias> aliases) {
        return this.aliases.removeAll(aliases);
    }

    public void clearAliases() {
        aliases.clear();
    }

    @JsonIgnore
    @Nullable
    public String getOid() {
        return getString(OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setOid(@Nullable final String oid) {
        setString(OID_ATTRIBUTE, oid);
    }

    @JsonIgnore
    @Nullable
    public String getName() {
        return getString(NAME_ATTRIBUTE);
    }

    @JsonIgnore
    public void setName(@Nullable final String name) {
        setString(NAME_ATTRIBUTE, name);
    }

    @JsonIgnore
    @Nullable
    public Boolean isRepeating() {
        return getYesNo(REPEATING_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isRepeatingOrElse(final boolean defaultValue) {
        return getYesNoOrElse(REPEATING_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setRepeating(@Nullable final Boolean repeating) {
        setYesNo(REPEATING_ATTRIBUTE, repeating);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Builds a new list on each call, in the order description, item group references,
        // aliases. The description is left out when it is null.
        final List<AbstractElement> children = new ArrayList<>();
        if (description != null) {
            children.add(description);
        }
        children.addAll(itemGroupReferences.getElements());
        children.addAll(aliases);
        return children;
    }

    @Nonnull
    @Override
    public Form deepCopy() {
        final Form copiedElement = new Form();
        deepCopyCommon(copiedElement);

        if (description != null) {
            copiedElement.setDescription(description.deepCopy());
        }

        // Each copy goes through addItemGroupReference, so the new form's lookup indexes it by its
        // item group OID.
        for (final ItemGroupReference element : itemGroupReferences.getElements()) {
            copiedElement.addItemGroupReference(element.deepCopy());
        }

        for (final Alias alias : aliases) {
            copiedElement.addAlias(alias.deepCopy());
        }

        return copiedElement;
    }

    @Override
    public String toString() {
        // The description may be null here and is passed as is to LocalizedTextElement.toString.
        return "Form: " + LocalizedTextElement.toString(description) + " (" + getOid() + ")";
    }
}
