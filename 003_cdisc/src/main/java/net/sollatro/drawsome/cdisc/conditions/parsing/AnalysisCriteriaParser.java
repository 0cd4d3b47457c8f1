/*
 * Turns an analysis-criteria expression into a list of per-dataset comparison groups, where each
 * group is a name followed by a bracketed AND conjunction and groups repeat until the text runs
 * out. The factory methods build a WhereClauseParser that rejects OR, WHERE, brackets and null
 * checks. Only the operator-symbol flag comes from the caller's options. The private parse loop
 * passes an immutable Position through parseDataset, the where parser and the bracket checks, so
 * each step starts where the last one stopped and any SyntaxException carries that offset.
 * tryParse turns blank or invalid input into an empty list.
 */
package net.sollatro.drawsome.cdisc.conditions.parsing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.AndConjunction;
import net.sollatro.drawsome.cdisc.conditions.Comparison;

import org.apache.commons.lang3.StringUtils;

/**
 * Parser for ADaM analysis criteria.
 */
public final class AnalysisCriteriaParser {
  /**
   * The pattern is anchored at the start and greedily takes word characters and dots, so "ADSL ["
   * yields "ADSL" and leaves the rest for the bracket check.
   */
  @Nonnull
  private static final Pattern IDENTIFIER_PATTERN = Pattern.compile("^[\\w.]+");

  @Nonnull
  private final WhereClauseParser whereParser;

  private AnalysisCriteriaParser(@Nonnull WhereClauseParser whereParser) {
    this.whereParser = whereParser;
  }

  /**
   * Creates a new parser with default options.
   *
   * @return the parser
   */
  @Nonnull
  public static AnalysisCriteriaParser newInstance() {
    // Passing null selects the builder defaults, under which operator symbols are allowed.
    return newInstance(null);
  }

  /**
   * Creates a new parser with the specified options.
   *
   * @param options the options
   * @return the parser
   */
  @Nonnull
  public static AnalysisCriteriaParser newInstance(@Nullable AnalysisCriteriaParserOptions options) {
    if (options == null) {
      options = AnalysisCriteriaParserOptions.builder()
          .build();
    }

    // Conjunction symbols and complex names are left at the WhereClauseParserOptions builder
    // defaults, which are true and false respectively.
    WhereClauseParserOptions whereParserOptions = WhereClauseParserOptions.builder()
        .setOrAllowed(false)
        .setWhereAllowed(false)
        .setBracketsAllowed(false)
        .setOperatorSymbolsAllowed(options.getAllowOperatorSymbols())
        .setNullChecksAllowed(false)
        .build();
    WhereClauseParser whereParser = WhereClauseParser.newInstance(whereParserOptions);

    return new AnalysisCriteriaParser(whereParser);
  }

  /**
   * Parses an expression.
   * <p>
   * An exception is thrown if the expression is invalid. To simply check if an expression is valid or not, see
   * {@link #tryParse(String)}.
   *
   * @param expression the expression
   * @return the criteria by dataset
   * @throws SyntaxException if the expression is invalid
   */
  @Nonnull
  public Collection<DatasetCriteria> parse(@Nullable String expression) throws SyntaxException {
    // Null becomes an empty string, which the loop treats as having no groups, so it returns an
    // empty list rather than throwing.
    String safeExpression = StringUtils.defaultString(expression);
    Position position = new Position(safeExpression, 0);

    return parse(position);
  }

