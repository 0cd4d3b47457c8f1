/*
 * Models a define.xml CodeList. Scalar attributes such as OID, Name and DataType, plus the nciodm
 * and def extensions, are stored under their qualified names through the inherited
 * getString/setString and yes/no helpers. Child elements live in fields: three ordered lists for
 * enumerated items, code list items and CDISC synonyms, and five nullable single children. The add
 * methods reject null, which lets getRecognizedElements append the lists whole.
 * getRecognizedElements and deepCopy walk the children in the same fixed order, and each list
 * getter hands out a read-only view of the live list.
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

public final class CodeList extends AbstractElement {

    public static final String ELEMENT = "CodeList";
    public static final String OID_ATTRIBUTE = "OID";
    public static final String NAME_ATTRIBUTE = "Name";
    public static final String DATA_TYPE_ATTRIBUTE = "DataType";
    public static final String SAS_FORMAT_NAME_ATTRIBUTE = "SASFormatName";
    public static final String EXTERNAL_CODE_ID_ATTRIBUTE_LOCAL_NAME = "ExtCodeID";
    /**
     * Attribute keys include their namespace prefix, for example "nciodm:ExtCodeID" or
     * "def:CommentOID"; each *_LOCAL_NAME constant holds the part after the colon.
     */
    public static final String EXTERNAL_CODE_ID_ATTRIBUTE = "nciodm:"
                                                            + EXTERNAL_CODE_ID_ATTRIBUTE_LOCAL_NAME;
    public static final String CODE_LIST_EXTENSIBLE_ATTRIBUTE_LOCAL_NAME = "CodeListExtensible";
    public static final String CODE_LIST_EXTENSIBLE_ATTRIBUTE
            = "nciodm:" + CODE_LIST_EXTENSIBLE_ATTRIBUTE_LOCAL_NAME;
    public static final String IS_NON_STANDARD_ATTRIBUTE_LOCAL_NAME = "IsNonStandard";
    public static final String IS_NON_STANDARD_ATTRIBUTE = "def:"
                                                           + IS_NON_STANDARD_ATTRIBUTE_LOCAL_NAME;
    public static final String STANDARD_OID_ATTRIBUTE_LOCAL_NAME = "StandardOID";
    public static final String STANDARD_OID_ATTRIBUTE = "def:"
                                                        + STANDARD_OID_ATTRIBUTE_LOCAL_NAME;
    public static final String COMMENT_OID_ATTRIBUTE_LOCAL_NAME = "CommentOID";
    public static final String COMMENT_OID_ATTRIBUTE = "def:"
                                                       + COMMENT_OID_ATTRIBUTE_LOCAL_NAME;

    //
    //
    //
    // define.xml properties
    //
    //
    //

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<EnumeratedItem> enumeratedItems;

    /**
     * As with the other two lists, NON_EMPTY leaves it out of JSON when it is empty. Because the
     * field is final, the constructor creates the list once and only its contents change
     * afterwards.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<CodeListItem> codeListItems;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<CdiscSynonym> synonyms;

    /**
     * This and the four fields below are optional single children; NON_NULL leaves each one out of
     * JSON while it is unset.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private Description description;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private ExternalCodeList externalCodeList;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private Alias alias;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private CdiscSubmissionValue submissionValue;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private PreferredTerm preferredTerm;

    //
    //
    //
    // Basics
    //
    //
    //

    public CodeList() {

        // All three lists must exist before any add call, because the add methods,
        // getRecognizedElements and deepCopy use them without null checks.
        enumeratedItems = new ArrayList<>();
        codeListItems = new ArrayList<>();
        synonyms = new ArrayList<>();

    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    //
    //
    //
    // Child elements and attributes
    //
    //
    //

    @Nullable
    @JsonIgnore
    public Description getDescription() {
        return description;
    }

    public void setDescription(@Nullable final Description value) {
        this.description = value;
    }

    @Nullable
    @JsonIgnore
    public CdiscSubmissionValue getCdiscSubmissionValue() {
        return submissionValue;
    }

    public void setCdiscSubmissionValue(@Nullable final CdiscSubmissionValue value) {
        this.submissionValue = value;
    }

    public void addCdiscSynonym(@Nonnull final CdiscSynonym value) {
        // requireNonNull throws NullPointerException before the list is touched, which keeps nulls
        // out; duplicates are accepted, since this is a plain ArrayList.
        this.synonyms.add(Objects.requireNonNull(value));
    }

    public void addCdiscSynonyms(@Nonnull final Collection<CdiscSynonym> values) {
        // Each value goes through addCdiscSynonym, so a null partway through throws after the
        // earlier values have already been added.
        for (CdiscSynonym value : values) {
            addCdiscSynonym(value);
        }
    }

    @JsonIgnore
    @Nonnull
    public Collection<CdiscSynonym> getCdiscSynonyms() {
        // A live read-only view: later adds and removes show through it, but modifying it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(synonyms);
    }

    public boolean removeCdiscSynonym(@Nonnull final CdiscSynonym value) {
        // Removes only the first equal entry, whereas removeCdiscSynonyms removes every occurrence
        // of each given value.
        return this.synonyms.remove(value);
    }

    public boolean removeCdiscSynonyms(@Nonnull final Collection<CdiscSynonym> values) {
        return this.synonyms.removeAll(values);
    }

    public void clearCdiscSynonyms() {
        this.synonyms.clear();
    }

    @Nullable
    @JsonIgnore
    public PreferredTerm getPreferredTerm() {
        return preferredTerm;
    }

    public void setPreferredTerm(@Nullable final PreferredTerm value) {
        this.preferredTerm = value;
    }

    @JsonIgnore
    @Nullable
    public CodeListReference asReference() {

        String oid = getOid();

        // Without an OID there is nothing to reference, so the result is null; an OID of "CL.NY"
        // gives CodeListReference.fromOid("CL.NY").
        return oid == null ? null : CodeListReference.fromOid(oid);

    }

    //
    //
    //
    // Mappings
    //
    //
    //

    public void addCodeListItem(@Nonnull final CodeListItem value) {
        // Follows the same rule as the synonym list: a null is rejected before it can enter
        // codeListItems.
        this.codeListItems.add(Objects.requireNonNull(value));
    }

    public void addCodeListItems(@Nonnull final Collection<CodeListItem> values) {
        // A null in values throws after the preceding items have already been added.
        for (CodeListItem codeListItem : values) {
            addCodeListItem(codeListItem);
        }
    }

    @JsonIgnore
    @Nonnull
    public Collection<CodeListItem> getCodeListItems() {
        // A read-only view over the live list; callers must use the add and remove methods to
        // change it.
        return Collections.unmodifiableList(codeListItems);
    }

    public boolean removeCodeListItem(@Nonnull final CodeListItem value) {
        return this.codeListItems.remove(value);
    }

    public boolean removeCodeListItems(@Nonnull final Collection<CodeListItem> values) {
        return this.codeListItems.removeAll(values);
    }

    public void clearCodeListItems() {
        this.codeListItems.clear();
    }

    public void addEnumeratedItem(@Nonnull final EnumeratedItem value) {
        // Rejects null, like the other add methods, so enumeratedItems can be appended in
        // getRecognizedElements without a check.
        this.enumeratedItems.add(Objects.requireNonNull(value));
    }

    public void addEnumeratedItems(@Nonnull final Collection<EnumeratedItem> values) {
        for (EnumeratedItem enumeratedItem : values) {
            addEnumeratedItem(enumeratedItem);
        }
    }

    @JsonIgnore
    @Nonnull
    public Collection<EnumeratedItem> getEnumeratedItems() {
        // Same live, read-only view as the other list getters.
        return Collections.unmodifiableList(enumeratedItems);
    }

    public boolean removeEnumeratedItem(@Nonnull final EnumeratedItem value) {
        return this.enumeratedItems.remove(value);
    }

    public boolean removeEnumeratedItems(@Nonnull final Collection<EnumeratedItem> values) {
        return this.enumeratedItems.removeAll(values);
    }

    public void clearEnumeratedItems() {
        this.enumeratedItems.clear();
    }

    @Nullable
    @JsonIgnore
    public ExternalCodeList getExternalCodeList() {
        return externalCodeList;
    }

    public void setExternalCodeList(@Nullable final ExternalCodeList value) {
        this.externalCodeList = value;
    }

    @Nullable
    @JsonIgnore
    public Alias getAlias() {
        return alias;
    }

    public void setAlias(@Nullable final Alias value) {
        this.alias = value;
    }

    @JsonIgnore
    @Nullable
    public String getOid() {
        // Attributes are kept in the inherited storage under OID_ATTRIBUTE rather than in a field;
        // @JsonIgnore on these accessors keeps them out of Jackson's property set.
        return getString(OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setOid(@Nullable final String value) {
        setString(OID_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getName() {
        return getString(NAME_ATTRIBUTE);
    }

    @JsonIgnore
    public void setName(@Nullable final String value) {
        setString(NAME_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getDataType() {
        return getString(DATA_TYPE_ATTRIBUTE);
    }

    @JsonIgnore
    public void setDataType(@Nullable final String value) {
        setString(DATA_TYPE_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getSasFormatName() {
        return getString(SAS_FORMAT_NAME_ATTRIBUTE);
    }

    @JsonIgnore
    public void setSasFormatName(@Nullable final String value) {
        setString(SAS_FORMAT_NAME_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getExternalCodeId() {
        return getString(EXTERNAL_CODE_ID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setExternalCodeId(@Nullable final String value) {
        setString(EXTERNAL_CODE_ID_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public Boolean isExtensible() {
        // Boxed and @Nullable, unlike isExtensibleOrElse, which returns a primitive and passes the
        // caller's defaultValue to getYesNoOrElse.
        return getYesNo(CODE_LIST_EXTENSIBLE_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isExtensibleOrElse(final boolean defaultValue) {
        return getYesNoOrElse(CODE_LIST_EXTENSIBLE_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setExtensible(@Nullable final Boolean value) {
        setYesNo(CODE_LIST_EXTENSIBLE_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public Boolean isNonStandard() {
        // Reads the "def:IsNonStandard" attribute, with the same boxed, nullable form as
        // isExtensible.
        return getYesNo(IS_NON_STANDARD_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isNonStandardOrElse(final boolean defaultValue) {
        return getYesNoOrElse(IS_NON_STANDARD_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setNonStandard(@Nullable final Boolean value) {
        setYesNull(IS_NON_STANDARD_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getStandardOid() {
        return getString(STANDARD_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setStandardOid(@Nullable final String value) {
        setString(STANDARD_OID_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getCommentOid() {
        return getString(COMMENT_OID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setCommentOid(@Nullable final String value) {
        setString(COMMENT_OID_ATTRIBUTE, value);
    }

    //
    //
    //
    // Tree methods
    //
    //
    //

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Children come out in a fixed order: description, enumerated items, code list items,
        // external code list, alias, submission value, synonyms, then preferred term. A new list
        // is built on each call.
        List<AbstractElement> children = new ArrayList<>();

        if (description != null) {
            children.add(description);
        }
        // Null checks are performed by the add methods
        children.addAll(enumeratedItems);
        children.addAll(codeListItems);
        if (externalCodeList != null) {
            children.add(externalCodeList);
        }
        if (alias != null) {
            children.add(alias);
        }
        if (submissionValue != null) {
            children.add(submissionValue);
        }
        children.addAll(synonyms);
        if (preferredTerm != null) {
            children.add(preferredTerm);
        }

        return children;
    }

    //
    //
    //
    // Misc
    //
    //
    //

    @Nonnull
    @Override
    public String toString() {
        // Name "No Yes Response" with OID "CL.NY" gives "Code List: No Yes Response (CL.NY)"; a
        // null name or OID prints as "null".
        return "Code List: " + getName() + " (" + getOid() + ')';
    }

    //
    //
    //
    // Factory methods
    //
    //
    //

    @Nonnull
    @Override
    public CodeList deepCopy() {

        CodeList copy = new CodeList();

        // Set common properties
        deepCopyCommon(copy);

        // Set unique properties
        if (description != null) {
            // Each child goes through its own deepCopy and the matching setter or add method, in
            // the same order getRecognizedElements uses.
            copy.setDescription(description.deepCopy());
        }
        for (EnumeratedItem enumeratedItem : enumeratedItems) {
            copy.addEnumeratedItem(enumeratedItem.deepCopy());
        }
        for (CodeListItem codeListItem : codeListItems) {
            copy.addCodeListItem(codeListItem.deepCopy());
        }
        if (externalCodeList != null) {
            copy.setExternalCodeList(externalCodeList.deepCopy());
        }
        if (alias != null) {
            copy.setAlias(alias.deepCopy());
        }
        if (submissionValue != null) {
            copy.setCdiscSubmissionValue(submissionValue.deepCopy());
        }
        for (CdiscSynonym synonym : synonyms) {
            // The copied synonyms pass through addCdiscSynonym, so the copy's list gets the same
            // null check.
            copy.addCdiscSynonym(synonym.deepCopy());
        }
        if (preferredTerm != null) {
            copy.setPreferredTerm(preferredTerm.deepCopy());
        }

        return copy;

    }

}
