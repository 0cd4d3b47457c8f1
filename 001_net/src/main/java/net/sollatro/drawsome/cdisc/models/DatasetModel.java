/*
 * Read-only view of a dataset, together with static comparators that order datasets for
 * submission. Flags come as a nullable Boolean, a primitive with a fallback, and the raw string.
 * Variables and value-level entries can be fetched whole, by name, or by the code list they
 * reference. The supplemental-qualifier helpers delegate to SupplementalQualifiers, which receives
 * the dataset itself.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.AnalysisClass;
import net.sollatro.drawsome.cdisc.models.enums.Purpose;
import net.sollatro.drawsome.cdisc.models.enums.TabulationClass;
import net.sollatro.drawsome.cdisc.models.keys.DatasetKey;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface DatasetModel {

    /**
     * Sorts prototypes first, because reverseOrder puts true before false, and then sorts by name
     * with null names last. For example, a prototype named "LB" comes before a non-prototype "AE",
     * and among non-prototypes "AE" comes before a null name.
     */
    static @Nonnull Comparator<DatasetModel> getNameComparator() {
        return Comparator.comparing(DatasetModel::isPrototype, Comparator.reverseOrder())
                .thenComparing(DatasetModel::getName, Comparator.nullsLast(Comparator.naturalOrder()));
    }

    /**
     * Parses each classification with TabulationClass.parseIgnoreCase and orders by that class's
     * submission order. Classifications whose parse yields null go after all recognised ones.
     * Ties, including between two unrecognised classifications, fall back to the
     * prototype-then-name order.
     */
    static @Nonnull Comparator<DatasetModel> getTabulationSubmissionComparator() {
        return Comparator.comparing(DatasetModel::getClassification,
                Comparator.comparing(TabulationClass::parseIgnoreCase,
                        Comparator.nullsLast(TabulationClass.getSubmissionComparator())))
                .thenComparing(getNameComparator());
    }

    /**
     * Same scheme as the tabulation comparator, but it parses with AnalysisClass and uses that
     * class's submission order.
     */
    static @Nonnull Comparator<DatasetModel> getAnalysisSubmissionComparator() {
        return Comparator.comparing(DatasetModel::getClassification,
                Comparator.comparing(AnalysisClass::parseIgnoreCase,
                        Comparator.nullsLast(AnalysisClass.getSubmissionComparator())))
                .thenComparing(getNameComparator());
    }

    /**
     * Only TABULATION and ANALYSIS get class-based ordering; a null or any other purpose falls
     * back to the plain prototype-then-name comparator.
     */
    static @Nonnull Comparator<DatasetModel> getSubmissionComparator(Purpose purpose) {
        if (purpose == Purpose.TABULATION) return getTabulationSubmissionComparator();
        if (purpose == Purpose.ANALYSIS) return getAnalysisSubmissionComparator();
        return getNameComparator();
    }

    /**
     * Keyed by name alone, so a null name gives a key with a null name.
     */
    default @Nonnull DatasetKey asKey() {
        return DatasetKey.of(getName());
    }

    @Nullable
    String getName();

    @Nullable
    String getStandardText();

    @Nullable
    StandardReferenceModel getStandard();

    @Nullable
    Boolean isNonStandard();

    boolean isNonStandardOrElse(boolean defaultValue);

    @Nullable
    String getIsNonStandardString();

    @Nullable
    Boolean isHasNoData();

    boolean isHasNoDataOrElse(boolean defaultValue);

    @Nullable
    String getIsHasNoDataString();

    @Nullable
    String getLabel();

    @Nullable
    String getClassification();

    @Nonnull
    Collection<String> getSubClassifications();

    @Nullable
    String getStructure();

    @Nullable
    String getPurpose();

    @Nullable
    Boolean isRepeating();

    boolean isRepeatingOrElse(boolean defaultValue);

    @Nullable
    String getIsRepeatingString();

    @Nullable
    Boolean isReferenceData();

    boolean isReferenceDataOrElse(boolean defaultValue);

    @Nullable
    String getIsReferenceDataString();

    @Nullable
    String getCommentText();

    @Nullable
    CommentModel getComment();

    @Nonnull
    Collection<VariableModel> getVariables();

    @Nonnull
    Set<String> getVariableNames();

    /**
     * Returns the first match from getVariablesByName, or null when there is none; with duplicate
     * names, the iteration order of that collection decides.
     */
    default @Nullable VariableModel getVariableByName(@Nonnull String name) {
        return getVariablesByName(name).stream().findFirst().orElse(null);
    }

    @Nonnull
    Collection<VariableModel> getVariablesByName(@Nonnull String name);

    @Nonnull
    Collection<VariableModel> getSourceVariables();

    @Nonnull
    Collection<VariableModel> getVariablesReferencingCodeList(@Nonnull String codeListOid);

    /**
     * The includeAll flag is passed to the implementation, which decides what it widens; the
     * return value is never null, even when there is no value-level data.
     */
    @Nonnull
    Collection<ValueLevelModel> getValueLevel(boolean includeAll);

    @Nonnull
    Collection<ValueLevelModel> getValueLevelReferencingCodeList(@Nonnull String codeListOid, boolean includeAll);

    /**
     * Returns a map of all QNAM values for this dataset.
     *
     * @return Map of all QNAM values as keys, with ValueLevelModel objects as values.
     */
    default @Nonnull Map<String, ValueLevelModel> getQnamLookup() {
        return SupplementalQualifiers.getQnamLookup(this);
    }

    /**
     * Returns QVAL variable if present.
     */
    default @Nullable VariableModel getQvalVariable() {
        return SupplementalQualifiers.getQvalVariable(this);
    }

    /**
     * Takes the set of datasets as an argument instead of reading it from this object, so callers
     * must supply the full collection the keys are resolved against.
     */
    @Nonnull
    List<ItemModel> getKeyVariables(@Nonnull Collection<DatasetModel> datasets);

    @Nullable
    String getKeyVariablesString(@Nonnull Collection<DatasetModel> datasets);

    /**
     * Primitive boolean, so getNameComparator never meets a null here; only the name needs a null
     * rule.
     */
    boolean isPrototype();

    @Nullable
    String getDocumentText();

    @Nullable
    DocumentModel getDocument();

    @Nonnull
    ReadonlyBag getExtensions();

}
