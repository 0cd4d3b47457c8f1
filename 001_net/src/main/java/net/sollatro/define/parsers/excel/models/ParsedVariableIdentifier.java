/*
 * Wraps a ParsedVariable as a string pair, with the dataset on the left and the variable name on
 * the right. Each getter reads the wrapped variable on every call, so the pair follows later
 * changes to that variable.
 */
package net.sollatro.define.parsers.excel.models;

import net.sollatro.define.util.CaseInsensitiveStringPair;

/** Basic utility class for a {@link CaseInsensitiveStringPair} representation of a variable. */
public class ParsedVariableIdentifier extends CaseInsensitiveStringPair {

  private static final long serialVersionUID = 1L;

  private final ParsedVariable variable;
  public ParsedVariableIdentifier(ParsedVariable variable) {
    this.variable = variable;
  }

  public String getDataset() {
    return variable.getDataset();
  }

  public String getVariable() {
    return variable.getVariable();
  }

  @Override
  public String getLeft() {
    return getDataset();
  }

  @Override
  public String getRight() {
    return getVariable();
  }

}
