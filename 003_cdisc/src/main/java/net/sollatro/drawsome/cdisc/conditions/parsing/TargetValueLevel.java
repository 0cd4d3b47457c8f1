package net.sollatro.drawsome.cdisc.conditions.parsing;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.keys.VariableKey;

/**
 * Describes a Target Value Level.
 *
 * @see TargetValueLevelParser
 */
public interface TargetValueLevel {
  /**
   * The source variable (the variable on the left-hand side of the expression).
   */
  @Nonnull
  VariableKey getSourceVariable();

  /**
   * The where clause (the comparisons on the right-hand side of the expression).
   */
  @Nonnull
  String getWhereClause();
}
