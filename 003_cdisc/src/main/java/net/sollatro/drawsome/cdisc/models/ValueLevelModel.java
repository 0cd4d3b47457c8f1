/*
 * Describes a value-level item: a definition that applies to a source variable in a dataset under
 * a where clause. Its key combines the dataset, source-variable and where-clause text. Almost
 * every attribute getter takes an inherited flag, and each implementation decides how that flag
 * affects the value returned. The where clause can also be resolved into a condition against sets
 * of datasets.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedOrConjunction;
import net.sollatro.drawsome.cdisc.models.keys.ValueLevelKey;

public interface ValueLevelModel extends ItemModel {

    @Nonnull
    default ValueLevelKey asKey() {
        return ValueLevelKey.of(getDatasetText(), getSourceVariableText(), getWhereClauseText());
    }

    /**
     * Fixes the ItemModel discriminator to true for every value-level item, while VariableModel
     * fixes it to false.
     */
    @Override
    default boolean isValueLevel() { return true; }

    @Nullable
    String getSourceVariableText();

    @Nullable
    VariableModel getSourceVariable();

    /**
     * Turns the where clause into a resolved OR-conjunction, looking names up in the given
     * datasets and reference datasets. Both collections are required and non-null, and the result
     * may be null.
     */
    @Nullable
    ResolvedOrConjunction resolveCondition(@Nonnull Collection<DatasetModel> datasets,
                                           @Nonnull Collection<DatasetModel> referenceDatasets);

    @Nullable
    String getWhereClauseText();

    /**
     * The inherited-flag getters follow one pattern for order, length, significant digits,
     * mandatory, key sequence and has-no-data: a nullable value, an OrElse form that takes a
     * default, and a raw String form.
     */
    @Nullable
    Integer getOrderNumber(boolean inherited);

    int getOrderNumberOrElse(int defaultValue, boolean inherited);

    @Nullable
    String getOrderNumberString(boolean inherited);

    @Nullable
    String getLabel(boolean inherited);

    @Nullable
    String getDataType(boolean inherited);

    @Nullable
    Integer getLength(boolean inherited);

    int getLengthOrElse(int defaultValue, boolean inherited);

    @Nullable
    String getLengthString(boolean inherited);

    @Nullable
    Integer getSignificantDigits(boolean inherited);

    int getSignificantDigitsOrElse(int defaultValue, boolean inherited);

    @Nullable
    String getSignificantDigitsString(boolean inherited);

    @Nullable
    String getDisplayFormat(boolean inherited);

    @Nullable
    String getCore(boolean inherited);

    @Nullable
    Boolean isMandatory(boolean inherited);

    boolean isMandatoryOrElse(boolean defaultValue, boolean inherited);

    @Nullable
    String getIsMandatoryString(boolean inherited);

    @Nullable
    String getRole(boolean inherited);

    @Nullable
    String getRoleCodeListText(boolean inherited);

    @Nullable
    CodeListModel getRoleCodeList(boolean inherited);

    @Nullable
    Integer getKeySequence(boolean inherited);

    int getKeySequenceOrElse(int defaultValue, boolean inherited);

    @Nullable
    String getKeySequenceString(boolean inherited);

    @Nullable
    String getMethodText(boolean inherited);

    @Nullable
    MethodModel getMethod(boolean inherited);

    @Nullable
    String getCommentText(boolean inherited);

    @Nullable
    CommentModel getComment(boolean inherited);

    @Nullable
    String getCodeListText(boolean inherited);

    @Nullable
    CodeListModel getCodeList(boolean inherited);

    @Nullable
    DictionaryModel getDictionary(boolean inherited);

    @Nullable
    Boolean isHasNoData(boolean inherited);

    boolean isHasNoDataOrElse(boolean defaultValue, boolean inherited);

    @Nullable
    String getIsHasNoDataString(boolean inherited);

    /**
     * Takes no inherited flag, unlike the attribute getters around it.
     */
    @Nullable
    String getQnam();

}
