/*
 * Shared base for terms that holds four optional children as Jackson-serialized fields: alias,
 * synonym list, definition and preferred term. Five more values, namely coded value, rank, order
 * number, the extended-value flag and the external code ID, live in the inherited attribute store
 * behind typed get and set helpers. The attribute accessors are marked JsonIgnore, so only the
 * fields are exposed to Jackson. deepCopyCommon extends the inherited copy step, so a subclass
 * copy that calls it gets both the base state and copies of these children.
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

public abstract class Term extends AbstractElement {

    public static final String CODED_VALUE_ATTRIBUTE = "CodedValue";
    public static final String RANK_ATTRIBUTE = "Rank";
    public static final String ORDER_NUMBER_ATTRIBUTE = "OrderNumber";
    public static final String EXTENDED_VALUE_ATTRIBUTE_LOCAL_NAME = "ExtendedValue";
    /**
     * The extended-value and external-code-ID attribute names carry the "def:" and "nciodm:"
     * prefixes, while the other three names are unprefixed.
     */
    public static final String EXTENDED_VALUE_ATTRIBUTE = "def:" + EXTENDED_VALUE_ATTRIBUTE_LOCAL_NAME;
    public static final String EXTERNAL_CODE_ID_ATTRIBUTE_LOCAL_NAME = "ExtCodeID";
    public static final String EXTERNAL_CODE_ID_ATTRIBUTE = "nciodm:" + EXTERNAL_CODE_ID_ATTRIBUTE_LOCAL_NAME;

    /**
     * Left out of the JSON when null.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private Alias alias;

    /**
     * Synonyms keep insertion order and allow duplicates; the list is left out of the JSON while
     * empty.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<CdiscSynonym> synonyms = new ArrayList<>();

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private CdiscDefinition definition;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private PreferredTerm preferredTerm;

    /**
     * Only subclasses can create terms.
     */
    protected Term() {}

    @JsonIgnore
    @Nullable
    public Alias getAlias() {
        return alias;
    }

    public void setAlias(@Nullable final Alias alias) {
        this.alias = alias;
    }

    /**
     * A null argument throws before the list changes.
     */
    public void addCdiscSynonym(@Nonnull final CdiscSynonym cdiscSynonym) {
        Objects.requireNonNull(cdiscSynonym);
        synonyms.add(cdiscSynonym);
    }

    /**
     * A null element throws when it is reached, and the synonyms before it stay added.
     */
    public void addCdiscSynonyms(@Nonnull final Collection<CdiscSynonym> cdiscSynonyms) {
        for (final CdiscSynonym cdiscSynonym : cdiscSynonyms) {
            addCdiscSynonym(cdiscSynonym);
        }
    }

    @JsonIgnore
    @Nonnull
    public Collection<CdiscSynonym> getCdiscSynonyms() {
        // A live view that callers cannot use to change the list.
        return Collections.unmodifiableList(synonyms);
    }

    public boolean removeCdiscSynonym(@Nonnull final CdiscSynonym cdiscSynonym) {
        return synonyms.remove(cdiscSynonym);
    }

    public boolean removeCdiscSynonyms(@Nonnull final Collection<CdiscSynonym> cdiscSynonyms) {
        // removeAll drops every entry equal to any element of the argument, including all
        // duplicates, and returns true if anything was removed.
        return synonyms.removeAll(cdiscSynonyms);
    }

    public void clearCdiscSynonyms() {
        synonyms.clear();
    }

    @JsonIgnore
    @Nullable
    public CdiscDefinition getCdiscDefinition() {
        return definition;
    }

    @JsonIgnore
    public void setCdiscDefinition(@Nullable final CdiscDefinition definition) {
        this.definition = definition;
    }

    @JsonIgnore
    @Nullable
    public PreferredTerm getPreferredTerm() {
        return preferredTerm;
    }

    @JsonIgnore
    public void setPreferredTerm(@Nullable final PreferredTerm preferredTerm) {
        this.preferredTerm = preferredTerm;
    }

    @JsonIgnore
    @Nullable
    public String getCodedValue() {
        return getString(CODED_VALUE_ATTRIBUTE);
    }

    @JsonIgnore
    public void setCodedValue(@Nullable final String value) {
        setString(CODED_VALUE_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public Integer getRank() {
        return getInteger(RANK_ATTRIBUTE);
    }

    @JsonIgnore
    public int getRankOrElse(final int defaultValue) {
        return getIntegerOrElse(RANK_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setRank(@Nullable final Integer rank) {
        setInteger(RANK_ATTRIBUTE, rank);
    }

    @JsonIgnore
    @Nullable
    public Integer getOrderNumber() {
        return getInteger(ORDER_NUMBER_ATTRIBUTE);
    }

    @JsonIgnore
    public int getOrderNumberOrElse(final int defaultValue) {
        return getIntegerOrElse(ORDER_NUMBER_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setOrderNumber(@Nullable final Integer orderNumber) {
        setInteger(ORDER_NUMBER_ATTRIBUTE, orderNumber);
    }

    @JsonIgnore
    @Nullable
    public Boolean isExtendedValue() {
        return getYesNo(EXTENDED_VALUE_ATTRIBUTE);
    }

    @JsonIgnore
    public boolean isExtendedValueOrElse(final boolean defaultValue) {
        return getYesNoOrElse(EXTENDED_VALUE_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setExtendedValue(@Nullable final Boolean isExtendedValue) {
        setYesNull(EXTENDED_VALUE_ATTRIBUTE, isExtendedValue);
    }

    @JsonIgnore
    @Nullable
    public String getExternalCodeId() {
        return getString(EXTERNAL_CODE_ID_ATTRIBUTE);
    }

    @JsonIgnore
    public void setExternalCodeId(@Nullable final String externalCodeId) {
        setString(EXTERNAL_CODE_ID_ATTRIBUTE, externalCodeId);
    }

    @Override
    protected void deepCopyCommon(@Nonnull final AbstractElement target) {
        // The cast throws ClassCastException for a target that is not a Term.
        final Term term = (Term) target;

        // The inherited state is copied before the children.
        super.deepCopyCommon(term);

        // Null children are skipped, so a freshly created target keeps null there.
        if (alias != null) {
            term.setAlias(alias.deepCopy());
        }

        // Synonym copies are appended to whatever the target already holds, so a target with
        // existing synonyms ends up with both sets.
        for (final CdiscSynonym synonym : synonyms) {
            term.addCdiscSynonym(synonym.deepCopy());
        }

        if (definition != null) {
            term.setCdiscDefinition(definition.deepCopy());
        }

        if (preferredTerm != null) {
            term.setPreferredTerm(preferredTerm.deepCopy());
        }
    }

}
