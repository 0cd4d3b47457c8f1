package net.sollatro.drawsome.cdisc.models.odm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.models.enums.CheckComparator;
import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.CheckValue;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.RangeCheck;
import net.sollatro.drawsome.odm.models.WhereClause;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Provides helper methods used to extract value level metadata from ODM documents.
 */
public final class ValueLevelSupport {
  /**
   * Any non-word character. With UNICODE_CHARACTER_CLASS, letters and digits of every script count
   * as word characters and are kept.
   */
  @Nonnull
  private static final Pattern CHECK_VALUE_PATTERN;

  private ValueLevelSupport() {
  }

  /**
   * Gets the unique name used by value level metadata.
   * <br/><br/>
   * When the source variable is available, the name consists of dataset name (if any), source
   * variable name and the "where" clauses.
   * <br/><br/>
   * Otherwise, the name consists of the "where" clauses only.
   *
   * @param version      the ODM version
   * @param source       the source variable (optional)
   * @param whereClauses the "where" clauses
   *
   * @return the unique name
   *
   * @throws NullPointerException if `version` or `whereClauses` is null
   */
  public static String getValueLevelName(@Nonnull final MetadataVersion version,
                                         @Nullable final VariableModel source,
                                         @Nonnull final Collection<WhereClause> whereClauses) {
    // Example: dataset "VS", source "VSORRES" and one where clause VSTESTCD EQ "SYSBP" give
    // "VS.VSORRES.VSTESTCD.EQ.SYSBP". Several clauses are joined with ".OR.", and range checks
    // within a clause with ".AND.".
    Objects.requireNonNull(version);
    Objects.requireNonNull(whereClauses);

    final String whereClausesCombined = encodeWhereClauses(version, whereClauses);
    if (source == null) {
      return whereClausesCombined;
    }

    final String sourceAndWhereClause = source.getName() + "." + whereClausesCombined;
    final DatasetModel dataset = source.getDataset();
    if (dataset == null) {
      return sourceAndWhereClause;
    }
    return dataset.getName() + "." + sourceAndWhereClause;
  }

  /**
   * Encodes where clauses as concatenated text.
   *
   * @param version      the ODM version
   * @param whereClauses the where clauses
   *
   * @return the concatenated text
   */
  @Nonnull
  private static String encodeWhereClauses(@Nonnull final MetadataVersion version,
                                           @Nonnull final Collection<WhereClause> whereClauses) {
    return whereClauses.stream()
        .map(wc -> encodeWhereClause(version, wc))
        .collect(Collectors.joining(".OR."));
  }

  @Nonnull
  private static String encodeWhereClause(@Nonnull final MetadataVersion version,
                                          @Nonnull final WhereClause whereClause) {
    return whereClause.getRangeChecks().stream()
        .map(rc -> encodeRangeCheck(version, rc))
        .collect(Collectors.joining(".AND."));
  }

  @Nonnull
  private static String encodeRangeCheck(@Nonnull final MetadataVersion version,
                                         @Nonnull final RangeCheck rangeCheck) {

    final List<String> rangeParts = new ArrayList<>();

    // The item name is used when the OID resolves. Otherwise the raw OID is used, and a null OID
    // becomes "null" in the join.
    final Item checkItem = (rangeCheck.getItemOid() == null)
                           ? null
                           : version.getItemByOid(rangeCheck.getItemOid());

    rangeParts.add((checkItem == null) ? rangeCheck.getItemOid() : checkItem.getName());
    rangeParts.add(rangeCheck.getComparator());
    // A check with no values still contributes a third part, "null".
    if (rangeCheck.getCheckValues().isEmpty()) {
      rangeParts.add("null");
    } else {
      rangeParts.add(encodeCheckValues(rangeCheck));
    }

    return String.join(".", rangeParts);
  }

  @Nonnull
  private static String encodeCheckValues(@Nonnull final RangeCheck rangeCheck) {
    // Values are joined with ".". Values "A B" and "C" give "A_B.C".
    return rangeCheck.getCheckValues().stream()
        .map(AbstractContentElement::getElementContent)
        .map(ValueLevelSupport::escapeCheckValue)
        .collect(Collectors.joining("."));
  }

  @Nonnull
  private static String escapeCheckValue(@Nullable final String checkValue) {
    // A blank value encodes as "null", and each non-word character becomes "_", so "mm Hg" gives
    // "mm_Hg".
    if (StringSupport.isBlank(checkValue)) {
      return "null";
    }

    final Matcher matcher = CHECK_VALUE_PATTERN.matcher(checkValue);
    return matcher.replaceAll("_");
  }

