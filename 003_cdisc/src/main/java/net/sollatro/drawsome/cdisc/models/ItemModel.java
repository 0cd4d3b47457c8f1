/*
 * Common contract for dataset items, whether value-level or not, as told apart by isValueLevel. It
 * covers naming, type and length, role, key sequence, method, comment, code list and origin
 * metadata. Numeric and boolean attributes come in three forms: nullable, with a caller default,
 * and as a string. Two static comparators give a key order and a display order, and getPredecessor
 * derives a value from the origins.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;
import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.OriginType;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;

import org.apache.commons.lang3.StringUtils;

/**
 * Describes operations supported by an item regardless of specific type.
 */
public interface ItemModel {
  /**
   * Orders items by key sequence ascending, with null key sequences last, and breaks ties by order
   * number, again with nulls last. For example, key sequences 2, null and 1 sort as 1, 2, null.
   * Items without a key sequence therefore keep their order-number order at the end.
   */
  @Nonnull static Comparator<ItemModel> getKeySequenceComparator() {
    return Comparator.comparing(
      ItemModel::getKeySequence,
      Comparator.nullsLast(Comparator.naturalOrder())
    ).thenComparing(
      ItemModel::getOrderNumber,
      Comparator.nullsLast(Comparator.naturalOrder())
    );
  }

  /**
   * Boolean natural order puts false before true, so non-value-level items come before value-level
   * ones. Within each group, items sort by order number and then by name, with nulls last at each
   * step. For example, a variable with order 5 sorts before a value-level item with order 1.
   */
  @Nonnull static Comparator<ItemModel> getOrderNumberComparator() {
    return Comparator.comparing(
      ItemModel::isValueLevel
    ).thenComparing(
      ItemModel::getOrderNumber,
      Comparator.nullsLast(Comparator.naturalOrder())
    ).thenComparing(
      ItemModel::getName,
      Comparator.nullsLast(Comparator.naturalOrder())
    );
  }

  @Nullable String getDatasetText();
  @Nullable DatasetModel getDataset();
  boolean isValueLevel();
  @Nullable Integer getOrderNumber();
  int getOrderNumberOrElse(int orElse);
  @Nullable String getOrderNumberString();
  @Nullable String getName();
  @Nullable String getLabel();
  @Nullable String getDataType();
  @Nullable Integer getLength();
  int getLengthOrElse(int orElse);
  @Nullable String getLengthString();
  @Nullable Integer getSignificantDigits();
  int getSignificantDigitsOrElse(int orElse);
  @Nullable String getSignificantDigitsString();
  @Nullable String getDisplayFormat();
  @Nullable String getCore();
  @Nullable Boolean isMandatory();
  boolean isMandatoryOrElse(boolean orElse);
  @Nullable String getIsMandatoryString();
  @Nullable String getRole();
  @Nullable String getRoleCodeListText();
  @Nullable CodeListModel getRoleCodeList();
  @Nullable Integer getKeySequence();
  int getKeySequenceOrElse(int orElse);
  @Nullable String getKeySequenceString();
  @Nullable String getMethodText();
  @Nullable MethodModel getMethod();
  @Nullable String getCommentText();
  @Nullable CommentModel getComment();
  @Nullable String getCodeListText();
  @Nullable CodeListModel getCodeList();
  @Nullable DictionaryModel getDictionary();
  @Nonnull Collection<OriginModel> getOrigins();
  /**
   * Returns the description of the first origin whose type equals the PREDECESSOR literal and
   * whose description is not blank. A predecessor origin with an empty or whitespace description
   * is passed over in favour of a later one, and the result is null if none qualifies.
   */
  @Nullable default String getPredecessor() {
    return getOrigins().stream()
      .filter(o -> OriginType.PREDECESSOR.getLiteral().equals(o.getType()))
      .map(OriginModel::getDescription)
      .filter(d -> !StringUtils.isBlank(d))
      .findFirst()
      .orElse(null)
    ;
  }
  @Nullable String getDecodedVariableText();
  @Nullable ExpectedCodeListTemplate getExpectedCodeList();
  @Nullable Boolean isHasNoData();
  boolean isHasNoDataOrElse(boolean orElse);
  @Nullable String getIsHasNoDataString();
  /**
   * Implementations without extensions get an empty bag, so callers never need a null check.
   */
  @Nonnull default ReadonlyBag getExtensions() { return Bags.emptyBag(); }
}
