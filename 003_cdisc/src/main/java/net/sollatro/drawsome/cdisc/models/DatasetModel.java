/*
 * A read-only dataset with its standard, classification, variables, value-level metadata and key
 * variables. Shared static comparators give a submission order. The prototype flag comes first,
 * then the parsed classification, which is chosen by purpose, then the name. Several yes/no
 * attributes come in nullable Boolean, defaulted boolean and raw string forms.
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

public interface DatasetModel
{
    // Shared comparators

    @Nonnull static Comparator<DatasetModel> getNameComparator()
    {
        // Boolean order puts false before true; reversing it puts prototype datasets first. Names
        // break ties, and null names go last. For example, a prototype named "ZZ" sorts before a
        // non-prototype named "AE".
        return Comparator.comparing(DatasetModel::isPrototype, Comparator.reverseOrder())
            .thenComparing(DatasetModel::getName, Comparator.nullsLast(Comparator.naturalOrder()));
    }

    @Nonnull static Comparator<DatasetModel> getTabulationSubmissionComparator()
    {
        // The classification string is parsed into a TabulationClass. Classes that parse to null
        // go last, and equal classes fall back to the name comparator.
        return Comparator.comparing(DatasetModel::getClassification,
            Comparator.comparing(TabulationClass::parseIgnoreCase, Comparator.nullsLast(TabulationClass.getSubmissionComparator())))
            .thenComparing(DatasetModel.getNameComparator());
    }

    @Nonnull static Comparator<DatasetModel> getAnalysisSubmissionComparator()
    {
        // This mirrors the tabulation comparator, but it parses the classification as an
        // AnalysisClass and uses that enum's submission order.
        return Comparator.comparing(DatasetModel::getClassification,
            Comparator.comparing(AnalysisClass::parseIgnoreCase, Comparator.nullsLast(AnalysisClass.getSubmissionComparator())))
            .thenComparing(DatasetModel.getNameComparator());
    }

    /**
     * Purposes are compared by identity. A null purpose, or any purpose other than tabulation or
     * analysis, falls back to name-only ordering.
     */
    @Nonnull static Comparator<DatasetModel> getSubmissionComparator(Purpose purpose)
    {
        if (purpose == Purpose.TABULATION)
            return DatasetModel.getTabulationSubmissionComparator();
        if (purpose == Purpose.ANALYSIS)
            return DatasetModel.getAnalysisSubmissionComparator();

        return DatasetModel.getNameComparator();
    }

    // Model properties

    @Nonnull default DatasetKey asKey() { return DatasetKey.of(getName()); }

    @Nullable String getName();
    @Nullable String getStandardText();
    @Nullable StandardReferenceModel getStandard();
    @Nullable Boolean isNonStandard();
    boolean isNonStandardOrElse(boolean defaultValue);
    @Nullable String getIsNonStandardString();
    @Nullable Boolean isHasNoData();
    boolean isHasNoDataOrElse(boolean defaultValue);
    @Nullable String getIsHasNoDataString();
    @Nullable String getLabel();
    @Nullable String getClassification();
    @Nonnull Collection<String> getSubClassifications();
    @Nullable String getStructure();
    @Nullable String getPurpose();
    @Nullable Boolean isRepeating();
    boolean isRepeatingOrElse(boolean defaultValue);
    @Nullable String getIsRepeatingString();
    @Nullable Boolean isReferenceData();
    boolean isReferenceDataOrElse(boolean defaultValue);
    @Nullable String getIsReferenceDataString();
    @Nullable String getCommentText();
    @Nullable CommentModel getComment();
    @Nonnull Collection<VariableModel> getVariables();
    @Nonnull Set<String> getVariableNames();
    /**
     * Returns the first match from getVariablesByName, or null when none matches.
     */
    @Nullable default VariableModel getVariableByName(@Nonnull String name)
    {
        return getVariablesByName(name).stream().findFirst().orElse(null);
    }
    @Nonnull Collection<VariableModel> getVariablesByName(@Nonnull String name);
    @Nonnull Collection<VariableModel> getSourceVariables();
    @Nonnull Collection<VariableModel> getVariablesReferencingCodeList(@Nonnull String codeListOid);
    /**
     * With no argument, value-level metadata is fetched with includeAll set to true.
     */
    @Nonnull default Collection<ValueLevelModel> getValueLevel() { return getValueLevel(true); }
    @Nonnull Collection<ValueLevelModel> getValueLevel(boolean includeAll);
    @Nonnull Collection<ValueLevelModel> getValueLevelReferencingCodeList(@Nonnull String codeListOid, boolean includeAll);
    /**
     * Both QNAM lookup and QVAL retrieval go to the SupplementalQualifiers helper, which receives
     * this dataset.
     */
    @Nonnull default Map<String, ValueLevelModel> getQnamLookup() { return SupplementalQualifiers.getQnamLookup(this); }
    @Nullable default VariableModel getQvalVariable() { return SupplementalQualifiers.getQvalVariable(this); }
    @Nonnull List<ItemModel> getKeyVariables(Collection<DatasetModel> datasets);
    boolean isPrototype();
    @Nullable String getDocumentText();
    @Nullable DocumentModel getDocument();
    @Nullable String getKeyVariablesString(@Nonnull Collection<DatasetModel> datasets);
    @Nonnull ReadonlyBag getExtensions();
}