  /**
   * Derives the human-readable where clause text from the supplied where clauses.
   *
   * @param version      the ODM version
   * @param whereClauses the where clauses
   *
   * @return the human-readable text
   */
  @Nonnull
  public static String getWhereClauseText(@Nonnull final MetadataVersion version,
                                          @Nonnull final Collection<WhereClause> whereClauses) {
    Objects.requireNonNull(version);

    // Where clauses without range checks yield null and are dropped. No usable clauses give "".
    final String joined = whereClauses.stream()
        .map(wc -> getWhereClauseText(version, wc))
        .filter(Objects::nonNull)
        .collect(Collectors.joining(" OR "));

    return StringSupport.stripToEmpty(joined);
  }

  @Nullable
  private static String getWhereClauseText(@Nonnull final MetadataVersion version,
                                           @Nonnull final WhereClause whereClause) {
    if (whereClause.getRangeChecks().isEmpty()) {
      return null;
    }

    return whereClause.getRangeChecks().stream()
        .map(rc -> getRangeCheckText(version, rc))
        .collect(Collectors.joining(" AND "));
  }

  @Nonnull
  private static String getRangeCheckText(@Nonnull final MetadataVersion version,
                                          @Nonnull final RangeCheck rangeCheck) {
    final StringBuilder builder = new StringBuilder();

    final Item item = (rangeCheck.getItemOid() == null)
                      ? null
                      : version.getItemByOid(rangeCheck.getItemOid());

    final String identifier = (item == null) ? rangeCheck.getItemOid() : item.getName();
    builder.append(identifier);
    builder.append(" ");
    builder.append(rangeCheck.getComparator());
    builder.append(" ");

    final List<String> escapedValues = getEscapedValues(rangeCheck.getCheckValues());
    final CheckComparator comparator = CheckComparator.parseIgnoreCase(rangeCheck.getComparator());

    // For the IN and NOT_IN comparators, list all of the values.
    if (comparator == CheckComparator.IN || comparator == CheckComparator.NOT_IN) {
      builder.append("(");
      builder.append(String.join(", ", escapedValues));
      builder.append(")");
    } else {
      // Other comparators with no check values render as NULL.
      if (escapedValues.isEmpty()) {
        builder.append("NULL");
      } else {
        // Only the first check value is used; the rest are ignored.
        builder.append(escapedValues.get(0));
      }
    }

    return builder.toString();
  }

  @Nonnull
  private static List<String> getEscapedValues(@Nonnull final Collection<CheckValue> values) {
    return values.stream()
        .map(AbstractContentElement::getElementContent)
        .map(ValueLevelSupport::escapeValue)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  @Nullable
  private static String escapeValue(@Nullable final String value) {
    // If the value contains a comma, a quote or whitespace, wrap the text in quotes.
    // If the value has an embedded quote, double it.
    // Other characters are untouched.

    final boolean shouldQuote =
        StringSupport.containsAny(value, new char[]{',', '"'}) || StringSupport.containsWhitespace(value);

    if (!shouldQuote) {
      return value;
    }

    // "a,b" becomes "\"a,b\"", and a"b becomes "\"a\"\"b\"".
    return "\"" + StringSupport.replace(value, "\"", "\"\"") + "\"";
  }

  /**
   * Derives a legacy where clause OID from a (single) range check by joining the dataset name,
   * source variable name, comparator and the concatenated check values with dots.
   *
   * @param datasetName         the dataset name
   * @param sourceVariableName  the source variable name
   * @param rangeCheck          the range check
   *
   * @return the legacy where clause OID
   *
   * @throws NullPointerException if `rangeCheck` is null
   */
  @Nonnull
  public static String getLegacyWhereClauseOid(@Nullable final String datasetName,
                                               @Nullable final String sourceVariableName,
                                               @Nonnull final RangeCheck rangeCheck) {
    // Check values are concatenated with no separator, so "MILD" and "MODERATE" under IN for
    // AE.AESEV give "AE.AESEV.IN.MILDMODERATE". A null dataset or variable name appears as "null".
    Objects.requireNonNull(rangeCheck);

    final String combinedValues = rangeCheck.getCheckValues().stream()
        .map(AbstractContentElement::getElementContent)
        .collect(Collectors.joining());

    return datasetName + "." +
        sourceVariableName + "." +
        rangeCheck.getComparator() + "." +
        combinedValues;
  }

  static {
    // Compiled once and shared. Pattern is immutable, so sharing it across threads is allowed.
    CHECK_VALUE_PATTERN = Pattern.compile("\\W", Pattern.UNICODE_CHARACTER_CLASS);
  }
}
