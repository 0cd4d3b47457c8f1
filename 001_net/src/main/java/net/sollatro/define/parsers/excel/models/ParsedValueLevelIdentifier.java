package net.sollatro.define.parsers.excel.models;

import net.sollatro.define.util.CaseInsensitiveStringTriple;

/**
 * Identifies a value level. This class exposes the dataset, variable, and where clause but is
 * protected against case differences.
 */
public class ParsedValueLevelIdentifier extends CaseInsensitiveStringTriple {

  private final ParsedValueLevel valueLevel;
  /**
   * The value level is read on every call, not copied. Changing it after this identifier is stored
   * changes what the identifier reports. A null argument fails only when a getter is first called.
   */
  public ParsedValueLevelIdentifier(ParsedValueLevel valueLevel) {
    this.valueLevel = valueLevel;
  }

  private static final long serialVersionUID = 1L;

  public String getDataset() {
    return valueLevel.getDataset();
  }

  public String getVariable() {
    return valueLevel.getVariable();
  }

  public String getWhereClause() {
    return valueLevel.getWhereClause();
  }

  /**
   * The left, middle and right parts map to dataset, variable and where clause, in that order.
   */
  @Override
  public String getLeft() {
    return getDataset();
  }

  @Override
  public String getMiddle() {
    return getVariable();
  }

  @Override
  public String getRight() {
    return getWhereClause();
  }

}
