package net.sollatro.drawsome.cdisc.conditions.parsing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.VariableKey;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses Target Value Level definitions.
 */
public class TargetValueLevelParser {
  /**
   * Matched case-sensitively and directly after the variable's trailing whitespace, as in
   * "LB.LBORRES WHERE ...".
   */
  private static final String WHERE = "WHERE";

  @Nonnull
  private final WhereClauseParser whereParser;

  private TargetValueLevelParser(@Nonnull WhereClauseParser whereParser) {
    this.whereParser = whereParser;
  }

  /**
   * Creates a new parser with default options.
   *
   * @return the parser
   */
  @Nonnull
  public static TargetValueLevelParser newInstance() {
    // Same restrictions as the analysis criteria parser, but operator symbols stay at the builder
    // default of true and cannot be changed.
    WhereClauseParserOptions whereParserOptions = WhereClauseParserOptions.builder()
        .setOrAllowed(false)
        .setWhereAllowed(false)
        .setBracketsAllowed(false)
        .setNullChecksAllowed(false)
        .build();
    WhereClauseParser whereParser = WhereClauseParser.newInstance(whereParserOptions);

    return new TargetValueLevelParser(whereParser);
  }

  /**
   * Parses a target value level string.
   * <p>
   * An exception is thrown if the expression is invalid. To simply check if an expression is valid or not, see
   * {@link #tryParse(String)}.
   *
   * @param expression the expression
   * @return the source variables with their where clauses
   * @throws SyntaxException if the expression is invalid
   */
  @Nonnull
  public Collection<TargetValueLevel> parse(@Nullable String expression) throws SyntaxException {
    // Null is treated as empty, so it returns an empty collection.
    expression = StringUtils.defaultString(expression);
    Position position = new Position(expression, 0);

    return parse(position);
  }

  /**
   * Parses a target value level string, returning a value indicating whether the expression is valid or not.
   *
   * @param expression the expression
   * @return the source variables with their where clauses, or an empty collection if the expression is blank or
   * invalid
   * @see #parse(String)
   */
  @Nonnull
  public Collection<TargetValueLevel> tryParse(@Nullable String expression) {
    if (StringUtils.isBlank(expression)) {
      return Collections.emptyList();
    }

    try {
      return parse(expression);
    } catch (SyntaxException exception) {
      return Collections.emptyList();
    }
  }

  @Nonnull
  private Collection<TargetValueLevel> parse(@Nonnull Position expression) throws SyntaxException {
    expression = expression.trimStart();

    List<TargetValueLevel> targetValueLevels = new ArrayList<>();

    while (!expression.isEmpty()) {
      // The raw variables parser holds no state, so a fresh instance per entry behaves the same as
      // a shared one.
      RawVariablesParser rawVariablesParser = new RawVariablesParser();
      RawVariableResult result = rawVariablesParser.parse(expression);

      expression = result.getSubExpression();

      if (!expression.getValue().startsWith(WHERE)) {
        throw new SyntaxException("Syntax error: Expected \"" + WHERE + "\".", expression);
      }

      expression = expression.at(WHERE.length()).trimStart();

      WhereClauseParser.ConjunctionResult conjunctionResult =
              whereParser.parseConjunction(expression, WhereClauseParser.ParseType.TARGET_VALUE_LEVEL);

      // Keeps the caller's original text rather than re-rendering the parsed conjunction. If the
      // clause starts at offset 17 and the parser stops at 30, the 13 characters are taken and
      // then stripped of trailing whitespace.
      int whereClauseLength = conjunctionResult.getSubExpression().getOffset() - expression.getOffset();
      String whereClause = StringUtils.stripEnd(expression.getValue().substring(0, whereClauseLength), null);
      expression = conjunctionResult.getSubExpression().trimStart();

      TargetValueLevel targetValueLevel = new TargetValueLevelImpl(result.getVariable(), whereClause);
      targetValueLevels.add(targetValueLevel);

      // Entries are separated by commas. Anything other than a comma must be the end of input, or
      // the check below throws.
      if (!expression.startsWith(",")) {
        break;
      }

      expression = expression.at(1).trimStart();
    }

    if (!expression.isEmpty()) {
      throw new SyntaxException("Syntax error: Target value level not separated with a comma.", expression);
    }

    return targetValueLevels;
  }

  private static final class TargetValueLevelImpl implements TargetValueLevel {
    @Nonnull
    private final VariableKey sourceVariable;

    @Nonnull
    private final String whereClause;

    public TargetValueLevelImpl(@Nonnull VariableKey sourceVariable, @Nonnull String whereClause) {
      this.sourceVariable = sourceVariable;
      this.whereClause = whereClause;
    }

    @Override
    @Nonnull
    public VariableKey getSourceVariable() {
      return sourceVariable;
    }

    @Override
    @Nonnull
    public String getWhereClause() {
      return whereClause;
    }
  }
}
