/*
 * Compiles resolved where clauses, read as an OR of AND conjunctions, into nested lambdas once, so
 * each record is tested without re-reading the clauses. The Builder takes the clauses, an optional
 * value lookup factory and a float tolerance. build turns every comparison into a DatasetMatcher
 * that finds a value in the record, converts it to the comparison's variable type and tests it
 * with a predicate whose literals were parsed at build time. An AND conjunction matches only when
 * all its matchers match, gathering their values into a bag; the OR level returns the first
 * matching conjunction in clause order. evaluate yields that result or null.
 */
package net.sollatro.drawsome.cdisc.conditions.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.Comparator;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.Record;
import net.sollatro.drawsome.data.ValueConverter;
import net.sollatro.drawsome.utils.FloatingPointSupport;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides an optimized and reusable where clause interpreter.
 */
public final class WhereClauseEvaluator {
    /**
     * Compiled OR-level matcher produced by the Builder; the conjunction beside it is kept only to
     * answer the dataset name queries.
     */
    @Nonnull
    private final CompoundClauseMatcher condition;
    @Nonnull
    private final ResolvedOrConjunction conjunction;

    /**
     * Private so that instances come only from Builder.build, which guarantees the matcher and the
     * conjunction agree.
     */
    private WhereClauseEvaluator(@Nonnull CompoundClauseMatcher condition, @Nonnull ResolvedOrConjunction conjunction) {
        this.condition = condition;
        this.conjunction = conjunction;
    }

    @Nonnull
    public String getPrimaryDatasetName() {
        return conjunction.getPrimaryDatasetName();
    }

    @Nonnull
    public Collection<String> getAlternativeDatasetNames() {
        return conjunction.getAlternateDatasetNames();
    }

