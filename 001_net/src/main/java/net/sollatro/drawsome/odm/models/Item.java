/*
 * Models an ODM ItemDef element in two layers. Scalar attributes such as OID, Name, DataType and
 * Length are read and written through the inherited getString/setString/getInteger helpers, keyed
 * by attribute name, while child elements live in typed fields and lists. getRecognizedElements
 * and deepCopy walk those children in one fixed order: description, question, measurement unit
 * references, code list, aliases, origins, value list. Jackson writes the child fields under their
 * @JsonProperty names, while the attribute getters are @JsonIgnore. Measurement unit references
 * are held in an ElementLookup keyed by measurement unit OID rather than in a plain list.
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
 * Represents an ODM ItemDef
 */
public final class Item extends AbstractElement {
    /**
     * Tag name returned by getElementName; the constants after it are attribute names used as keys
     * into the inherited attribute storage.
     */
    public static final String ELEMENT = "ItemDef";
    public static final String OID_ATTRIBUTE = "OID";
    public static final String NAME_ATTRIBUTE = "Name";
    public static final String DATA_TYPE_ATTRIBUTE = "DataType";
    public static final String LENGTH_ATTRIBUTE = "Length";
    public static final String SIGNIFICANT_DIGITS_ATTRIBUTE = "SignificantDigits";
    public static final String SAS_FIELD_NAME_ATTRIBUTE = "SASFieldName";
    /**
     * Each LOCAL_NAME constant holds a prefixed attribute's name without its namespace prefix; the
     * getters and setters below key on the prefixed form, such as def:DisplayFormat.
     */
    @SuppressWarnings("unused")
    public static final String DISPLAY_FORMAT_ATTRIBUTE_LOCAL_NAME = "DisplayFormat";
    public static final String DISPLAY_FORMAT_ATTRIBUTE = "def:DisplayFormat";
    @SuppressWarnings("unused")
    public static final String COMMENT_OID_ATTRIBUTE_LOCAL_NAME = "CommentOID";
    public static final String COMMENT_OID_ATTRIBUTE = "def:CommentOID";
    @SuppressWarnings("unused")
    public static final String DECODED_VARIABLE_ATTRIBUTE_LOCAL_NAME = "DecodedVariable";
    public static final String VAL_DECODED_VARIABLE_ATTRIBUTE = "val:DecodedVariable";
    public static final String ORIGIN_ATTRIBUTE = "Origin";
    public static final String COMMENT_ATTRIBUTE = "Comment";
    @SuppressWarnings("unused")
    public static final String LABEL_ATTRIBUTE_LOCAL_NAME = "Label";
    public static final String LABEL_ATTRIBUTE = "def:Label";
    @SuppressWarnings("unused")
    public static final String COMPUTATION_METHOD_OID_ATTRIBUTE_LOCAL_NAME = "ComputationMethodOID";
    public static final String COMPUTATION_METHOD_OID_ATTRIBUTE = "def:ComputationMethodOID";

    /**
     * Kept in insertion order and only ever cleared, never replaced, so views handed out by
     * getOrigins stay attached; NON_EMPTY leaves the key out of JSON when the list is empty.
     */
    @Nonnull
    @JsonProperty(value = "origins")
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private final List<Origin> origins;
    /**
     * Optional single child; NON_NULL drops it from JSON when unset, and getRecognizedElements and
     * deepCopy skip it when null.
     */
    @Nullable
    @JsonProperty(value = "description")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Description description;
    @Nullable
    @JsonProperty(value = "codeList")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private CodeListReference codeList;
    @Nullable
    @JsonProperty(value = "valueList")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private ValueListReference valueList;
    @Nullable
    @JsonProperty(value = "question")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Question question;
    /**
     * The lookup object itself is not serialized; its contents are written under
     * measurementUnitReferences by the private getter below.
     */
    @Nonnull
    @JsonIgnore
    private final ElementLookup<MeasurementUnitReference> measurementUnitReferences;
    @Nonnull
    @JsonProperty(value = "aliases")
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private final List<Alias> aliases;

