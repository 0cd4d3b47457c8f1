/*
 * Reads and writes comma-separated lists of dataset.variable references such as ADSL.AGE or "my
 * ds"."x.y". Each part is either bare text with no dot, comma or whitespace, or double-quoted text
 * where "" may appear inside. parse(String) repeatedly calls the Position overload, which matches
 * one reference with PATTERN and returns its VariableKey with the remaining position. asText goes
 * the other way and quotes any name that is not purely word characters. isValid wraps parse.
 */
package net.sollatro.drawsome.cdisc.conditions.parsing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.VariableKey;

import org.apache.commons.lang3.StringUtils;

public class RawVariablesParser {
    /**
     * These are the named groups used to pull the dataset and variable out of a match, whichever
     * form was used.
     */
    private static final String QUOTED_DATASET = "QuotedDataset";
    private static final String UNQUOTED_DATASET = "UnquotedDataset";
    private static final String QUOTED_VARIABLE = "QuotedVariable";
    private static final String UNQUOTED_VARIABLE = "UnquotedVariable";

    /**
     * A quoted name is one or more doubled quotes or non-quote characters, so a single quote ends
     * it.
     */
    private static final String QUOTED_DATASET_GROUP = "(?<" + QUOTED_DATASET + ">(?:\"\"|[^\"])+)";
    /**
     * The lookahead stops a bare name from starting with a quote, and the name ends at a dot,
     * comma or whitespace.
     */
    private static final String UNQUOTED_DATASET_GROUP = "(?<" + UNQUOTED_DATASET + ">(?!\")[^.,\\s]+)";
    private static final String QUOTED_VARIABLE_GROUP = "(?<" + QUOTED_VARIABLE + ">(?:\"\"|[^\"])+)";
    private static final String UNQUOTED_VARIABLE_GROUP = "(?<" + UNQUOTED_VARIABLE + ">(?!\")[^.,\\s]+)";

    /**
     * "\G" pins the match to the start of the substring, so find cannot skip text. Whitespace on
     * both sides is consumed, so matcher.end() lands on the next comma or the end.
     */
    @Nonnull
    private static final Pattern PATTERN = Pattern.compile(
            "\\G\\s*(?:" +
                    "\"" + QUOTED_DATASET_GROUP + "\"|" + UNQUOTED_DATASET_GROUP + ")\\s*\\.\\s*(?:" +
                    "\"" + QUOTED_VARIABLE_GROUP + "\"|" + UNQUOTED_VARIABLE_GROUP + ")\\s*");

    @Nonnull
    private static final Pattern SPECIAL_CHARACTERS_NOT_INCLUDED = Pattern.compile("\\w+");

    @Nonnull
    public Collection<VariableKey> parse(@Nonnull String text) {
        // Null is rejected with an exception instead of being treated as empty text.
        Objects.requireNonNull(text);

        List<VariableKey> rawVariables = new ArrayList<>();

        Position expression = new Position(text, 0).trimStart();
        while (!expression.isEmpty()) {
            RawVariableResult parsedVariableKey = parse(expression);

            rawVariables.add(parsedVariableKey.getVariable());

            expression = parsedVariableKey.getSubExpression();

            // The loop ends when no comma follows. For "A.B C.D" the match of A.B already ate the
            // space, "C.D" remains, and the check below throws.
            if (expression.isEmpty() || expression.getValue().charAt(0) != ',') {
                break;
            }

            // A trailing comma, as in "A.B,", trims to empty and ends the loop, so [A.B] is
            // returned.
            expression = expression.at(1).trimStart();
        }

        if (!expression.isEmpty()) {
            throw new SyntaxException("Trailing text in raw variables: " + expression.getValue(), expression);
        }

        return Collections.unmodifiableList(rawVariables);
    }

    @Nonnull
    RawVariableResult parse(@Nonnull Position expression) {
        // The regex sees only the remaining substring, so matcher.end() is relative and
        // expression.at converts it back to an absolute offset. TargetValueLevelParser relies on
        // that returned position.
        Matcher matcher = PATTERN.matcher(expression.getValue());
        if (!matcher.find()) {
            throw new SyntaxException("Error parsing raw variables: " + expression.getValue(), expression);
        }

        // Only one group of each pair takes part in a match; the other is null and is filtered
        // out.
        String dataset = Stream
                .of(matcher.group(UNQUOTED_DATASET), matcher.group(QUOTED_DATASET))
                .filter(x -> !StringUtils.isEmpty(x))
                .findFirst()
                .orElse(null);

        String variable = Stream
                .of(matcher.group(UNQUOTED_VARIABLE), matcher.group(QUOTED_VARIABLE))
                .filter(x -> !StringUtils.isEmpty(x))
                .findFirst()
                .orElse(null);

        if (dataset == null || variable == null) {
            throw new SyntaxException("Error parsing raw variables: " + expression.getValue(), expression);
        }

        VariableKey sourceVariableKey = VariableKey.of(dataset, variable);

        return new RawVariableResult(sourceVariableKey, expression.at(matcher.end()));
    }

    @Nonnull
    public String asText(@Nonnull Collection<VariableKey> variables) {
        // Keys whose dataset or variable name is null are dropped, so the output can list fewer
        // entries than the input. The ", " separator is one that parse accepts.
        return variables.stream()
                .map(this::asText)
                .filter(Objects::nonNull)
                .collect(Collectors.joining(", "));
    }

    @Nullable
    private String asText(@Nonnull VariableKey variableKey) {
        String datasetName = variableKey.getDatasetKey().getName();
        if (datasetName == null) {
            return null;
        }

        String variableName = variableKey.getName();
        if (variableName == null) {
            return null;
        }

        return quote(datasetName) + "." + quote(variableName);
    }

    @Nonnull
    private String quote(@Nonnull String text) {
        Matcher matcher = SPECIAL_CHARACTERS_NOT_INCLUDED.matcher(text);
        // For example, AGE stays AGE, while my ds becomes "my ds" because the whole name must
        // match \w+ to stay bare.
        return matcher.matches() ? text : "\"" + text + "\"";
    }

    public boolean isValid(@Nonnull String text) {
        try {
            parse(text);
            return true;
        } catch (SyntaxException e) {
            return false;
        }
    }
}
