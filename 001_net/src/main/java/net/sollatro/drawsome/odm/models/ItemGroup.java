/*
 * Models one item group definition, written as the ItemGroupDef element. Its attributes live in
 * the inherited attribute store, while its child elements live in fields of this class. Simple
 * attributes go through the inherited getString, getYesNo and setString-style helpers, keyed by
 * the constants below. Item references and validation rule references sit in two ElementLookup
 * instances so they can be fetched or removed by item OID or rule id; aliases sit in a plain list.
 * getRecognizedElements and deepCopy walk the same set of children, so a new child field has to be
 * handled in both.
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

/**
 * Metadata for a group of items that are often thought of as a dataset. Used
 * to convey metadata regarding SAS datasets.
 */
public final class ItemGroup extends AbstractElement {

    public static final String ELEMENT = "ItemGroupDef";

    public static final String OID_ATTRIBUTE = "OID";
    public static final String DOMAIN_ATTRIBUTE = "Domain";
    public static final String NAME_ATTRIBUTE = "Name";
    public static final String REPEATING_ATTRIBUTE = "Repeating";
    public static final String IS_REFERENCE_DATA_ATTRIBUTE = "IsReferenceData";
    public static final String SAS_DATASET_NAME_ATTRIBUTE = "SASDatasetName";
    public static final String PURPOSE_ATTRIBUTE = "Purpose";

    /**
     * Each extension attribute below has a bare local name and a "def:"-prefixed form; every
     * accessor in this class reads and writes the prefixed form.
     */
    public static final String STRUCTURE_ATTRIBUTE_LOCAL_NAME = "Structure";
    public static final String STRUCTURE_ATTRIBUTE = "def:Structure";

    public static final String CLASS_ATTRIBUTE_LOCAL_NAME = "Class";
    public static final String CLASS_ATTRIBUTE = "def:Class";

    public static final String DOMAIN_KEYS_ATTRIBUTE_LOCAL_NAME = "DomainKeys";
    public static final String DOMAIN_KEYS_ATTRIBUTE = "def:DomainKeys";

    public static final String COMMENT_OID_ATTRIBUTE_LOCAL_NAME = "CommentOID";
    public static final String COMMENT_OID_ATTRIBUTE = "def:CommentOID";

    public static final String LABEL_ATTRIBUTE_LOCAL_NAME = "Label";
    public static final String LABEL_ATTRIBUTE = "def:Label";

    public static final String ARCHIVE_LOCATION_ID_ATTRIBUTE_LOCAL_NAME = "ArchiveLocationID";
    public static final String ARCHIVE_LOCATION_ATTRIBUTE = "def:ArchiveLocationID";

    public static final String IS_NON_STANDARD_ATTRIBUTE_LOCAL_NAME = "IsNonStandard";
    public static final String IS_NON_STANDARD_ATTRIBUTE = "def:IsNonStandard";

    public static final String STANDARD_OID_ATTRIBUTE_LOCAL_NAME = "StandardOID";
    public static final String STANDARD_OID_ATTRIBUTE = "def:StandardOID";

    public static final String HAS_NO_DATA_ATTRIBUTE_LOCAL_NAME = "HasNoData";
    public static final String HAS_NO_DATA_ATTRIBUTE = "def:HasNoData";

    @Nonnull
    @JsonIgnore
    private final ElementLookup<ItemReference> itemReferences = ElementLookup.newInstance(ItemReference.class, ItemReference::getItemOid);

    /**
     * Same arrangement as itemReferences, but built with ValidationRuleReference::getRuleId, so
     * lookups and removals here take a rule id.
     */
    @Nonnull
    @JsonIgnore
    private final ElementLookup<ValidationRuleReference> ruleReferences = ElementLookup.newInstance(ValidationRuleReference.class, ValidationRuleReference::getRuleId);

    /**
     * Optional single child; NON_NULL leaves the "description" property out of JSON while it is
     * unset.
     */
    @JsonProperty("description")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private Description description;

    /**
     * Insertion-ordered and may hold equal aliases more than once; NON_EMPTY drops the "aliases"
     * property from JSON when the list is empty.
     */
    @JsonProperty("aliases")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<Alias> aliases = new ArrayList<>();

