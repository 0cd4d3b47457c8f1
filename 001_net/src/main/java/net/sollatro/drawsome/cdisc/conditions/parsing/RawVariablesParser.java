/*
 * Converts comma-separated dataset.variable references, each part optionally in double quotes,
 * into VariableKey lists, and formats key lists back into that text. The public parse walks a
 * Position: the package-level parse matches one reference with a \G-anchored regex and returns the
 * key with the position after it, then a comma is skipped and the next reference read. asText
 * quotes names that are not purely word characters.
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
import net.sollatro.drawsome.utils.StringSupport;

public class RawVariablesParser {
    private static final String QUOTED_DATASET = "QuotedDataset";
    private static final String UNQUOTED_DATASET = "UnquotedDataset";
    private static final String QUOTED_VARIABLE = "QuotedVariable";
    private static final String UNQUOTED_VARIABLE = "UnquotedVariable";

    private static final String QUOTED_DATASET_GROUP = "(?<" + QUOTED_DATASET + ">(?:\"\"|[^\"])+)";
    private static final String UNQUOTED_DATASET_GROUP = "(?<" + UNQUOTED_DATASET + ">(?!\")[^.,\\s]+)";
    private static final String QUOTED_VARIABLE_GROUP = "(?<" + QUOTED_VARIABLE + ">(?:\"\"|[^\"])+)";
    private static final String UNQUOTED_VARIABLE_GROUP = "(?<" + UNQUOTED_VARIABLE + ">(?!\")[^.,\\s]+)";
    /**
     * Each part is either a double-quoted run in which a doubled quote is allowed, or an unquoted
     * run with no dot, comma, whitespace or leading quote; surrounding whitespace is consumed, so
     * " AE . AETERM ," matches up to the comma.
     */
    @Nonnull
    private static final Pattern PATTERN = Pattern.compile("\\G\\s*(?:\"" + QUOTED_DATASET_GROUP + "\"|" + UNQUOTED_DATASET_GROUP + ")\\s*\\.\\s*" +
            "(?:\"" + QUOTED_VARIABLE_GROUP + "\"|" + UNQUOTED_VARIABLE_GROUP + ")\\s*");

    /**
     * Used with matches(), so the whole name must be word characters: AE stays bare while MY DS
     * becomes "MY DS".
     */
    @Nonnull
    private static final Pattern SPECIAL_CHARACTERS_NOT_INCLUDED = Pattern.compile("\\w+");

    /**
     * Parses a comma-separated SDTM source variable(s) expression into variable keys
     *
     * @param text SDTM source variable(s) expression
     * @return Collection of {@link VariableKey}
     */
    @Nonnull
    public Collection<VariableKey> parse(@Nonnull String text) {
        Objects.requireNonNull(text);

        List<VariableKey> rawVariables = new ArrayList<>();
        Position expression = new Position(text, 0).trimStart();

        // A comma after a reference means skip it and continue; anything else ends the loop, and a
        // trailing comma leaves empty text, which also ends it without error.
        for (; !expression.isEmpty(); expression = expression.at(1).trimStart()) {
            RawVariableResult parsedVariableKey = parse(expression);
            rawVariables.add(parsedVariableKey.getVariable());
            expression = parsedVariableKey.getSubExpression();

            if (expression.isEmpty() || expression.getValue().charAt(0) != ',')
                break;
        }

        // For AE.X Y the match consumes AE.X and its trailing space, Y is not a comma, so the loop
        // stops and this raises.
        if (!expression.isEmpty()) throw new SyntaxException("Trailing text in raw variables: " + expression.getValue(), expression);

        return Collections.unmodifiableList(rawVariables);
    }

    @Nonnull
    RawVariableResult parse(@Nonnull Position expression) {
        Matcher matcher = PATTERN.matcher(expression.getValue());

        if (!matcher.find()) throw new SyntaxException("Error parsing raw variables: " + expression.getValue(), expression);

        // Only one alternative takes part in a match, so the other group is null.
        String dataset = Stream.of(matcher.group(UNQUOTED_DATASET), matcher.group(QUOTED_DATASET))
                .filter(x -> !StringSupport.isEmpty(x))
                .findFirst()
                .orElse(null);
        String variable = Stream.of(matcher.group(UNQUOTED_VARIABLE), matcher.group(QUOTED_VARIABLE))
                .filter(x -> !StringSupport.isEmpty(x))
                .findFirst()
                .orElse(null);

        if (dataset == null || variable == null) throw new SyntaxException("Error parsing raw variables: " + expression.getValue(), expression);

        VariableKey sourceVariableKey = VariableKey.of(dataset, variable);

        return new RawVariableResult(sourceVariableKey, expression.at(matcher.end()));
    }

    /**
     * Formats the raw source SDTM variables as comma-separated text, quoting names
     * that contain characters other than word characters
     *
     * @param variables a list of SDTM variables
     * @return the formatted text
     */
    @Nonnull
    public String asText(@Nonnull Collection<VariableKey> variables) {
        // Keys lacking a dataset or variable name are left out of the joined text.
        return variables.stream()
                .map(this::asText)
                .filter(Objects::nonNull)
                .collect(Collectors.joining(", "));
    }

    @Nullable
    private String asText(@Nonnull VariableKey variableKey) {
        String datasetName = variableKey.getDatasetKey().getName();
        if (datasetName == null)
            return null;

        String variableName = variableKey.getName();
        if (variableName == null)
            return null;

        return quote(datasetName) + "." + quote(variableName);
    }

    @Nonnull
    private String quote(@Nonnull String text) {
        Matcher matcher = SPECIAL_CHARACTERS_NOT_INCLUDED.matcher(text);

        return matcher.matches() ? text : "\"" + text + "\"";
    }

    /**
     * Only SyntaxException is caught; a null text still throws from requireNonNull.
     */
    public boolean isValid(@Nonnull String text) {
        try {
            parse(text);
            return true;
        } catch (SyntaxException e) {
            return false;
        }
    }
}