    /**
     * Returns the result of the first AND conjunction that fully matches the record, or null when
     * none does.
     */
    @Nullable
    public WhereClauseEvaluationResult evaluate(@Nonnull Record record) {
        // A null record fails here with a NullPointerException before any lookup runs.
        Objects.requireNonNull(record);

        return condition.test(record).orElse(null);
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * A utility class to be used to build a {@link WhereClauseEvaluator}.
     */
    public final static class Builder {
        /**
         * Stays null until one of the setWhereClause(s) methods stores clauses; build refuses to
         * run while it is null.
         */
        @Nullable
        private ResolvedOrConjunction conjunction;
        /**
         * When null, buildCondition uses the default lookup, which only resolves items belonging
         * to the clause's primary dataset.
         */
        @Nullable
        private ValueLookupFactory lookupFactory;
        /**
         * Tolerance handed to FloatingPointSupport for FLOAT comparisons; it is copied into each
         * predicate during build, so changing it afterwards does not affect evaluators already
         * built.
         */
        private double epsilon = 0.0001;

        private Builder() {
        }

        @Nonnull
        public Builder setValueLookupFactory(@Nullable ValueLookupFactory factory) {
            // Passing null restores the default lookup behaviour.
            lookupFactory = factory;

            return this;
        }

        @Nonnull
        public Builder setWhereClause(@Nonnull ResolvedAndConjunction conjunction) {
            Objects.requireNonNull(conjunction);

            // A single clause is wrapped as an OR of one conjunction, so build handles one and
            // many clauses the same way.
            this.conjunction = ResolvedOrConjunction.builder(conjunction).build();

            return this;
        }

        @Nonnull
        public Builder setWhereClauses(@Nonnull Collection<ResolvedAndConjunction> conjunctions) {
            Objects.requireNonNull(conjunctions);

            // An empty collection clears any earlier clauses, so a following build throws
            // IllegalStateException.
            conjunction = conjunctions.isEmpty() ? null : ResolvedOrConjunction.builder(conjunctions).build();

            return this;
        }

        @Nonnull
        public Builder setWhereClauses(@Nonnull ResolvedOrConjunction conjunction) {
            Objects.requireNonNull(conjunction);

            this.conjunction = conjunction;

            return this;
        }

        @Nonnull
        public Builder setEpsilon(double epsilon) {
            // Zero is accepted; only negative tolerances are refused.
            if (epsilon < 0) {
                throw new IllegalArgumentException("An epsilon cannot be negative.");
            }

            this.epsilon = epsilon;

            return this;
        }

        /**
         * Throws IllegalStateException when no clause was set, and EvaluationException when a
         * comparison has an unsupported operator or a single-value operator without exactly one
         * value.
         */
        @Nonnull
        public WhereClauseEvaluator build() throws EvaluationException {
            if (conjunction == null) {
                throw new IllegalStateException("At least one where clause must be provided.");
            }

            // Presized to the number of AND conjunctions, since each produces exactly one matcher.
            List<CompoundClauseMatcher> conditions = new ArrayList<>(conjunction.getAndConjunctions().size());
            CompoundClauseMatcher condition;

            // Matchers are added in clause order, and that order decides which conjunction wins
            // when several could match.
            for (ResolvedAndConjunction whereClause : conjunction.getAndConjunctions()) {
                condition = buildConditionFromRangeChecks(whereClause);

                conditions.add(condition);
            }

            condition = optimizeOrCondition(conditions);

            return new WhereClauseEvaluator(condition, conjunction);
        }

        @Nonnull
        private static CompoundClauseMatcher optimizeOrCondition(@Nonnull List<CompoundClauseMatcher> conditions) {
            // With no conjunctions the evaluator never matches any record.
            if (conditions.isEmpty()) {
                return record -> Optional.empty();
            }
            else if (conditions.size() == 1) {
                return conditions.get(0);
            }

            // Evaluate each condition and find the first result.
            return record -> conditions.stream().map(c -> c.test(record)).filter(Optional::isPresent).map(Optional::get)
                    .findFirst();
        }

        /**
         * Compiles one AND conjunction: each comparison becomes a ClauseMatcher in its original
         * order, then all are combined.
         */
        private CompoundClauseMatcher buildConditionFromRangeChecks(ResolvedAndConjunction conjunction) {
            List<ClauseMatcher> conditions = new ArrayList<>(conjunction.getComparisons().size());
            ClauseMatcher matcher;

            for (ResolvedComparison comparison : conjunction.getComparisons()) {
                // The primary dataset name is passed down so the default lookup can reject items
                // from other datasets.
                matcher = buildCondition(conjunction.getPrimaryDatasetName(), comparison);

                conditions.add(matcher);
            }

            return optimizeAndCondition(conjunction, conditions);
        }

        /**
         * Comparer and converter are chosen from the same variable type, so the predicate's cast
         * always matches the type the converter produces.
         */
        private ClauseMatcher buildCondition(String primaryDatasetName, ResolvedComparison comparison) {
            ItemModel item = comparison.getItem();
            VariableType dataType = comparison.getVariableType();
            Predicate<Object> comparer = getComparer(dataType, comparison);
            UnaryOperator<Object> converter = getValueConverter(dataType);
            ValueLookup valueLookup = lookupFactory == null ? getDefaultValueLookup(primaryDatasetName, item)
                    : lookupFactory.create(item);

            // A missing lookup turns the comparison into a matcher that never matches, which in
            // turn makes its whole AND conjunction fail.
            if (valueLookup == null) {
                return r -> Optional.empty();
            }

            return new DatasetMatcher(item, valueLookup, comparer, converter);
        }

        private static ValueLookup getDefaultValueLookup(String primaryDatasetName, ItemModel item) {
            // StringUtils.equals is null-safe. Example: primary dataset DM and an item from AE
            // give no lookup, so that comparison can never be satisfied.
            if (!StringUtils.equals(primaryDatasetName, item.getDatasetText())) {
                return null;
            }

            return ValueLookup.getDefault(item);
        }

        private static CompoundClauseMatcher optimizeAndCondition(ResolvedAndConjunction conjunction,
                List<ClauseMatcher> matchers) {
            if (matchers.isEmpty()) {
                // TODO: Evaluate and determine whether empty should be true
                // or empty condition lists should not be allowed.
                return record -> Optional.empty();
            }

            // Every condition must match; collect the matched property values.
            return record -> {
                /**
                 * A new bag per record, sized to the matcher count, so results from different
                 * records never share state.
                 */
                DefaultBag properties = new DefaultBag(matchers.size());

                /**
                 * Stops at the first failing comparison, so lookups for later comparisons are
                 * skipped for that record.
                 */
                for (ClauseMatcher matcher : matchers) {
                    Optional<Match> matchResult = matcher.match(record);

                    if (!matchResult.isPresent()) {
                        return Optional.empty();
                    }

                    Match match = matchResult.get();

                    properties.setObject(match.getPropertyName(), match.getValue());
                }

                /**
                 * The result carries this specific AND conjunction, telling the caller which
                 * alternative matched.
                 */
                WhereClauseEvaluationResult result = new WhereClauseEvaluationResult(conjunction, properties);

                return Optional.of(result);
            };
        }

        /**
         * Picks the conversion applied to the raw record value: Integer for INTEGER, Double for
         * FLOAT, String otherwise, matching the casts made by the comparers.
         */
        private static UnaryOperator<Object> getValueConverter(VariableType dataType) {
            if (dataType == null) {
                return ValueConverter::toString;
            }

            switch (dataType) {
                case INTEGER:
                    return ValueConverter::getInteger;
                case FLOAT:
                    return ValueConverter::getDouble;
                default:
                    return ValueConverter::toString;
            }
        }

        /**
         * Dispatches on the variable type to a type-specific predicate factory; all literal
         * parsing and operand checks happen here, at build time.
         */
        private Predicate<Object> getComparer(VariableType dataType, ResolvedComparison comparison) {
            Comparator comparator = comparison.getComparator();

            switch (dataType) {
                case INTEGER:
                    return getIntegerComparer(comparison, comparator);
                case FLOAT:
                    return getFloatComparer(comparison, comparator);
                default:
                    return getStringComparer(comparison, comparator);
            }
        }

        /**
         * String ordering uses String.compareTo, which is lexicographic and case-sensitive.
         * Example: "10" LESS_THAN "9" holds because '1' sorts before '9'. A null value fails every
         * operator except NOT_EQUAL_TO, NOT_IN and IS_NULL.
         */
        private static Predicate<Object> getStringComparer(ResolvedComparison comparison, Comparator comparator) {
            switch (comparator) {
                case EQUAL_TO: {
                    // getSingleValue throws EvaluationException at build time unless the
                    // comparison holds exactly one value.
                    String rhs = getSingleValue(comparison);

                    return lhs -> lhs != null && ((String)lhs).compareTo(rhs) == 0;
                }
                case NOT_EQUAL_TO: {
                    String rhs = getSingleValue(comparison);

                    return lhs -> lhs == null || ((String)lhs).compareTo(rhs) != 0;
                }
                case LESS_THAN: {
                    String rhs = getSingleValue(comparison);

                    return lhs -> lhs != null && ((String)lhs).compareTo(rhs) < 0;
                }
                case LESS_THAN_EQUAL_TO: {
                    String rhs = getSingleValue(comparison);

                    return lhs -> lhs != null && ((String)lhs).compareTo(rhs) <= 0;
                }
                case GREATER_THAN: {
                    String rhs = getSingleValue(comparison);

                    return lhs -> lhs != null && ((String)lhs).compareTo(rhs) > 0;
                }
                case GREATER_THAN_EQUAL_TO: {
                    String rhs = getSingleValue(comparison);

                    return lhs -> lhs != null && ((String)lhs).compareTo(rhs) >= 0;
                }
                case IN: {
                    // Values are copied into a HashSet once, so each record is checked in constant
                    // time.
                    Set<String> values = new HashSet<>(comparison.getValues());

                    return lhs -> lhs != null && values.contains(lhs);
                }
                case NOT_IN: {
                    // With an empty value list this set is empty, so every value, null included,
                    // counts as not in it.
                    Set<String> values = new HashSet<>(comparison.getValues());

                    return lhs -> lhs == null || !values.contains(lhs);
                }
                // The converted value is null only when the raw value was null, because
                // DatasetMatcher rejects values that fail conversion before this test runs.
                case IS_NULL:
                    return Objects::isNull;
                case IS_NOT_NULL:
                    return Objects::nonNull;
                default:
                    throw getInvalidComparisonOperatorException();
            }
        }

        /**
         * Mirrors the string dispatch, but the literals are parsed to integers first.
         */
        private static Predicate<Object> getIntegerComparer(ResolvedComparison comparison, Comparator comparator) {
            switch (comparator) {
                case EQUAL_TO:
                    return getEqualToPredicate(comparison);
                case NOT_EQUAL_TO:
                    return getNotEqualToPredicate(comparison);
                case LESS_THAN:
                    return getLessThanPredicate(comparison);
                case LESS_THAN_EQUAL_TO:
                    return getLessThanEqualToPredicate(comparison);
                case GREATER_THAN:
                    return getGreaterThanPredicate(comparison);
                case GREATER_THAN_EQUAL_TO:
                    return getGreaterThanEqualToPredicate(comparison);
                case IN:
                    return getInPredicate(comparison);
                case NOT_IN:
                    return getNotInPredicate(comparison);
                case IS_NULL:
                    return Objects::isNull;
                case IS_NOT_NULL:
                    return Objects::nonNull;
                default:
                    throw getInvalidComparisonOperatorException();
            }
        }

        /**
         * The literal is parsed once; if conversion yields null the predicate rejects every value.
         * Example: literal "5" with a record value of 7 gives 7 == 5, which is false.
         */
        private static Predicate<Object> getEqualToPredicate(ResolvedComparison comparison) {
            Integer rhs = getSingleIntegerValue(comparison);

            if (rhs == null) {
                return lhs -> false;
            }

            int rhsValue = rhs;

            // The value is unboxed from the Integer produced by ValueConverter.getInteger.
            return lhs -> lhs != null && (Integer)lhs == rhsValue;
        }

        private static Predicate<Object> getNotEqualToPredicate(ResolvedComparison comparison) {
            Integer rhs = getSingleIntegerValue(comparison);

            // An unparsable literal makes NOT_EQUAL_TO reject every value too, null values
            // included.
            if (rhs == null) {
                return lhs -> false;
            }

            int rhsValue = rhs;

            // A null value counts as not equal to the literal.
            return lhs -> lhs == null || (Integer)lhs != rhsValue;
        }

        private static Predicate<Object> getLessThanPredicate(ResolvedComparison comparison) {
            Integer rhs = getSingleIntegerValue(comparison);

            if (rhs == null) {
                return lhs -> false;
            }

            int rhsValue = rhs;

            return lhs -> lhs != null && (Integer)lhs < rhsValue;
        }

        private static Predicate<Object> getLessThanEqualToPredicate(ResolvedComparison comparison) {
            Integer rhs = getSingleIntegerValue(comparison);

            if (rhs == null) {
                return lhs -> false;
            }

            int rhsValue = rhs;

            return lhs -> lhs != null && (Integer)lhs <= rhsValue;
        }

        private static Predicate<Object> getGreaterThanPredicate(ResolvedComparison comparison) {
            Integer rhs = getSingleIntegerValue(comparison);

            if (rhs == null) {
                return lhs -> false;
            }

            int rhsValue = rhs;

            return lhs -> lhs != null && (Integer)lhs > rhsValue;
        }

        private static Predicate<Object> getGreaterThanEqualToPredicate(ResolvedComparison comparison) {
            Integer rhs = getSingleIntegerValue(comparison);

            if (rhs == null) {
                return lhs -> false;
            }

            int rhsValue = rhs;

            return lhs -> lhs != null && (Integer)lhs >= rhsValue;
        }

        /**
         * If any literal fails to convert the set is empty, and the IN test then rejects every
         * value.
         */
        private static Predicate<Object> getInPredicate(ResolvedComparison comparison) {
            Set<Integer> values = getValuesAsIntegers(comparison);

            if (values.isEmpty()) {
                return lhs -> false;
            }

            // contains relies on Integer.equals, so the value must be the Integer produced by the
            // converter.
            return lhs -> lhs != null && values.contains(lhs);
        }

        private static Predicate<Object> getNotInPredicate(ResolvedComparison comparison) {
            Set<Integer> values = getValuesAsIntegers(comparison);

            if (values.isEmpty()) {
                // An empty set here means some literal failed to convert, so NOT_IN also rejects
                // every value instead of accepting all of them.
                return lhs -> false;
            }

            return lhs -> lhs == null || !values.contains(lhs);
        }

        /**
         * Copies the builder's tolerance into a local, fixing it for every predicate built from
         * this comparison.
         */
        private Predicate<Object> getFloatComparer(ResolvedComparison comparison, Comparator comparator) {
            double currentEpsilon = this.epsilon;

            switch (comparator) {
                case EQUAL_TO:
                    return getEqualToPredicate(comparison, currentEpsilon);
                case NOT_EQUAL_TO:
                    return getNotEqualToPredicate(comparison, currentEpsilon);
                case LESS_THAN:
                    return getLessThanPredicate(comparison, currentEpsilon);
                case LESS_THAN_EQUAL_TO:
                    return getLessThanEqualToPredicate(comparison, currentEpsilon);
                case GREATER_THAN:
                    return getGreaterThanPredicate(comparison, currentEpsilon);
                case GREATER_THAN_EQUAL_TO:
                    return getGreaterThanEqualToPredicate(comparison, currentEpsilon);
                case IN:
                    return getInPredicate(comparison, currentEpsilon);
                case NOT_IN:
                    return getNotInPredicate(comparison, currentEpsilon);
                case IS_NULL:
                    return Objects::isNull;
                case IS_NOT_NULL:
                    return Objects::nonNull;
                default:
                    throw getInvalidComparisonOperatorException();
            }
        }

        private static Predicate<Object> getEqualToPredicate(ResolvedComparison comparison, double currentEpsilon) {
            Double rhs = getSingleFloatValue(comparison);

            if (rhs == null) {
                return lhs -> false;
            }

            double rhsValue = rhs;

            // The ordering test is delegated to FloatingPointSupport.compare with the captured
            // tolerance, rather than plain double comparison.
            return lhs -> lhs != null && FloatingPointSupport.compare((Double)lhs, rhsValue, currentEpsilon) == 0;
        }

        private static Predicate<Object> getNotEqualToPredicate(ResolvedComparison comparison,
                double currentEpsilon) {
            Double rhs = getSingleFloatValue(comparison);

            if (rhs == null) {
                return lhs -> false;
            }

            double rhsValue = rhs;

            // A null value counts as not equal, as in the integer version.
            return lhs -> lhs == null || FloatingPointSupport.compare((Double)lhs, rhsValue, currentEpsilon) != 0;
        }

        private static Predicate<Object> getLessThanPredicate(ResolvedComparison comparison, double currentEpsilon) {
            Double rhs = getSingleFloatValue(comparison);

            if (rhs == null) {
                return lhs -> false;
            }

            double rhsValue = rhs;

            return lhs -> lhs != null && FloatingPointSupport.compare((Double)lhs, rhsValue, currentEpsilon) < 0;
        }

        private static Predicate<Object> getLessThanEqualToPredicate(ResolvedComparison comparison,
                double currentEpsilon) {
            Double rhs = getSingleFloatValue(comparison);

            if (rhs == null) {
                return lhs -> false;
            }

            double rhsValue = rhs;

            return lhs -> lhs != null && FloatingPointSupport.compare((Double)lhs, rhsValue, currentEpsilon) <= 0;
        }

        private static Predicate<Object> getGreaterThanPredicate(ResolvedComparison comparison,
                double currentEpsilon) {
            Double rhs = getSingleFloatValue(comparison);

            if (rhs == null) {
                return lhs -> false;
            }

            double rhsValue = rhs;

            return lhs -> lhs != null && FloatingPointSupport.compare((Double)lhs, rhsValue, currentEpsilon) > 0;
        }

        private static Predicate<Object> getGreaterThanEqualToPredicate(ResolvedComparison comparison,
                double currentEpsilon) {
            Double rhs = getSingleFloatValue(comparison);

            if (rhs == null) {
                return lhs -> false;
            }

            double rhsValue = rhs;

            return lhs -> lhs != null && FloatingPointSupport.compare((Double)lhs, rhsValue, currentEpsilon) >= 0;
        }

        /**
         * Literals are kept in an array and scanned with a tolerant equality, because a hash set
         * could only find exact matches.
         */
        private static Predicate<Object> getInPredicate(ResolvedComparison comparison, double currentEpsilon) {
            double[] values = getValuesAsFloats(comparison);

            if (values.length == 0) {
                return lhs -> false;
            }

            return lhs -> {
                if (lhs == null) {
                    return false;
                }

                // The value is the Double produced by ValueConverter.getDouble.
                double lhsValue = (Double)lhs;

                for (double value : values) {
                    if (FloatingPointSupport.equals(value, lhsValue, currentEpsilon)) {
                        return true;
                    }
                }

                return false;
            };
        }

        private static Predicate<Object> getNotInPredicate(ResolvedComparison comparison, double currentEpsilon) {
            double[] values = getValuesAsFloats(comparison);

            if (values.length == 0) {
                return lhs -> false;
            }

            return lhs -> {
                if (lhs == null) {
                    // A null value is never among the literals, so it satisfies NOT_IN.
                    return true;
                }

                double lhsValue = (Double)lhs;

                for (double value : values) {
                    if (FloatingPointSupport.equals(value, lhsValue, currentEpsilon)) {
                        return false;
                    }
                }

                return true;
            };
        }

        /**
         * Returns the exception instead of throwing it, so each switch default can say throw and
         * the compiler sees that no path falls through without a result.
         */
        private static RuntimeException getInvalidComparisonOperatorException() {
            return new EvaluationException("Encountered an invalid comparison operator.");
        }

        /**
         * Null when the single stored value is null or does not convert to an integer.
         */
        private static Integer getSingleIntegerValue(ResolvedComparison comparison) {
            String valueString = getSingleValue(comparison);

            return valueString == null ? null : ValueConverter.getInteger(valueString);
        }

        private static Double getSingleFloatValue(ResolvedComparison comparison) {
            String valueString = getSingleValue(comparison);

            return valueString == null ? null : ValueConverter.getDouble(valueString);
        }

        /**
         * Example: EQUAL_TO with values ["1", "2"] fails the build with EvaluationException.
         */
        private static String getSingleValue(ResolvedComparison comparison) {
            if (comparison.getValues().size() != 1) {
                throw new EvaluationException("Encountered a single-value operator without exactly one value.");
            }

            return comparison.getValues().get(0);
        }

        /**
         * All or nothing: one literal that converts to null empties the whole set. Example: ["1",
         * "x", "3"] gives an empty set if "x" yields null.
         */
        private static Set<Integer> getValuesAsIntegers(ResolvedComparison comparison) {
            Set<Integer> values = new HashSet<>(comparison.getValues().size());
            Integer asInteger;

            for (String checkValue : comparison.getValues()) {
                asInteger = ValueConverter.getInteger(checkValue);

                if (asInteger == null) {
                    return Collections.emptySet();
                }

                values.add(asInteger);
            }

            return values;
        }

        /**
         * Same all-or-nothing rule as the integer version; the array is sized to the literal
         * count, so it is completely filled whenever the method reaches the end.
         */
        private static double[] getValuesAsFloats(ResolvedComparison comparison) {
            double[] values = new double[comparison.getValues().size()];
            int index = 0;
            Double asDouble;

            for (String checkValue : comparison.getValues()) {
                asDouble = ValueConverter.getDouble(checkValue);

                if (asDouble == null) {
                    return new double[0];
                }

                values[index] = asDouble;
                ++index;
            }

            return values;
        }
    }

    /**
     * Tests a whole AND or OR clause against a record, giving a result on a match and empty
     * otherwise.
     */
    @FunctionalInterface
    private interface CompoundClauseMatcher {
        Optional<WhereClauseEvaluationResult> test(Record record);
    }

    /**
     * Tests a single comparison against a record, giving the matched property and its converted
     * value.
     */
    @FunctionalInterface
    private interface ClauseMatcher {
        @Nonnull
        Optional<Match> match(@Nonnull Record record);
    }

    /**
     * Pairs the property name reported by the lookup with the converted value that passed the
     * comparison.
     */
    private static final class Match {
        @Nonnull
        private final ItemModel item;
        @Nonnull
        private final String propertyName;
        @Nullable
        private final Object value;

        public Match(@Nonnull ItemModel item, @Nonnull String propertyName, @Nullable Object value) {
            this.item = item;
            this.propertyName = propertyName;
            this.value = value;
        }

        @Nonnull
        public ItemModel getItem() {
            return item;
        }

        @Nonnull
        public String getPropertyName() {
            return propertyName;
        }

        @Nullable
        public Object getValue() {
            return value;
        }
    }

    /**
     * Joins a value lookup, a converter and a predicate into the test for one comparison.
     */
    private static final class DatasetMatcher implements ClauseMatcher {
        @Nonnull
        private final ItemModel item;
        @Nonnull
        private final ValueLookup lookup;
        @Nonnull
        private final Predicate<Object> comparer;
        @Nonnull
        private final UnaryOperator<Object> converter;

        public DatasetMatcher(@Nonnull ItemModel item, @Nonnull ValueLookup lookup, @Nonnull Predicate<Object> comparer,
                @Nonnull UnaryOperator<Object> converter) {
            this.item = item;
            this.lookup = lookup;
            this.comparer = comparer;
            this.converter = converter;
        }

        @Override
        @Nonnull
        public Optional<Match> match(@Nonnull Record record) {
            // A lookup that finds nothing returns null here, which becomes an empty Optional and
            // therefore no match.
            Optional<ValueLookupResult> result = Optional.ofNullable(lookup.find(record));

            return result.flatMap(r -> {
                Object value = r.getValue();
                Object converted = converter.apply(value);

                // A raw value that fails conversion is a non-match for every operator. Example:
                // "abc" in an INTEGER item fails even NOT_EQUAL_TO and IS_NULL.
                if (value != null && converted == null) {
                    return Optional.empty();
                }

                if (!comparer.test(converted)) {
                    return Optional.empty();
                }

                // The converted value is stored, so the result bag holds typed values keyed by the
                // property name the lookup reported.
                Match match = new Match(item, r.getProperty(), converted);

                return Optional.of(match);
            });
        }
    }
}