    @JsonProperty("datasetClass")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private DatasetClass datasetClass;

    @JsonProperty("document")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private Document document;

    /**
     * Returns null when this group has no OID; otherwise it returns a new ItemGroupReference whose
     * ItemGroupOID is this group's OID, via ItemGroupReference.fromOid. Example: OID "IG.DM" gives
     * a reference to "IG.DM".
     */
    @Nullable
    public ItemGroupReference asReference() {
        String oid = getOid();
        return oid == null ? null : ItemGroupReference.fromOid(oid);
    }

    @JsonProperty("itemReferences")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private Collection<ItemReference> getItemReferencesInitializer() {
        return itemReferences.getElements();
    }

    /**
     * Jackson counterpart for the rule lookup, written as "ruleReferences" and omitted when empty.
     */
    @JsonProperty("ruleReferences")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private Collection<ValidationRuleReference> getRuleReferencesInitializer() {
        return ruleReferences.getElements();
    }

    @Override
    @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    public void addItemReference(@Nonnull final ItemReference reference) {
        itemReferences.add(reference);
    }

    public void addItemReferences(@Nonnull final Collection<ItemReference> references) {
        itemReferences.addAll(references);
    }

    /**
     * May return null per its annotation; when more than one reference can share the OID,
     * getItemReferencesByItemOid returns them as a collection.
     */
    @Nullable
    public ItemReference getItemReferenceByItemOid(@Nonnull final String oid) {
        return itemReferences.getElement(oid);
    }

    @Nonnull
    public Collection<ItemReference> getItemReferencesByItemOid(@Nonnull final String oid) {
        return itemReferences.getElements(oid);
    }

    /**
     * Wrapped read-only, so callers cannot change the lookup through the result; changes must go
     * through the add, remove and clear methods here.
     */
    @JsonIgnore
    @Nonnull
    public Collection<ItemReference> getItemReferences() {
        return Collections.unmodifiableCollection(itemReferences.getElements());
    }

    /**
     * Removes by the item OID the lookup is keyed on and returns the removed references. The
     * overloads below instead take reference objects and return only whether anything changed.
     */
    @Nonnull
    public Collection<ItemReference> removeItemReferencesByItemOid(@Nonnull final String oid) {
        return (itemReferences.remove(oid));
    }

    public boolean removeItemReference(@Nonnull final ItemReference reference) {
        return itemReferences.remove(reference);
    }

    public boolean removeItemReferences(@Nonnull final Collection<ItemReference> references) {
        return itemReferences.removeAll(references);
    }

    public void clearItemReferences() {
        itemReferences.clear();
    }

    @Nullable
    @JsonIgnore
    public Document getDocument() {
        return document;
    }

    public void setDocument(@Nullable final Document document) {
        this.document = document;
    }

    public void addValidationRuleReference(@Nonnull final ValidationRuleReference reference) {
        ruleReferences.add(reference);
    }

    public void addValidationRuleReferences(@Nonnull final Collection<ValidationRuleReference> references) {
        ruleReferences.addAll(references);
    }

    @Nullable
    public ValidationRuleReference getValidationRuleReferenceByRuleId(@Nonnull final String ruleId) {
        return ruleReferences.getElement(ruleId);
    }

    @Nonnull
    public Collection<ValidationRuleReference> getValidationRuleReferencesByRuleId(String ruleId) {
        return ruleReferences.getElements(ruleId);
    }

    @JsonIgnore
    @Nonnull
    public Collection<ValidationRuleReference> getValidationRuleReferences() {
        // Read-only wrapper, as with getItemReferences.
        return Collections.unmodifiableCollection(ruleReferences.getElements());
    }

    /**
     * Takes a rule id, not a reference object, and returns what the lookup removed for that id.
     */
    @Nonnull
    public Collection<ValidationRuleReference> removeValidationRuleReferences(@Nonnull final String ruleId) {
        return (ruleReferences.remove(ruleId));
    }

    public boolean removeValidationRuleReference(@Nonnull final ValidationRuleReference reference) {
        return ruleReferences.remove(reference);
    }

    public boolean removeValidationRuleReferences(@Nonnull final Collection<ValidationRuleReference> references) {
        return ruleReferences.removeAll(references);
    }

