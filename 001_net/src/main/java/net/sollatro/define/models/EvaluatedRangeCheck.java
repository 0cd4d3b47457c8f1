/*
 * Holds one parsed range check (a variable, a comparator and its check values) and the static
 * helpers that turn a raw cell string into that value list. tryParseValue picks a route by
 * comparator. IN and NOTIN go through trySplitParseValue, which drops optional outer parentheses
 * and reads the rest as one CSV record. Any other comparator takes a single value, with one pair
 * of surrounding double quotes removed. Every failure path ends in throwOrReturnValue, so
 * throwOnError decides whether bad input raises RangeCheckParseException or comes back unchanged
 * as a one-element list.
 */
package net.sollatro.define.models;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sollatro.define.evaluator.RangeCheckParseException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class EvaluatedRangeCheck {
    private final String variable;
    private final String comparator;
    private final List<String> values;

    public EvaluatedRangeCheck(String variable, String comparator, List<String> values) {
        this.variable = variable;
        this.comparator = comparator;
        this.values = values;
    }

    public String getVariable() {
        return this.variable;
    }

    public String getComparator() {
        return this.comparator;
    }

    public List<String> getValues() {
        return this.values;
    }

    /**
     * Fails with an exception rather than echoing the input; Builder.setValues(String) relies on
     * this, so a builder always splits a string as a multi-value list.
     */
    private static List<String> trySplitParseValue(String value) throws RangeCheckParseException {
        return trySplitParseValue(value, true);
    }

    public static List<String> tryParseValue(String comparator, String value, boolean throwOnError) throws RangeCheckParseException {
        // Null, empty or whitespace-only input can never yield a value, so it goes straight to the
        // failure path.
        if (StringUtils.isBlank(value)) {
            return throwOrReturnValue(value, throwOnError);
        } else if (isMultiValueComparator(comparator)) {
            return trySplitParseValue(value, throwOnError);
        } else if (isWrappedInParentheses(value)) {
            if (throwOnError) {
                throw new RangeCheckParseException("Multiple values provided for comparator '" + comparator + "'");
            } else {
                return Collections.singletonList(value);
            }
        } else {
            String cleanedValue = StringUtils.trimToNull(value);
            // Quotes are checked after trimming, so a value of `  " X "  ` becomes `" X "`, then
            // `X` after stripping and trimming again.
            if (isQuotedValue(cleanedValue)) {
                cleanedValue = stripQuotes(cleanedValue);
                cleanedValue = StringUtils.trimToNull(cleanedValue);
            }

            // A value made only of quotes, such as `""`, strips and trims to null and so counts as
            // a failure.
            return cleanedValue == null 
                    ? throwOrReturnValue(value, throwOnError) 
                    : createSingletonList(cleanedValue);
        }
    }

    /**
     * Only one outer pair of parentheses is removed, and the remainder is read as a single CSV
     * record. For example, (A,"B,C",) gives the fields A, B,C and an empty one; the empty field is
     * dropped, so the result is [A, B,C].
     */
    public static List<String> trySplitParseValue(String value, boolean throwOnError) throws RangeCheckParseException {
        String cleanedValue = StringUtils.trimToNull(value);

        if (isWrappedInParentheses(cleanedValue)) {
            cleanedValue = Strings.CS.removeEnd(cleanedValue, ")");
            cleanedValue = Strings.CS.removeStart(cleanedValue, "(");
            cleanedValue = StringUtils.trimToNull(cleanedValue);
        }

        // An empty pair such as "()" or "( )" leaves nothing to parse.
        if (cleanedValue == null) {
            return throwOrReturnValue(value, throwOnError);
        }

        StringReader valueReader = new StringReader(cleanedValue);

        try (CSVReader csvReader = new CSVReader(valueReader)) {
            String[] rawCheckValues = csvReader.readNext();

            if (rawCheckValues == null) {
                // no values provided
                return throwOrReturnValue(value, throwOnError);
            } else {
                // Blank fields are dropped, so "(,,)" returns an empty list instead of failing.
                return Arrays.stream(rawCheckValues)
                             .map(StringUtils::trimToNull)
                             .filter(Objects::nonNull)
                             .collect(Collectors.toList());
            }
        } catch (IOException ignore) {}

        // Reached only after the CSV reader throws IOException, which is handled like any other
        // parse failure.
        return throwOrReturnValue(value, throwOnError);
    }

    /**
     * The value must be non-null. A lone quote has length 1 and is not treated as quoted.
     */
    public static boolean isQuotedValue(String value) {
        return value.length() > 1
                && Strings.CS.startsWith(value, "\"")
                && Strings.CS.endsWith(value, "\"");
    }

    /**
     * Each end is handled separately, so an unbalanced `"A` also loses its quote.
     */
    public static String stripQuotes(String value) {
        value = Strings.CS.removeStart(value, "\"");
        value = Strings.CS.removeEnd(value, "\"");

        return value;
    }

    public static boolean isWrappedInParentheses(String valueString) {
        return Strings.CS.startsWith(valueString, "(")
                && Strings.CS.endsWith(valueString, ")");
    }

    /**
     * The match ignores case, so "in" and "NotIn" count; a null comparator is not multi-value.
     */
    public static boolean isMultiValueComparator(String comparator) {
        return Strings.CI.equalsAny(comparator, "IN", "NOTIN");
    }

    /**
     * Returns a mutable list, unlike the immutable single-element list from the failure path.
     */
    public static List<String> createSingletonList(String value) {
        List<String> singletonList = new ArrayList<>(1);
        singletonList.add(value);
        return singletonList;
    }

    private static List<String> throwOrReturnValue(String value, boolean throwOnError) throws RangeCheckParseException {
        if (throwOnError) {
            throw new RangeCheckParseException("Couldn't parse check value: " + value);
        } else {
            return Collections.singletonList(value);
        }
    }

    /**
     * Unset fields stay null, and build passes them on unchecked.
     */
    public static final class Builder {
        private String variable;
        private String comparator;
        private List<String> values;

        public void setVariable(String variable) {
            this.variable = variable;
        }

        public void setComparator(String comparator) {
            this.comparator = comparator;
        }

        public void setValues(String value) throws RangeCheckParseException {
            setValues(EvaluatedRangeCheck.trySplitParseValue(value));
        }

        public void setValues(List<String> value) {
            this.values = value;
        }

        public EvaluatedRangeCheck build() {
            return new EvaluatedRangeCheck(variable, comparator, values);
        }
    }
}
