/*
 * Presents one ODM value level entry as a value level model by wrapping an OdmValueLevelData and
 * forwarding nearly every accessor to it. Each property getter comes as a pair: the no-argument
 * form passes the stored inheritByDefault flag, and the other passes the caller's flag. getQnam is
 * the one method with its own logic. It needs a metadata version from the model factory and a
 * source variable whose text starts with QVAL. It finds that variable's value list, merges the
 * known and found metadata versions, and reads the QNAM value from a single equality range check
 * in the where clause. Instances hold no mutable state, so each answer depends only on the wrapped
 * data and its factory.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedOrConjunction;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.DictionaryModel;
import net.sollatro.drawsome.cdisc.models.ExpectedCodeListTemplate;
import net.sollatro.drawsome.cdisc.models.MethodModel;
import net.sollatro.drawsome.cdisc.models.OriginModel;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.enums.CheckComparator;
import net.sollatro.drawsome.odm.models.AbstractElement;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.RangeCheck;
import net.sollatro.drawsome.odm.models.ValueList;
import net.sollatro.drawsome.odm.models.WhereClause;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * An ODM-based value level model.
 *
 */
public final class OdmValueLevelModel implements ValueLevelModel, OdmItemModel {
    /**
     * Backing data for every property lookup; each getter below forwards to it, so the data object
     * decides how inherited values are resolved.
     */
    @Nonnull
    private final OdmValueLevelData data;
    /**
     * Fixed at construction and passed to the data by each no-argument overload, so getLength()
     * gives the same result as getLength(inheritByDefault).
     */
    private final boolean inheritByDefault;

    /**
     * Constructs a new ODM value level model.
     *
     * @param data             The underlying value level data.
     * @param inheritByDefault Whether properties are inherited when no inherit flag is given.
     */
    OdmValueLevelModel(@Nonnull OdmValueLevelData data, boolean inheritByDefault) {
        // The constructor is package-private, so only code in this package can create instances;
        // the reference is stored as given, with no null check behind the annotation.
        this.data = data;
        this.inheritByDefault = inheritByDefault;
    }

    /**
     * Not part of either interface; this gives ODM callers the document the value level came from.
     */
    @Nonnull
    public OdmDocument getValueLevelDocument() { return data.getValueLevelDocument(); }

    @Override public String getSourceVariableText() { return data.getSourceVariableText(); }

    @Override public OdmVariableModel getSourceVariable() { return data.getSourceVariable(); }

    @Nonnull public ValueList getValueList() { return data.getValueList(); }

    @Override @Nullable public ItemReference getItemReference() { return data.getItemReference(); }

    @Override @Nonnull public Item getItem() { return data.getItem(); }

    @Override @Nullable public String getOid() { return data.getOid(); }

    @Override @Nullable
    public ResolvedOrConjunction resolveCondition(@Nonnull Collection<DatasetModel> supplementalDatasets,
                                                  @Nonnull Collection<DatasetModel> alternateDatasets) {
        return data.resolveCondition(supplementalDatasets, alternateDatasets);
    }

    @Nonnull public Collection<WhereClause> getWhereClauses() { return data.getWhereClauses(); }

    @Override @Nonnull public String getWhereClauseText() { return data.getWhereClauseText(); }

    @Override @Nullable public String getDatasetText() { return data.getDatasetText(); }

    @Override @Nullable public OdmDatasetModel getDataset() { return data.getDataset(); }

    /**
     * The first of many overload pairs: this form uses the instance default, while the next one
     * lets the caller choose whether missing values come from the inherited definition.
     */
    @Override @Nullable public Integer getOrderNumber() { return data.getOrderNumber(inheritByDefault); }

    @Override @Nullable public Integer getOrderNumber(boolean inherit) { return data.getOrderNumber(inherit); }