    public void clearValidationRuleReferences() {
        ruleReferences.clear();
    }

    @Nullable
    @JsonIgnore
    public Description getDescription() {
        return description;
    }

    public void setDescription(@Nullable final Description description) {
        this.description = description;
    }

    /**
     * Objects.requireNonNull throws NullPointerException for a null alias, so the list never holds
     * null.
     */
    public void addAlias(@Nonnull final Alias alias) {
        aliases.add(Objects.requireNonNull(alias));
    }

    /**
     * Adds one at a time through addAlias, so a null element throws after the earlier aliases in
     * the collection have already been added.
     */
    public void addAliases(@Nonnull final Collection<Alias> aliases) {
        for (final Alias alias : aliases) {
            addAlias(alias);
        }
    }

    @JsonIgnore
    @Nonnull
    public Collection<Alias> getAliases() {
        return Collections.unmodifiableList(aliases);
    }

    /**
     * List.remove drops only the first alias equal to the argument.
     */
    public boolean removeAlias(@Nonnull final Alias alias) {
        return aliases.remove(alias);
    }

    /**
     * List.removeAll drops every occurrence equal to any element of the argument; true if the list
     * changed.
     */
    public boolean removeAliases(@Nonnull final Collection<Alias> aliases) {
        return this.aliases.removeAll(aliases);
    }

    public void clearAliases() {
        aliases.clear();
    }

    @Nullable
    @JsonIgnore
    public DatasetClass getDatasetClass() {
        return datasetClass;
    }

    public void setDatasetClass(@Nullable final DatasetClass datasetClass) {
        this.datasetClass = datasetClass;
    }

