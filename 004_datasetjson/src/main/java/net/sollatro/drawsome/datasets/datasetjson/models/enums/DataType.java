/*
 * Lists the item data types a Dataset JSON column can declare, each with its literal, a numeric
 * flag and the version that introduced it. parse matches literals exactly and parseIgnoreCase
 * matches them after upper-casing, and both return null for null or unknown text. isApplicable
 * lets callers reject a type that the target version does not yet have.
 */
package net.sollatro.drawsome.datasets.datasetjson.models.enums;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.metadata.DatasetJsonVersion;
import net.sollatro.drawsome.models.LiteralEnum;

/**
 * Item data type.
 */
public enum DataType implements LiteralEnum {

  STRING("string", false, DatasetJsonVersion.V1_0),

  INTEGER("integer", true, DatasetJsonVersion.V1_0),

  DECIMAL("decimal", true, DatasetJsonVersion.V1_0),

  FLOAT("float", true, DatasetJsonVersion.V1_0),

  DOUBLE("double", true, DatasetJsonVersion.V1_0),

  BOOLEAN("boolean", false, DatasetJsonVersion.V1_0),

  /**
   * The four types from here on need version 1.1, while the six above exist since 1.0.
   */
  DATETIME("datetime", false, DatasetJsonVersion.V1_1),

  DATE("date", false, DatasetJsonVersion.V1_1),

  TIME("time", false, DatasetJsonVersion.V1_1),

  /**
   * URI is the only upper-case literal, so parse accepts "URI" but not "uri", while
   * parseIgnoreCase accepts both.
   */
  URI("URI", false, DatasetJsonVersion.V1_1);

  /**
   * These repeat the enum literals because switch case labels must be compile-time constants, so
   * changing a literal means editing both places.
   */
  private static final String STRING_LITERAL = "string";
  private static final String INTEGER_LITERAL = "integer";
  private static final String DECIMAL_LITERAL = "decimal";
  private static final String FLOAT_LITERAL = "float";
  private static final String DOUBLE_LITERAL = "double";
  private static final String BOOLEAN_LITERAL = "boolean";
  private static final String DATETIME_LITERAL = "datetime";
  private static final String DATE_LITERAL = "date";
  private static final String TIME_LITERAL = "time";
  private static final String URI_LITERAL = "URI";

  @Nonnull
  private final String literal;
  /**
   * True only for integer, decimal, float and double.
   */
  private final boolean numeric;

  @Nonnull
  private final DatasetJsonVersion since;

  DataType(@Nonnull String literal, boolean isNumeric, DatasetJsonVersion since) {
    this.literal = literal;
    this.numeric = isNumeric;
    this.since = since;
  }

  @Override
  @Nonnull
  public String getLiteral() {
    return literal;
  }

  public boolean isNumeric() {
    return numeric;
  }

  @Nullable
  public static DataType parse(@Nullable String literal) {
    if (literal == null) {
      return null;
    }

    switch (literal) {
      case STRING_LITERAL:
        return STRING;

      case INTEGER_LITERAL:
        return INTEGER;

      case DECIMAL_LITERAL:
        return DECIMAL;

      case FLOAT_LITERAL:
        return FLOAT;

      case DOUBLE_LITERAL:
        return DOUBLE;

      case BOOLEAN_LITERAL:
        return BOOLEAN;

      case DATETIME_LITERAL:
        return DATETIME;

      case DATE_LITERAL:
        return DATE;

      case TIME_LITERAL:
        return TIME;

      case URI_LITERAL:
        return URI;

      default:
        return null;
    }
  }

  @Nullable
  public static DataType parseIgnoreCase(@Nullable String literal) {
    if (literal == null) {
      return null;
    }

    // Upper-casing the input lets "Integer", "integer" and "INTEGER" all map to INTEGER.
    switch (literal.toUpperCase()) {
      case "STRING":
        return STRING;

      case "INTEGER":
        return INTEGER;

      case "DECIMAL":
        return DECIMAL;

      case "FLOAT":
        return FLOAT;

      case "DOUBLE":
        return DOUBLE;

      case "BOOLEAN":
        return BOOLEAN;

      case "DATETIME":
        return DATETIME;

      case "DATE":
        return DATE;

      case "TIME":
        return TIME;

      case "URI":
        return URI;

      default:
        return null;
    }
  }

  public boolean isApplicable(@Nonnull DatasetJsonVersion version) {
    Objects.requireNonNull(version);

    // A type applies when its introducing version is not newer than the target. For example, DATE
    // (since 1.1) checked against V1_0 compares 1.1 with 1.0 and returns false, while STRING
    // checked against V1_1 returns true.
    return this.since.getVersion().compareTo(version.getVersion()) <= 0;
  }

}