    /**
     * The default is returned only when the data finds no order number under the instance's
     * inherit setting.
     */
    @Override public int getOrderNumberOrElse(int defaultValue) {
        return data.getOrderNumberOrElse(defaultValue, inheritByDefault);
    }

    @Override public int getOrderNumberOrElse(int defaultValue, boolean inherit) {
        return data.getOrderNumberOrElse(defaultValue, inherit);
    }

    @Override @Nullable public String getOrderNumberString() { return data.getOrderNumberString(inheritByDefault); }

    @Override @Nullable public String getOrderNumberString(boolean inherit) { return data.getOrderNumberString(inherit); }

    @Override @Nullable public String getName() { return data.getName(); }

    /**
     * The label is the data's description, so getLabel and the description lookup always agree.
     */
    @Override @Nullable public String getLabel() { return data.getDescription(inheritByDefault); }

    @Override @Nullable public String getLabel(boolean inherit) { return data.getDescription(inherit); }

    @Override @Nullable public String getDataType() { return data.getDataType(inheritByDefault); }

    @Override @Nullable public String getDataType(boolean inherit) { return data.getDataType(inherit); }

    @Override @Nullable public Integer getLength() { return data.getLength(inheritByDefault); }

    @Override @Nullable public Integer getLength(boolean inherit) { return data.getLength(inherit); }

    @Override public int getLengthOrElse(int defaultValue) { return data.getLengthOrElse(defaultValue, inheritByDefault); }

    @Override public int getLengthOrElse(int defaultValue, boolean inherit) { return data.getLengthOrElse(defaultValue, inherit); }

    @Override @Nullable public String getLengthString() { return data.getLengthString(inheritByDefault); }

    @Override @Nullable public String getLengthString(boolean inherit) { return data.getLengthString(inherit); }

    @Override @Nullable public Integer getSignificantDigits() { return data.getSignificantDigits(inheritByDefault); }

    @Override @Nullable public Integer getSignificantDigits(boolean inherit) { return data.getSignificantDigits(inherit); }

    @Override public int getSignificantDigitsOrElse(int defaultValue) { return data.getSignificantDigitsOrElse(defaultValue, inheritByDefault); }

    @Override public int getSignificantDigitsOrElse(int defaultValue, boolean inherit) { return data.getSignificantDigitsOrElse(defaultValue, inherit); }

    @Override @Nullable public String getSignificantDigitsString() { return data.getSignificantDigitsString(inheritByDefault); }

    @Override @Nullable public String getSignificantDigitsString(boolean inherit) { return data.getSignificantDigitsString(inherit); }

    @Override @Nullable public String getDisplayFormat() { return data.getDisplayFormat(inheritByDefault); }

    @Override @Nullable public String getDisplayFormat(boolean inherit) { return data.getDisplayFormat(inherit); }

    @Override @Nullable public String getCore() { return data.getCore(inheritByDefault); }

    @Override @Nullable public String getCore(boolean inherit) { return data.getCore(inherit); }

    @Override @Nullable public Boolean isMandatory() { return data.isMandatory(inheritByDefault); }

    @Override @Nullable public Boolean isMandatory(boolean inherit) { return data.isMandatory(inherit); }

    @Override public boolean isMandatoryOrElse(boolean defaultValue) { return data.isMandatoryOrElse(defaultValue, inheritByDefault); }

    @Override public boolean isMandatoryOrElse(boolean defaultValue, boolean inherit) {
        return data.isMandatoryOrElse(defaultValue, inherit);
    }

    @Override @Nullable public String getIsMandatoryString() { return data.getIsMandatoryString(inheritByDefault); }

    @Override @Nullable public String getIsMandatoryString(boolean inherit) { return data.getIsMandatoryString(inherit); }

    @Override @Nullable public String getRole() { return data.getRole(inheritByDefault); }

    @Override @Nullable public String getRole(boolean inherit) { return data.getRole(inherit); }

    @Override @Nullable public String getRoleCodeListText() { return data.getRoleCodeListText(inheritByDefault); }

