package net.sollatro.drawsome.cdisc.conditions.parsing;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.keys.VariableKey;

/**
 * The result of parsing a raw variable.
 *
 * @see RawVariablesParser#parse(Position)
 */
final class RawVariableResult {
  /**
   * The parsed variable paired with the position just past it. The parser's pattern also consumes
   * trailing whitespace, so callers can test the next character without trimming.
   */
  @Nonnull
  private final VariableKey variable;

  @Nonnull
  private final Position subExpression;

  /**
   * Creates a new instance.
   *
   * @param variable      the variable that was parsed
   * @param subExpression the remaining expression
   */
  public RawVariableResult(@Nonnull VariableKey variable, @Nonnull Position subExpression) {
    this.variable = variable;
    this.subExpression = subExpression;
  }

  /**
   * The parsed variable.
   */
  @Nonnull
  public VariableKey getVariable() {
    return variable;
  }

  /**
   * The remaining expression.
   */
  @Nonnull
  public Position getSubExpression() {
    return subExpression;
  }
}
