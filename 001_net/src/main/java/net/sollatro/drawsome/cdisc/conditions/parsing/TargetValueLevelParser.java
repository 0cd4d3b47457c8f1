/*
 * Parses target value level text such as AE.AETERM WHERE AE.AECAT = 'X', repeated with commas,
 * into entries pairing a source VariableKey with its where clause text. RawVariablesParser reads
 * each variable, the literal WHERE must follow, and a restricted WhereClauseParser consumes the
 * condition; only the position where it stopped is used, so the clause is stored as its original
 * text, not as parsed comparisons.
 */
package net.sollatro.drawsome.cdisc.conditions.parsing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.VariableKey;
import net.sollatro.drawsome.utils.StringSupport;

public class TargetValueLevelParser {
    private static final String WHERE = "WHERE";

    @Nonnull
    private final WhereClauseParser whereParser;

    private TargetValueLevelParser(@Nonnull WhereClauseParser whereParser) {
        this.whereParser = whereParser;
    }

    @Nonnull
    public static TargetValueLevelParser newInstance() {
        // OR, a nested WHERE, brackets and null checks are disallowed; operator symbols are left
        // at the builder's default.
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
     * Parses SDTM target value level expressions into source variables and their where clauses
     *
     * @param expression SDTM target value level expression or null
     * @return Collection of {@link TargetValueLevel}
     * @throws SyntaxException Thrown if parsing failed
     */
    @Nonnull
    public Collection<TargetValueLevel> parse(@Nullable String expression) throws SyntaxException {
        expression = StringSupport.defaultIfNull(expression);
        Position position = new Position(expression, 0);
        return parse(position);
    }

    /**
     * Attempts to parse SDTM target value level expressions
     *
     * @param expression SDTM target value level expression or null
     * @return Collection of {@link TargetValueLevel}
     */
    @Nonnull
    public Collection<TargetValueLevel> tryParse(@Nullable String expression) {
        // Blank and unparsable input both give an empty collection rather than an error.
        if (StringSupport.isBlank(expression)) return Collections.emptyList();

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

        for (; !expression.isEmpty(); expression = expression.at(1).trimStart()) {

            // A new RawVariablesParser per item; it holds no instance fields, so this behaves like
            // sharing one.
            RawVariablesParser rawVariablesParser = new RawVariablesParser();
            RawVariableResult result = rawVariablesParser.parse(expression);

            expression = result.getSubExpression();

            // The raw variable match already consumed trailing whitespace, so WHERE must start
            // right here; the test is a case-sensitive prefix check.
            if (!expression.getValue().startsWith(WHERE)) throw new SyntaxException("Syntax error: Expected \"" + WHERE + "\".", expression);
            expression = expression.at(WHERE.length()).trimStart();

            WhereClauseParser.ConjunctionResult conjunctionResult = whereParser.parseConjunction(expression, WhereClauseParser.ParseType.TARGET_VALUE_LEVEL);

            // The offset difference is the length the condition parser consumed: from offset 12 to
            // 30 gives 18, so the first 18 characters of the remaining text form the clause, and
            // stripEnd drops its trailing whitespace.
            int whereClauseLength = conjunctionResult.getSubExpression().getOffset() - expression.getOffset();
            String whereClause = StringSupport.stripEnd(expression.getValue().substring(0, whereClauseLength));

            expression = conjunctionResult.getSubExpression().trimStart();

            TargetValueLevel targetValueLevel = new TargetValueLevelImpl(result.getVariable(), whereClause);
            targetValueLevels.add(targetValueLevel);

            // Without a comma the list ends; otherwise the loop update skips the comma and
            // following whitespace before the next variable.
            if (!expression.startsWith(",")) break;
        }

        // Text left after a complete item that does not start with a comma is rejected here.
        if (!expression.isEmpty()) throw new SyntaxException("Syntax error: Target value level not separated with a comma.", expression);

        return targetValueLevels;
    }

    /**
     * Holds the source variable and the trimmed where clause text exactly as written.
     */
    private static final class TargetValueLevelImpl implements TargetValueLevel {
        @Nonnull
        private final VariableKey sourceVariable;

        @Nonnull
        private final String whereClause;

        public TargetValueLevelImpl(@Nonnull VariableKey sourceVariable, @Nonnull String whereClause) {
            this.sourceVariable = sourceVariable;
            this.whereClause = whereClause;
        }

        @Nonnull
        @Override
        public VariableKey getSourceVariable() {
            return sourceVariable;
        }

        @Nonnull
        @Override
        public String getWhereClause() {
            return whereClause;
        }
    }
}