    @Override @Nullable public String getRoleCodeListText(boolean inherit) { return data.getRoleCodeListText(inherit); }

    @Override @Nullable public CodeListModel getRoleCodeList() { return data.getRoleCodeList(inheritByDefault); }

    @Override @Nullable public CodeListModel getRoleCodeList(boolean inherit) { return data.getRoleCodeList(inherit); }

    @Override @Nullable public Integer getKeySequence() { return data.getKeySequence(inheritByDefault); }

    @Override @Nullable public Integer getKeySequence(boolean inherit) { return data.getKeySequence(inherit); }

    @Override public int getKeySequenceOrElse(int defaultValue) { return data.getKeySequenceOrElse(defaultValue, inheritByDefault); }

    @Override public int getKeySequenceOrElse(int defaultValue, boolean inherit) { return data.getKeySequenceOrElse(defaultValue, inherit); }

    @Override @Nullable public String getKeySequenceString() { return data.getKeySequenceString(inheritByDefault); }

    @Override @Nullable public String getKeySequenceString(boolean inherit) { return data.getKeySequenceString(inherit); }

    @Override @Nullable public String getMethodText() { return data.getMethodText(inheritByDefault); }

    @Override @Nullable public String getMethodText(boolean inherit) { return data.getMethodText(inherit); }

    @Override @Nullable public MethodModel getMethod() { return data.getMethod(inheritByDefault); }

    @Override @Nullable public MethodModel getMethod(boolean inherit) { return data.getMethod(inherit); }

    @Override @Nullable public String getCommentText() { return data.getCommentText(inheritByDefault); }

    @Override @Nullable public String getCommentText(boolean inherit) { return data.getCommentText(inherit); }

    @Override @Nullable public CommentModel getComment() { return data.getComment(inheritByDefault); }

    @Override @Nullable public CommentModel getComment(boolean inherit) { return data.getComment(inherit); }

    @Override @Nullable public String getCodeListText() { return data.getCodeListText(inheritByDefault); }

    @Override @Nullable public String getCodeListText(boolean inherit) { return data.getCodeListText(inherit); }

    @Override @Nullable public CodeListModel getCodeList() { return data.getCodeList(inheritByDefault); }

    @Override @Nullable public CodeListModel getCodeList(boolean inherit) { return data.getCodeList(inherit); }

    @Override @Nullable public DictionaryModel getDictionary() { return data.getDictionary(inheritByDefault); }

    @Override @Nullable public DictionaryModel getDictionary(boolean inherit) { return data.getDictionary(inherit); }

    /**
     * Origins, the decoded variable text and the expected code list take no inherit flag, so
     * inheritByDefault has no effect on them.
     */
    @Override @Nonnull public Collection<OriginModel> getOrigins() { return data.getOrigins(); }

    @Override @Nullable public String getDecodedVariableText() { return data.getDecodedVariableText(); }

    @Override @Nullable public Boolean isHasNoData() { return data.isHasNoData(inheritByDefault); }

    @Override @Nullable public Boolean isHasNoData(boolean inherit) { return data.isHasNoData(inherit); }

    @Override public boolean isHasNoDataOrElse(boolean defaultValue) { return data.isHasNoDataOrElse(defaultValue, inheritByDefault); }

    @Override public boolean isHasNoDataOrElse(boolean defaultValue, boolean inherit) {
        return data.isHasNoDataOrElse(defaultValue, inherit);
    }

    @Override @Nullable public String getIsHasNoDataString() { return data.getIsHasNoDataString(inheritByDefault); }

    @Override @Nullable public String getIsHasNoDataString(boolean inherit) {
        return data.getIsHasNoDataString(inherit);
    }

