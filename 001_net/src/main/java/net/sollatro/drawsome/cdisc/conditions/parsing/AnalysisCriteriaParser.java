/*
 * Parses analysis criteria made of one or more back-to-back groups, each a dataset name followed
 * by a bracketed AND conjunction, e.g. DM[DM.SEX = 'F'] AE[AE.AESER = 'Y'], into DatasetCriteria.
 * This class walks a Position across the text matching the name, brackets and whitespace, and
 * hands each bracket body to a WhereClauseParser limited to plain AND comparisons, which reports
 * where it stopped. parse throws SyntaxException at the failing position; tryParse turns blank
 * input and any syntax error into an empty collection.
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
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Class to parse condition expressions in this SDTM variable format:
 *
 * <pre>
 *     DATASET1[DATASET1.VARIABLE1 = 'A']
 *     DATASET2[DATASET2.VARIABLE1 = 'A' AND DATASET2.VARIABLE2 = 'B']
 * </pre>
 */
public final class AnalysisCriteriaParser {
    /**
     * Takes word characters and dots from the start of the remaining text, so from "DM [X]" it
     * matches DM; text starting with [ or a quote does not match.
     */
    @Nonnull
    private static final Pattern IDENTIFIER_PATTERN = Pattern.compile("^[\\w.]+");

    @Nonnull
    private final WhereClauseParser whereParser;

    private AnalysisCriteriaParser(@Nonnull WhereClauseParser whereParser) {
        this.whereParser = whereParser;
    }

    @Nonnull
    public static AnalysisCriteriaParser newInstance() {
        // Same as passing default options.
        return newInstance(null);
    }

    @Nonnull
    public static AnalysisCriteriaParser newInstance(@Nullable AnalysisCriteriaParserOptions options) {
        if (options == null) options = AnalysisCriteriaParserOptions.builder().build();
        WhereClauseParserOptions whereParserOptions = WhereClauseParserOptions.builder()
                .setOrAllowed(false) //Analysis Criteria does not support the OR operator
                .setWhereAllowed(false) //and also does not support the WHERE coordinating conjunction
                .setBracketsAllowed(false) //Nor does it support parentheses
                .setOperatorSymbolsAllowed(options.getAllowOperatorSymbols()) //Operator symbols are optionally accepted
                .setNullChecksAllowed(false) //Nor is IS NULL or IS NOT NULL allowed
                .build();
        // Built once and reused by every parse call on this instance.
        WhereClauseParser whereParser = WhereClauseParser.newInstance(whereParserOptions);
        return new AnalysisCriteriaParser(whereParser);
    }

    /**
     * Parses SDTM condition expressions into a collection of dataset criteria
     *
     * @param expression SDTM condition expression or null
     * @return Collection of {@link DatasetCriteria} or an empty collection
     * @throws SyntaxException Thrown if parsing failed
     */
    @Nonnull
    public Collection<DatasetCriteria> parse(@Nullable String expression) throws SyntaxException {
        String safeExpression = StringSupport.defaultIfNull(expression);
        Position position = new Position(safeExpression, 0);
        return parse(position);
    }

    /**
     * Attempts to parse SDTM condition expressions
     *
     * @param expression SDTM condition expression or null
     * @return Collection of {@link DatasetCriteria} or an empty collection
     */
    @Nonnull
    public Collection<DatasetCriteria> tryParse(@Nullable String expression) {
        // Blank and unparsable input both give an empty collection, so callers cannot tell invalid
        // input from none.
        if (StringSupport.isBlank(expression)) return Collections.emptyList();

        try {
            return parse(expression);
        } catch (SyntaxException exception) {
            return Collections.emptyList();
        }
    }

    @Nonnull
    private Collection<DatasetCriteria> parse(@Nonnull Position expression) throws SyntaxException {
        // Empty or whitespace-only input never enters the loop and returns an empty list.
        expression = expression.trimStart();

        List<DatasetCriteria> criteria = new ArrayList<>();

        // Each pass consumes exactly one DATASET[...] group; groups need no separator beyond
        // optional whitespace.
        for (; !expression.isEmpty(); ) {
            DatasetResult result = parseDataset(expression);

            String dataset = result.getDatasetName();
            expression = result.getSubExpression();

            expression = expression.trimStart();

            // Whitespace between the name and [ was already skipped, both by parseDataset and the
            // trim above.
            if (!expression.startsWith("[")) throw new SyntaxException("Syntax error: Expected opening [ for dataset criteria.", expression);
            expression = expression.at(1);

            // The conjunction parser consumes the comparisons and returns the position where it
            // stopped, which must be the closing bracket.
            WhereClauseParser.ConjunctionResult conjunctionResult = whereParser.parseConjunction(expression, WhereClauseParser.ParseType.ANALYSIS_CRITERIA);

            AndConjunction conjunction = conjunctionResult.getConjunction();
            Collection<Comparison> comparisons = conjunction.getComparisons();

            expression = conjunctionResult.getSubExpression();

            if (!expression.startsWith("]")) throw new SyntaxException("Syntax error: Expected closing ] for dataset criteria.", expression);
            expression = expression.at(1);

            expression = expression.trimStart();

            // Only the comparisons are kept; the AndConjunction wrapper is discarded.
            DatasetCriteria datasetCriteria = new DatasetCriteriaImpl(dataset, comparisons);
            criteria.add(datasetCriteria);
        }

        return criteria;
    }

    @Nonnull
    private DatasetResult parseDataset(@Nonnull Position expression) {
        // The matcher runs over the text from the current position, so the ^ anchor refers to that
        // position rather than the start of the whole expression.
        Matcher matcher = IDENTIFIER_PATTERN.matcher(expression.getValue());
        if (matcher.find()) {
            String value = matcher.group();
            Position subExpression = expression.at(value.length())
                    .trimStart();
            return new DatasetResult(value, subExpression);
        }

        throw new SyntaxException("Syntax error: Expected dataset name.", expression);
    }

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

    private static final class DatasetCriteriaImpl implements DatasetCriteria {
        @Nonnull
        private final String dataset;

        @Nonnull
        private final Collection<Comparison> criteria;

        private DatasetCriteriaImpl(@Nonnull String dataset, @Nonnull Collection<Comparison> criteria) {
            this.dataset = dataset;
            this.criteria = criteria;
        }

        @Nonnull
        @Override
        public String getDataset() {
            return dataset;
        }

        @Nonnull
        @Override
        public Collection<Comparison> getComparisons() {
            return criteria;
        }

        @Nonnull
        @Override
        public String toString() {
            // Renders dataset DM with comparisons c1 and c2 as DM[c1 AND c2] using each
            // comparison's toString; with no comparisons it gives DM[].
            String joined = criteria.stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(" AND ", "[", "]"));
            return dataset + joined;
        }

    }
}
