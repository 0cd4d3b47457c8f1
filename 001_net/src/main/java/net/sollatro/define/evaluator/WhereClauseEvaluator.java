/*
 * Turns a where clause string into an EvaluatedWhereClause. parse builds parser options that
 * forbid OR and allow null checks only when asked. It runs the shared parser and flattens every
 * comparison of every AND group into one list of range checks. toRangeChecks is public and static,
 * so the selection criteria evaluator reuses the same comparison-to-range-check mapping.
 */
package net.sollatro.define.evaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.models.EvaluatedRangeCheck;
import net.sollatro.define.models.EvaluatedWhereClause;
import net.sollatro.drawsome.cdisc.conditions.AndConjunction;
import net.sollatro.drawsome.cdisc.conditions.Comparison;
import net.sollatro.drawsome.cdisc.conditions.OrConjunction;
import net.sollatro.drawsome.cdisc.conditions.parsing.SyntaxException;
import net.sollatro.drawsome.cdisc.conditions.parsing.WhereClauseParser;
import net.sollatro.drawsome.cdisc.conditions.parsing.WhereClauseParserOptions;

/**
 * Parses a value-level where clause, e.g. "VSTESTCD EQ SYSBP and VSPOS IN (SITTING, STANDING)",
 * into its range checks. A define.xml where clause is a conjunction, so OR is refused.
 */
public class WhereClauseEvaluator {

    /**
     * An expression that does not parse gives an invalid result.
     */
    public EvaluatedWhereClause parse(String expression, WhereClauseEvaluatorOptions options) {
        // Null evaluator options mean null checks are refused.
        WhereClauseParserOptions parserOptions = WhereClauseParserOptions.builder()
            .setOrAllowed(false)
            .setNullChecksAllowed(options != null && options.isNullChecksAllowed())
            .build();
        EvaluatedWhereClause whereClause = new EvaluatedWhereClause();
        try {
            // The parser still returns an OrConjunction, and all of its AND groups are merged into
            // one flat list below.
            OrConjunction conjunction = WhereClauseParser.newInstance(parserOptions).parse(expression);
            for (AndConjunction andConjunction : conjunction.getAndConjunctions()) {
                whereClause.getRangeChecks().addAll(toRangeChecks(andConjunction.getComparisons()));
            }
            // Reached only when parsing succeeded; a SyntaxException skips this and leaves valid
            // at its default, false.
            whereClause.setValid(true);
        } catch (SyntaxException e) {
            // left invalid
        }
        return whereClause;
    }

    public static List<EvaluatedRangeCheck> toRangeChecks(Collection<Comparison> comparisons) {
        List<EvaluatedRangeCheck> rangeChecks = new ArrayList<>();
        for (Comparison comparison : comparisons) {
            // The values are copied into a new list so the range check does not share the
            // comparison's collection; the comparator is stored as its literal text.
            rangeChecks.add(new EvaluatedRangeCheck(comparison.getIdentifier(),
                comparison.getComparator().getLiteral(), new ArrayList<>(comparison.getValues())));
        }
        return rangeChecks;
    }
}