    @Override @Nullable
    public String getQnam() {
        // The factory supplies both the metadata version and the value list search, so both steps
        // below depend on the same factory state.
        final OdmModelFactory factory = data.getModelFactory();
        final MetadataVersion version = factory.getMetadataVersion();
        if (version == null) {
            return null;
        }

        // Only value levels of a QVAL source variable can be tied to a QNAM
        if (!StringSupport.startsWith(getSourceVariableText(), "QVAL")) {
            // Any source variable text without the QVAL prefix ends the search, so a value level
            // for any other source variable never has a QNAM.
            return null;
        }

        // Locate the value list of the source variable
        final OdmVariableModel source = getSourceVariable();
        // A missing source variable and a failed value list search both leave result as null and
        // end with a null QNAM.
        final ValueListSearchResult result = source == null ? null : factory.searchForValueList(source.getItem());
        if (result == null) {
            return null;
        }

        // Collect the distinct metadata versions to search
        final Set<MetadataVersion> versions = getValueLevelVersions(version, result);

        // Search for explicit QNAM
        return getQnam(versions);
    }

    /**
     * Returns a QNAM only for the narrow pattern of one where clause holding one equality check
     * against an item named QNAM; any other shape returns null rather than guessing.
     */
    @Nullable
    private String getQnam(@Nonnull Collection<MetadataVersion> versions) {
        // Single, explicit where clause is required
        if (getWhereClauses().size() != 1) {
            return null;
        }

        // Single range check is required
        final WhereClause whereClause = getWhereClauses().stream().findFirst().orElseThrow(NoSuchElementException::new);
        if (whereClause.getRangeChecks().size() != 1) {
            return null;
        }

        // Inspect range check for explicit reference to a QNAM
        final RangeCheck rangeCheck = whereClause.getRangeChecks().stream().findFirst().orElseThrow(NoSuchElementException::new);
        // The comparator text from the range check is turned into the enum so it can be compared
        // with EQUAL in the next test.
        final CheckComparator comparator = CheckComparator.parseIgnoreCase(rangeCheck.getComparator());
        // All three conditions must hold: an item OID to resolve, an equality comparison, and
        // exactly one check value to return. For example, a check with two values is rejected even
        // when its comparator is EQUAL.
        if (rangeCheck.getItemOid() == null || comparator != CheckComparator.EQUAL || rangeCheck.getCheckValues().size() != 1) {
            return null;
        }

        // Search for range check item reference
        final Item comparisonItem = versions.stream()
                .map(v -> v.getItemByOid(rangeCheck.getItemOid()))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);

        // The name test uses Objects.equals and so is case-sensitive. If the clause reads QNAM EQ
        // XYZ, the result is the content of the single check value, XYZ. If the item is named
        // anything else, the result is null.
        return comparisonItem == null || !Objects.equals(comparisonItem.getName(), "QNAM")
                ? null
                : rangeCheck.getCheckValues().stream()
                .findFirst()
                .map(AbstractElement::getElementContent)
                .orElseThrow(NoSuchElementException::new);
    }

    /**
     * Returns a collection of unique metadata versions.
     *
     * @param version A known metadata version.
     * @param result  A result from the value list search.
     * @return Returns the known version followed by the version of the search result, without duplicates.
     */
    @Nonnull
    private static Set<MetadataVersion> getValueLevelVersions(@Nonnull MetadataVersion version, @Nonnull ValueListSearchResult result) {
        // Insertion order keeps the known version first
        final Set<MetadataVersion> versions = new LinkedHashSet<>();
        // Adding the known version first fixes its place at the head of the iteration order.
        versions.add(version);
        // If the search found the same version, the set ignores this second add and holds one
        // entry, so that version is searched only once.
        versions.add(result.getVersion());
        return versions;
    }

    /**
     * Delegated without any inherit flag, like the origins.
     */
    @Override @Nullable public ExpectedCodeListTemplate getExpectedCodeList() { return data.getExpectedCodeList(); }

    /**
     * Delegated so that logs show the wrapped data's own description rather than this wrapper's
     * identity.
     */
    @Override @Nonnull public String toString() { return data.toString(); }
}