    /**
     * asReference and toString both depend on this value.
     */
    @JsonIgnore
    @Nullable
    public String getOid() {
        return getString(OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setOid(@Nullable String value) {
        setString(OID_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getDomain() {
        return getString(DOMAIN_ATTRIBUTE);
    }

    @JsonIgnore
    public void setDomain(@Nullable String value) {
        setString(DOMAIN_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getName() {
        return getString(NAME_ATTRIBUTE);
    }

    @JsonIgnore
    public void setName(@Nullable String value) {
        setString(NAME_ATTRIBUTE, value);
    }

    /**
     * Three-state: a Boolean that is null according to its annotation when no value is available,
     * otherwise TRUE or FALSE from the Yes/No helper.
     */
    @JsonIgnore
    @Nullable
    public Boolean isRepeating() {
        return getYesNo(REPEATING_ATTRIBUTE);
    }

    /**
     * Primitive form of isRepeating; callers supply defaultValue to getYesNoOrElse rather than
     * handling a null Boolean.
     */
    @JsonIgnore
    public boolean isRepeatingOrElse(boolean defaultValue) {
        return getYesNoOrElse(REPEATING_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setRepeating(@Nullable Boolean value) {
        setYesNo(REPEATING_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public Boolean isReferenceData() {
        return getYesNo(IS_REFERENCE_DATA_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isReferenceDataOrElse(boolean defaultValue) {
        return getYesNoOrElse(IS_REFERENCE_DATA_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setReferenceData(@Nullable Boolean value) {
        setYesNo(IS_REFERENCE_DATA_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getSasDatasetName() {
        return getString(SAS_DATASET_NAME_ATTRIBUTE);
    }

    @JsonIgnore
    public void setSasDatasetName(@Nullable String value) {
        setString(SAS_DATASET_NAME_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getPurpose() {
        return getString(PURPOSE_ATTRIBUTE);
    }

    @JsonIgnore
    public void setPurpose(@Nullable String purpose) {
        setString(PURPOSE_ATTRIBUTE, purpose);
    }

    /**
     * Reads the def:Label attribute as a plain string; the description child element is held
     * separately.
     */
    @JsonIgnore
    @Nullable
    public String getLegacyLabel() {
        return getString(LABEL_ATTRIBUTE);
    }

    @JsonIgnore
    public void setLegacyLabel(@Nullable String value) {
        setString(LABEL_ATTRIBUTE, value);
    }

    /**
     * A string attribute stored under def:Class, separate from the datasetClass child element. The
     * two can both be set, and getDatasetClass never reads this one.
     */
    @JsonIgnore
    @Nullable
    public String getLegacyDatasetClass() {
        return getString(CLASS_ATTRIBUTE);
    }

    @JsonIgnore
    public void setLegacyDatasetClass(@Nullable String value) {
        setString(CLASS_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getStructure() {
        return getString(STRUCTURE_ATTRIBUTE);
    }

    @JsonIgnore
    public void setStructure(@Nullable String value) {
        setString(STRUCTURE_ATTRIBUTE, value);
    }

    /**
     * The whole def:DomainKeys value as one unparsed string.
     */
    @JsonIgnore
    @Nullable
    public String getLegacyDomainKeys() {
        return getString(DOMAIN_KEYS_ATTRIBUTE);
    }

    @JsonIgnore
    public void setLegacyDomainKeys(@Nullable String keys) {
        setString(DOMAIN_KEYS_ATTRIBUTE, keys);
    }

    @JsonIgnore
    @Nullable
    public String getCommentOid() {
        return getString(COMMENT_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setCommentOid(@Nullable String value) {
        setString(COMMENT_OID_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getArchiveLocationId() {
        return getString(ARCHIVE_LOCATION_ATTRIBUTE);
    }

    @JsonIgnore
    public void setArchiveLocationId(@Nullable String value) {
        setString(ARCHIVE_LOCATION_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public Boolean isNonStandard() {
        return getYesNo(IS_NON_STANDARD_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isNonStandardOrElse(boolean defaultValue) {
        return getYesNoOrElse(IS_NON_STANDARD_ATTRIBUTE, defaultValue);
    }

    /**
     * Writes through setYesNull, not the setYesNo used by setRepeating and setReferenceData.
     */
    @JsonIgnore
    public void setNonStandard(@Nullable Boolean value) {
        setYesNull(IS_NON_STANDARD_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getStandardOid() {
        return getString(STANDARD_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setStandardOid(@Nullable String value) {
        setString(STANDARD_OID_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public Boolean isHasNoData() {
        return getYesNo(HAS_NO_DATA_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isHasNoDataOrElse(boolean defaultValue) {
        return getYesNoOrElse(HAS_NO_DATA_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setHasNoData(@Nullable Boolean value) {
        // Also writes through setYesNull, like setNonStandard.
        setYesNull(HAS_NO_DATA_ATTRIBUTE, value);
    }

    /**
     * Builds a new list on each call, in a fixed order: description, item references, aliases,
     * dataset class, document, rule references. Absent single children are skipped, so callers can
     * change the list without touching this group.
     */
    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        final List<AbstractElement> children = new ArrayList<>();
        if (description != null) {
            children.add(description);
        }
        children.addAll(itemReferences.getElements());
        children.addAll(aliases);
        if (datasetClass != null) {
            children.add(datasetClass);
        }
        if (document != null) {
            children.add(document);
        }
        children.addAll(ruleReferences.getElements());
        return children;
    }

    /**
     * Null name or OID prints as "null" through string concatenation. Example: name "DM", OID
     * "IG.DM" gives "Item Group: DM (IG.DM)".
     */
    @Override
    @Nonnull
    public String toString() {
        return "Item Group: " + getName() + " (" + getOid() + ")";
    }

    /**
     * Inherited state goes through deepCopyCommon. Each child is then copied and added through the
     * public adders, so the copy's two lookups are filled by their own add calls and share no
     * child objects with this group.
     */
    @Override
    @Nonnull
    public ItemGroup deepCopy() {
        final ItemGroup copy = new ItemGroup();
        deepCopyCommon(copy);
        if (description != null) {
            copy.setDescription(description.deepCopy());
        }
        for (final ItemReference reference : itemReferences.getElements()) {
            copy.addItemReference(reference.deepCopy());
        }
        for (final Alias alias : aliases) {
            copy.addAlias(alias.deepCopy());
        }
        if (datasetClass != null) {
            copy.setDatasetClass(datasetClass.deepCopy());
        }
        if (document != null) {
            copy.setDocument(document.deepCopy());
        }
        for (final ValidationRuleReference reference : ruleReferences.getElements()) {
            copy.addValidationRuleReference(reference.deepCopy());
        }
        return copy;
    }

}