    public Item() {
        super();

        this.origins = new ArrayList<>();
        // The key extractor indexes each reference by its measurement unit OID, which is the key
        // the ByMeasurementUnitOid methods look up and remove by.
        this.measurementUnitReferences = ElementLookup.newInstance(MeasurementUnitReference.class, MeasurementUnitReference::getMeasurementUnitOid);
        this.aliases = new ArrayList<>();
    }

    /**
     * Used for serialization
     */
    @SuppressWarnings("unused")
    @JsonProperty(value = "measurementUnitReferences")
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private Collection<MeasurementUnitReference> getMeasurementUnitReferencesInitializer() {
        // Gives Jackson the lookup's elements to write as a collection; NON_EMPTY omits the key
        // when there are none.
        return this.measurementUnitReferences.getElements();
    }

    @Override
    @Nonnull
    public String getElementName() {
        return Item.ELEMENT;
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    @Nullable
    public ItemReference asReference() {
        // Without an OID there is nothing to point at, so null is returned instead of building a
        // reference from a null key.
        String oid = this.getOid();

        if (oid == null) {
            return null;
        }
        else {
            return ItemReference.fromOid(oid);
        }
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public Description getDescription() {
        return this.description;
    }

    public void setDescription(@Nullable Description description) {
        this.description = description;
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public CodeListReference getCodeListReference() {
        return this.codeList;
    }

    public void setCodeListReference(@Nullable CodeListReference reference) {
        this.codeList = reference;
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public ValueListReference getValueListReference() {
        return this.valueList;
    }

    public void setValueListReference(@Nullable ValueListReference reference) {
        this.valueList = reference;
    }

    public void addOrigin(@Nonnull Origin origin) {
        // Throws NullPointerException up front, so the list never holds a null child for
        // getRecognizedElements or deepCopy to trip over.
        Objects.requireNonNull(origin);

        this.origins.add(origin);
    }

    public void addOrigins(@Nonnull Collection<Origin> origins) {
        // Each entry goes through addOrigin, so a null entry throws partway, leaving the origins
        // before it already added; a null collection throws as soon as iteration starts.
        for (Origin origin : origins) {
            this.addOrigin(origin);
        }
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    @Nonnull
    public Collection<Origin> getOrigins() {
        // Read-only view backed by the live list: later adds and removes show through it, but
        // callers must change the list through the add and remove methods.
        return Collections.unmodifiableList(this.origins);
    }

    @SuppressWarnings("unused")
    public boolean removeOrigin(@Nonnull Origin origin) {
        // List.remove drops only the first element equal to the argument by equals, and reports
        // whether one was found.
        return this.origins.remove(origin);
    }

    @SuppressWarnings("unused")
    public boolean removeOrigins(@Nonnull Collection<Origin> origins) {
        // Drops every element equal to any member of the argument, duplicates included; returns
        // true only if the list changed.
        return this.origins.removeAll(origins);
    }

    @SuppressWarnings("unused")
    public void clearOrigins() {
        this.origins.clear();
    }

    @Nullable
    @SuppressWarnings("unused")
    public Question getQuestion() {
        return this.question;
    }

    public void setQuestion(@Nullable Question question) {
        this.question = question;
    }

    @Nullable
    @SuppressWarnings("unused")
    public MeasurementUnitReference getMeasurementUnitReferenceByMeasurementUnitOid(@Nonnull String oid) {
        // Single-result lookup by measurement unit OID; the plural method below returns a
        // collection for the same key.
        return this.measurementUnitReferences.getElement(oid);
    }

    @Nonnull
    @SuppressWarnings("unused")
    public Collection<MeasurementUnitReference> getMeasurementUnitReferencesByMeasurementUnitOid(@Nonnull String oid) {
        return this.measurementUnitReferences.getElements(oid);
    }

    @Nonnull
    @SuppressWarnings("unused")
    public Collection<MeasurementUnitReference> getMeasurementUnitReferences() {
        // Wrapped read-only, so public callers change the lookup only through the add and remove
        // methods.
        return Collections.unmodifiableCollection(this.measurementUnitReferences.getElements());
    }

    public void addMeasurementUnitReference(@Nonnull MeasurementUnitReference reference) {
        this.measurementUnitReferences.add(reference);
    }

    public void addMeasurementUnitReferences(@Nonnull Collection<MeasurementUnitReference> references) {
        this.measurementUnitReferences.addAll(references);
    }

    @Nonnull
    @SuppressWarnings("unused")
    public Collection<MeasurementUnitReference> removeMeasurementUnitReferencesByMeasurementUnitOid(@Nonnull String oid) {
        // Removes by key rather than by instance and hands back the removed references as a
        // collection.
        return this.measurementUnitReferences.remove(oid);
    }

    @SuppressWarnings("unused")
    public boolean removeMeasurementUnitReference(@Nonnull MeasurementUnitReference reference) {
        return this.measurementUnitReferences.remove(reference);
    }

    @SuppressWarnings("unused")
    public boolean removeMeasurementUnitReferences(@Nonnull Collection<MeasurementUnitReference> references) {
        return this.measurementUnitReferences.removeAll(references);
    }

    @SuppressWarnings("unused")
    public void clearMeasurementUnitReferences() {
        this.measurementUnitReferences.clear();
    }

    public void addAlias(@Nonnull Alias alias) {
        // Same null rule as addOrigin, keeping nulls out of the alias list.
        Objects.requireNonNull(alias);

        this.aliases.add(alias);
    }

    public void addAliases(@Nonnull Collection<Alias> aliases) {
        // A null entry throws partway through, after the aliases before it were added.
        for (Alias alias : aliases) {
            this.addAlias(alias);
        }
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    @Nonnull
    public Collection<Alias> getAliases() {
        return Collections.unmodifiableList(this.aliases);
    }

    @SuppressWarnings("unused")
    public boolean removeAlias(@Nonnull Alias alias) {
        return this.aliases.remove(alias);
    }

    @SuppressWarnings("unused")
    public boolean removeAliases(@Nonnull Collection<Alias> aliases) {
        return this.aliases.removeAll(aliases);
    }

    @SuppressWarnings("unused")
    public void clearAliases() {
        this.aliases.clear();
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getOid() {
        // The OID is an attribute, not a field; asReference and toString both read it through
        // here.
        return this.getString(Item.OID_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setOid(@Nullable String value) {
        this.setString(Item.OID_ATTRIBUTE, value);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getName() {
        return this.getString(Item.NAME_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setName(@Nullable String value) {
        this.setString(Item.NAME_ATTRIBUTE, value);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getDataType() {
        return this.getString(Item.DATA_TYPE_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setDataType(@Nullable String value) {
        this.setString(Item.DATA_TYPE_ATTRIBUTE, value);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public Integer getLength() {
        return this.getInteger(Item.LENGTH_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public int getLengthOrElse(int defaultValue) {
        // Primitive-int counterpart of getLength, leaving the fallback to getIntegerOrElse with
        // defaultValue.
        return this.getIntegerOrElse(Item.LENGTH_ATTRIBUTE, defaultValue);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setLength(@Nullable Integer value) {
        this.setInteger(Item.LENGTH_ATTRIBUTE, value);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public Integer getSignificantDigits() {
        return this.getInteger(Item.SIGNIFICANT_DIGITS_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public int getSignificantDigitsOrElse(int defaultValue) {
        return this.getIntegerOrElse(Item.SIGNIFICANT_DIGITS_ATTRIBUTE, defaultValue);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setSignificantDigits(@Nullable Integer digits) {
        this.setInteger(Item.SIGNIFICANT_DIGITS_ATTRIBUTE, digits);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getSasFieldName() {
        return this.getString(Item.SAS_FIELD_NAME_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setSasFieldName(@Nullable String value) {
        this.setString(Item.SAS_FIELD_NAME_ATTRIBUTE, value);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getDisplayFormat() {
        return this.getString(Item.DISPLAY_FORMAT_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setDisplayFormat(@Nullable String format) {
        this.setString(Item.DISPLAY_FORMAT_ATTRIBUTE, format);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getCommentOid() {
        return this.getString(Item.COMMENT_OID_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setCommentOid(@Nullable String oid) {
        this.setString(Item.COMMENT_OID_ATTRIBUTE, oid);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getDecodedVariable() {
        return this.getString(Item.VAL_DECODED_VARIABLE_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setDecodedVariable(@Nullable String value) {
        this.setString(Item.VAL_DECODED_VARIABLE_ATTRIBUTE, value);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getLegacyOrigin() {
        // This plain Origin attribute is separate from the Origin child elements in the origins
        // list; the two are stored independently.
        return this.getString(Item.ORIGIN_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setLegacyOrigin(@Nullable String value) {
        this.setString(Item.ORIGIN_ATTRIBUTE, value);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getLegacyComment() {
        return this.getString(Item.COMMENT_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setLegacyComment(@Nullable String value) {
        this.setString(Item.COMMENT_ATTRIBUTE, value);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getLegacyLabel() {
        return this.getString(Item.LABEL_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setLegacyLabel(@Nullable String value) {
        this.setString(Item.LABEL_ATTRIBUTE, value);
    }

    @Nullable
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getComputationMethodOid() {
        return this.getString(Item.COMPUTATION_METHOD_OID_ATTRIBUTE);
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public void setComputationMethodOid(@Nullable String value) {
        this.setString(Item.COMPUTATION_METHOD_OID_ATTRIBUTE, value);
    }

    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        // Builds a fresh list on each call in the fixed child order, skipping unset single
        // children; deepCopy adds children in the same order.
        List<AbstractElement> children = new ArrayList<>();

        if (this.description != null) {
            children.add(this.description);
        }

        if (this.question != null) {
            children.add(this.question);
        }

        children.addAll(this.measurementUnitReferences.getElements());

        if (this.codeList != null) {
            children.add(this.codeList);
        }

        children.addAll(this.aliases);
        children.addAll(this.origins);

        if (this.valueList != null) {
            children.add(this.valueList);
        }

        return children;
    }

    @Override
    @Nonnull
    public String toString() {
        // An unset name or OID prints as null; for example, an item named AGE with no OID gives
        // "Item: AGE (null)".
        return "Item: " + this.getName() + " (" + this.getOid() + ")";
    }

    @Override
    @Nonnull
    public Item deepCopy() {
        // Starts from an empty Item, lets deepCopyCommon fill the inherited part, then adds each
        // child's own deepCopy through the public setters and adders rather than the original
        // instance.
        Item copy = new Item();

        this.deepCopyCommon(copy);

        if (this.description != null) {
            copy.setDescription(this.description.deepCopy());
        }

        if (this.question != null) {
            copy.setQuestion(this.question.deepCopy());
        }

        for (MeasurementUnitReference reference : this.measurementUnitReferences.getElements()) {
            copy.addMeasurementUnitReference(reference.deepCopy());
        }

        if (this.codeList != null) {
            copy.setCodeListReference(this.codeList.deepCopy());
        }

        for (Alias alias : this.aliases) {
            copy.addAlias(alias.deepCopy());
        }

        for (Origin origin : this.origins) {
            copy.addOrigin(origin.deepCopy());
        }

        if (this.valueList != null) {
            copy.setValueListReference(this.valueList.deepCopy());
        }

        return copy;
    }
}
