package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * Identifies a particular value-level metadata entry.
 */
public final class ValueLevelKey implements ModelKey {

  /**
   * Never null: the name-based factories build it, and the others reject null through
   * requireNonNull.
   */
  @Nonnull
  private final VariableKey sourceVariableKey;
  @Nullable
  private final String whereClause;
  @Nullable
  private final String variant;

  private ValueLevelKey(
      @Nonnull VariableKey sourceVariableKey,
      @Nullable String whereClause,
      @Nullable String variant
  ) {
    this.sourceVariableKey = sourceVariableKey;
    this.whereClause = whereClause;
    this.variant = variant;
  }

  /**
   * Constructs value-level metadata identifier from the given dataset name, source variable name,
   * and where clause.
   *
   * @param datasetName      the name of the source dataset
   * @param sourceVariableName the name of the source variable
   * @param whereClause      a formatted text representation of the where clause
   * @return fully constructed value-level metadata identifier
   */
  @Nonnull
  public static ValueLevelKey of(
      @Nullable String datasetName,
      @Nullable String sourceVariableName,
      @Nullable String whereClause
  ) {
    // Names may be null and are passed through unchanged, so null names still yield a key rather
    // than an exception here.
    DatasetKey datasetKey = DatasetKey.of(datasetName);
    VariableKey variableKey = VariableKey.of(datasetKey, sourceVariableName);
    // The variant is left null, so this key equals only keys that also have no variant.
    return new ValueLevelKey(variableKey, whereClause, null);
  }

  /**
   * Constructs value-level metadata identifier from the given dataset name, source variable name,
   * where clause, and variant.
   *
   * @param datasetName      the name of the source dataset
   * @param sourceVariableName the name of the source variable
   * @param whereClause      a formatted text representation of the where clause
   * @param variant          a human-readable blob to handle edge cases
   * @return fully constructed value-level metadata identifier
   */
  @Nonnull
  public static ValueLevelKey of(
      @Nullable String datasetName,
      @Nullable String sourceVariableName,
      @Nullable String whereClause,
      @Nullable String variant
  ) {
    DatasetKey datasetKey = DatasetKey.of(datasetName);
    VariableKey variableKey = VariableKey.of(datasetKey, sourceVariableName);
    return new ValueLevelKey(variableKey, whereClause, variant);
  }

  /**
   * Constructs value-level metadata identifier from the given source variable identifier and where
   * clause.
   *
   * @param sourceVariableKey the identifier for the source variable
   * @param whereClause      a formatted text representation of the where clause
   * @return fully constructed value-level metadata identifier
   */
  @Nonnull
  public static ValueLevelKey of(
      @Nonnull VariableKey sourceVariableKey,
      @Nullable String whereClause
  ) {
    // Fails at construction with NullPointerException instead of later, when equals, hashCode or
    // toString dereference the field.
    Objects.requireNonNull(sourceVariableKey);
    return new ValueLevelKey(sourceVariableKey, whereClause, null);
  }

  /**
   * Constructs value-level metadata identifier from the given source variable identifier, where
   * clause, and variant.
   *
   * @param sourceVariableKey the identifier for the source variable
   * @param whereClause      a formatted text representation of the where clause
   * @param variant          a human-readable blob to handle edge cases
   * @return fully constructed value-level metadata identifier
   */
  @Nonnull
  public static ValueLevelKey of(
      @Nonnull VariableKey sourceVariableKey,
      @Nullable String whereClause,
      @Nullable String variant
  ) {
    Objects.requireNonNull(sourceVariableKey);
    return new ValueLevelKey(sourceVariableKey, whereClause, variant);
  }

  /**
   * Gets the identifier for the source variable.
   */
  @Nonnull
  public VariableKey getSourceVariableKey() {
    return sourceVariableKey;
  }

  /**
   * Gets the value-level metadata's where clause.
   */
  @Nullable
  public String getWhereClause() {
    return whereClause;
  }

  /**
   * Gets a human-readable blob to handle edge cases.
   */
  @Nullable
  public String getVariant() {
    return variant;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ValueLevelKey that = (ValueLevelKey) o;
    // The where clause is compared as exact text, so clauses that differ only in spacing or case
    // are different keys.
    return sourceVariableKey.equals(that.sourceVariableKey)
        && Objects.equals(whereClause, that.whereClause)
        && Objects.equals(variant, that.variant);
  }

  @Override
  public int hashCode() {
    // Must stay consistent with equals: same three fields.
    return Objects.hash(sourceVariableKey, whereClause, variant);
  }

  @Nonnull
  @Override
  public String toString() {
    // Example: dataset "LB", variable "LBORRES", where clause "LBTESTCD EQ X" and variant "v2"
    // give "Value Level: LB.LBORRES.LBTESTCD EQ X (v2)". A null name or where clause is appended
    // as "null".
    StringBuilder builder = new StringBuilder("Value Level: ");
    builder.append(sourceVariableKey.getDatasetKey().getName());
    builder.append(".");
    builder.append(sourceVariableKey.getName());
    builder.append(".");
    builder.append(whereClause);

    // Only the variant is omitted when blank; the other parts are always printed.
    if (!StringSupport.isBlank(variant)) {
      builder.append(" (");
      builder.append(variant);
      builder.append(")");
    }

    return builder.toString();
  }
}