  /**
   * Parses an expression, returning a value indicating whether the expression is valid or not.
   *
   * @param expression the expression
   * @return the criteria by dataset, or an empty collection if the expression is blank or invalid
   * @see #parse(String)
   */
  @Nonnull
  public Collection<DatasetCriteria> tryParse(@Nullable String expression) {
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
  private Collection<DatasetCriteria> parse(@Nonnull Position expression) throws SyntaxException {
    // Trimming first lets whitespace-only input end the loop at once with an empty list.
    expression = expression.trimStart();

    List<DatasetCriteria> criteria = new ArrayList<>();

    // Each pass consumes one "NAME[...]" group. Whitespace after "]" is trimmed and no separator
    // is required, so "A[...] B[...]" yields two DatasetCriteria in input order.
    while (!expression.isEmpty()) {
      DatasetResult result = parseDataset(expression);
      String dataset = result.getDatasetName();

      expression = result.getSubExpression()
          .trimStart();

      if (!expression.startsWith("[")) {
        String message = "Syntax error: Expected opening [ for dataset criteria.";
        throw new SyntaxException(message, expression);
      }

      // This skips the "[" so the where parser starts on the first character inside the brackets.
      expression = expression.at(1);

      WhereClauseParser.ConjunctionResult conjunctionResult = whereParser.parseConjunction(expression,
          WhereClauseParser.ParseType.ANALYSIS_CRITERIA);
      AndConjunction conjunction = conjunctionResult.getConjunction();
      Collection<Comparison> comparisons = conjunction.getComparisons();

      // The where parser reports where it stopped, and the closing bracket must be the next
      // character at that point. Nothing is trimmed here before the check.
      expression = conjunctionResult.getSubExpression();

      if (!expression.startsWith("]")) {
        String message = "Syntax error: Expected closing ] for dataset criteria.";
        throw new SyntaxException(message, expression);
      }

      expression = expression.at(1)
          .trimStart();

      DatasetCriteria datasetCriteria = new DatasetCriteriaImpl(dataset, comparisons);
      criteria.add(datasetCriteria);
    }

    return criteria;
  }

  @Nonnull
  private DatasetResult parseDataset(@Nonnull Position expression) {
    // The match runs on the remaining substring, so "^" means the name must begin exactly at the
    // current offset.
    Matcher matcher = IDENTIFIER_PATTERN.matcher(expression.getValue());

    if (!matcher.find()) {
      // SyntaxException is unchecked, which is why this method needs no throws clause.
      throw new SyntaxException("Syntax error: Expected dataset name.", expression);
    }

    String value = matcher.group();
    // The offset advances by the matched length and skips any whitespace before "[".
    Position subExpression = expression.at(value.length())
        .trimStart();

    return new DatasetResult(value, subExpression);
  }

  /**
   * Holds the comparison collection exactly as the conjunction returned it.
   */
  private static final class DatasetCriteriaImpl implements DatasetCriteria {
    @Nonnull
    private final String dataset;

    @Nonnull
    private final Collection<Comparison> criteria;

    private DatasetCriteriaImpl(@Nonnull String dataset, @Nonnull Collection<Comparison> criteria) {
      this.dataset = dataset;
      this.criteria = criteria;
    }

    @Override
    @Nonnull
    public String getDataset() {
      return dataset;
    }

    @Override
    @Nonnull
    public Collection<Comparison> getComparisons() {
      return criteria;
    }

    @Override
    @Nonnull
    public String toString() {
      // For dataset ADSL with comparisons c1 and c2 this gives "ADSL[c1 AND c2]". With no
      // comparisons it gives "ADSL[]".
      String joined = criteria.stream()
          .map(Object::toString)
          .collect(Collectors.joining(" AND ", "[", "]"));
      return dataset + joined;
    }
  }

  /**
   * Pairs a parsed dataset name with the position just after it, so the caller can continue from
   * there.
   */
  private static final class DatasetResult {
    @Nonnull
    private final String datasetName;

    @Nonnull
    private final Position subExpression;

    private DatasetResult(@Nonnull String datasetName, @Nonnull Position subExpression) {
      this.datasetName = datasetName;
      this.subExpression = subExpression;
    }

    @Nonnull
    public String getDatasetName() {
      return datasetName;
    }

    @Nonnull
    public Position getSubExpression() {
      return subExpression;
    }
  }
}
