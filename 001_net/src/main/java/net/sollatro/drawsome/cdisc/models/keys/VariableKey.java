package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * Identifies a particular variable from a dataset.
 */
public final class VariableKey implements ModelKey {

  /**
   * Never null: the name-based factories build it, and the others reject null through
   * requireNonNull.
   */
  @Nonnull
  private final DatasetKey datasetKey;
  @Nullable
  private final String name;
  @Nullable
  private final String variant;

  /**
   * Private so that all instances go through the of factories.
   */
  private VariableKey(
      @Nonnull DatasetKey datasetKey,
      @Nullable String name,
      @Nullable String variant
  ) {
    this.datasetKey = datasetKey;
    this.name = name;
    this.variant = variant;
  }

  /**
   * Constructs variable identifier from the given dataset name and variable name.
   *
   * @param datasetName  the name of the source dataset
   * @param variableName the name of the variable
   * @return fully constructed variable identifier
   */
  @Nonnull
  public static VariableKey of(
      @Nullable String datasetName,
      @Nullable String variableName
  ) {
    // A null dataset or variable name is passed through unchanged rather than rejected.
    DatasetKey datasetKey = DatasetKey.of(datasetName);
    return new VariableKey(datasetKey, variableName, null);
  }

  /**
   * Constructs variable identifier from the given dataset name, variable name, and variant.
   *
   * @param datasetName  the name of the source dataset
   * @param variableName the name of the variable
   * @param variant      a human-readable blob to handle edge cases
   * @return fully constructed variable identifier
   */
  @Nonnull
  public static VariableKey of(
      @Nullable String datasetName,
      @Nullable String variableName,
      @Nullable String variant
  ) {
    DatasetKey datasetKey = DatasetKey.of(datasetName);
    return new VariableKey(datasetKey, variableName, variant);
  }

  /**
   * Constructs variable identifier from the given dataset identifier and variable name.
   *
   * @param datasetKey   the identifier for the source dataset
   * @param variableName the name of the variable
   * @return fully constructed variable identifier
   */
  @Nonnull
  public static VariableKey of(
      @Nonnull DatasetKey datasetKey,
      @Nullable String variableName) {
    // Rejects a null dataset key here, so equals and hashCode can dereference it without a check.
    Objects.requireNonNull(datasetKey);
    return new VariableKey(datasetKey, variableName, null);
  }

  /**
   * Constructs variable identifier from the given dataset identifier, variable name, and variant.
   *
   * @param datasetKey   the identifier for the source dataset
   * @param variableName the name of the variable
   * @param variant      a human-readable blob to handle edge cases
   * @return fully constructed variable identifier
   */
  @Nonnull
  public static VariableKey of(
      @Nonnull DatasetKey datasetKey,
      @Nullable String variableName,
      @Nullable String variant
  ) {
    Objects.requireNonNull(datasetKey);
    return new VariableKey(datasetKey, variableName, variant);
  }

  /**
   * Gets the identifier for the dataset containing the variable.
   */
  @Nonnull
  public DatasetKey getDatasetKey() {
    return datasetKey;
  }

  /**
   * Gets the name of the variable. (e.g. "HEIGHT")
   */
  @Nullable
  public String getName() {
    return name;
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
    VariableKey that = (VariableKey) o;
    // The variant takes part, so keys that differ only in variant are not equal.
    return datasetKey.equals(that.datasetKey)
        && Objects.equals(name, that.name)
        && Objects.equals(variant, that.variant);
  }

  @Override
  public int hashCode() {
    // Must use the same fields as equals.
    return Objects.hash(datasetKey, name, variant);
  }

  @Nonnull
  @Override
  public String toString() {
    // Example: dataset "DM", variable "AGE" and variant "x" give "Variable: DM.AGE (x)". A null
    // name prints as "null", but a blank variant is dropped.
    StringBuilder builder = new StringBuilder("Variable: ");
    builder.append(datasetKey.getName());
    builder.append(".");
    builder.append(name);

    if (!StringSupport.isBlank(variant)) {
      builder.append(" (");
      builder.append(variant);
      builder.append(")");
    }

    return builder.toString();
  }
}
