/*
 * Turns predecessor text into a Predecessor by moving a single cursor through the text. parse
 * creates a fresh State for each call, holding the text and the current index. parsePrimary reads
 * DATASET.VARIABLE, parseConditions reads an optional WHERE clause of conditions joined by AND,
 * and the whole input must be consumed. Syntax errors return null rather than throwing, and the
 * keywords WHERE, AND and EQ match in any letter case.
 */
package net.sollatro.drawsome.cdisc.predecessors;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * A lightweight parser for a limited, SQL-like predecessor syntax of
 * the form {@code DATASET.VARIABLE [WHERE condition [AND condition
 * ...]]}, where each condition compares a variable to a value with
 * {@code =} or {@code EQ}.
 */
public final class PredecessorParser {

    /**
     * Each pattern starts with \G, so find(index) accepts only a match that begins exactly at the
     * cursor, not one further along. The trailing \b stops a keyword from matching the start of a
     * longer word such as ANDROID.
     */
    @Nonnull
    private static final Pattern AND_PATTERN = Pattern.compile("\\Gand\\b", Pattern.CASE_INSENSITIVE);

    @Nonnull
    private static final Pattern WHERE_PATTERN = Pattern.compile("\\Gwhere\\b", Pattern.CASE_INSENSITIVE);

    /**
     * A quoted string in which a doubled quote stands for one literal quote character, e.g.
     * "a""b".
     */
    private static final String MATCHED_DOUBLE_QUOTED_STRING = "(?:\"(?:\"\"|[^\"])*\")";

    private static final String MATCHED_SINGLE_QUOTED_STRING = "(?:'(?:''|[^'])*')";

    /**
     * Names need at least two word characters, so a one-letter dataset or variable name such as X
     * fails to parse.
     */
    @Nonnull
    private static final Pattern IDENTIFIER = Pattern.compile("\\G\\w{2,}");

    /**
     * Matches one value piece: a quoted string, which may contain spaces, or else a run of
     * non-whitespace. The quoted alternatives are tried first, so a leading quote starts a quoted
     * string.
     */
    @Nonnull
    private static final Pattern UNWRAPPED_VALUE_PATTERN = Pattern.compile("\\G(?:" + MATCHED_DOUBLE_QUOTED_STRING + "|" + MATCHED_SINGLE_QUOTED_STRING + "|\\S+)");

    @Nonnull
    public static final Pattern EQ_OPERATOR_PATTERN = Pattern.compile("\\Geq\\b", Pattern.CASE_INSENSITIVE);

    private PredecessorParser() {}

    @Nonnull
    public static PredecessorParser create() {
        return new PredecessorParser();
    }

    /**
     * Parse the specified text into a {@link Predecessor}.
     * 
     * @param text The predecessor text.
     * @return The predecessor, or {@code null} if the text is blank or
     * cannot be parsed.
     */
    @Nullable
    public Predecessor parse(@Nullable String text) {
        if (StringSupport.isBlank(text)) {
            return null;
        }
        // State is created per call, so the parser itself keeps no cursor between parse calls.
        State state = new State(text);
        return state.parse();
    }

    private static final class State {

        @Nonnull
        private final String text;

        private int index;

        public State(@Nonnull String text) {
            this.text = text;
        }

        public Predecessor parse() {
            skipWhitespace();
            Predecessor.Builder builder = parsePrimary();
            if (builder == null) {
                return null;
            }
            skipWhitespace();
            if (!parseConditions(builder)) {
                return null;
            }
            skipWhitespace();
            // Leftover text, such as an extra word after the last condition, makes the whole parse
            // fail rather than being ignored.
            if (index != text.length()) { // extra characters unexpected at end of input string
                return null;
            }
            return builder.build();
        }

        @Nullable
        private Predecessor.Builder parsePrimary() {
            String datasetName = matchToken(IDENTIFIER);
            if (datasetName == null) {
                return null;
            }
            if (!skipToken('.')) {
                return null;
            }
            String variableName = matchToken(IDENTIFIER);
            if (variableName == null) {
                return null;
            }
            Predecessor.Builder builder = Predecessor.builder();
            builder.setDatasetName(datasetName);
            builder.setVariableName(variableName);
            return builder;
        }

        private boolean parseConditions(@Nonnull Predecessor.Builder builder) {
            // An absent WHERE clause is accepted only at end of input; any other remaining text
            // must begin with WHERE.
            if (index == text.length()) {
                return true;
            }
            if (!skipToken(WHERE_PATTERN)) {
                return false;
            }
            skipWhitespace();
            // Loops while each condition parses and is followed by AND. A condition that fails,
            // including a missing one after a trailing AND, makes the clause invalid. For example,
            // WHERE SEX = 'F' AND AGE EQ 5 adds two conditions and returns true once no further
            // AND follows.
            while (parseCondition(builder)) {
                skipWhitespace();
                if (!skipToken(AND_PATTERN)) {
                    return true;
                }
                skipWhitespace();
            }
            return false;
        }

        private boolean parseCondition(@Nonnull Predecessor.Builder builder) {
            String datasetOrVariableName = matchToken(IDENTIFIER);
            if (datasetOrVariableName == null) {
                return false;
            }
            final String datasetName;
            final String variableName;
            // A dot right after the first name marks it as a dataset qualifier; without one,
            // datasetName stays null.
            if (skipToken('.')) { // qualified DATASET.VARIABLE form
                variableName = matchToken(IDENTIFIER);
                if (variableName == null) {
                    return false;
                }
                datasetName = datasetOrVariableName;
            } else {
                datasetName = null;
                variableName = datasetOrVariableName;
            }
            skipWhitespace();
            // A name with nothing after it has no operator, so the condition is incomplete.
            if (index == text.length()) {
                return false;
            }
            if (!(skipToken('=') || skipToken(EQ_OPERATOR_PATTERN))) {
                return false;
            }
            skipWhitespace();
            String value = parseValue();
            if (value == null) {
                return false;
            }
            PredecessorCondition condition = PredecessorCondition.of(datasetName, variableName, value);
            builder.addCondition(condition);
            return true;
        }

        @Nullable
        private String parseValue() {
            StringBuilder valueBuilder = new StringBuilder();
            // Adjacent pieces are joined until whitespace or end of input. So 'A B' is read as one
            // value, while an unquoted value ends at the first space.
            while (index < text.length()) {
                String valuePart = matchToken(UNWRAPPED_VALUE_PATTERN);
                if (valuePart == null) {
                    break;
                }
                valueBuilder.append(valuePart);
            }
            String quotedValue = valueBuilder.toString();
            // An empty value, as in SEX = at the end of the text, is a parse error.
            if (quotedValue.isEmpty()) {
                return null;
            }
            return unquote(quotedValue);
        }

        @Nullable
        private String matchToken(@Nonnull Pattern token) {
            Matcher matcher = token.matcher(text);
            // On success the cursor advances by the length of the match; on failure it stays where
            // it was, so the caller can try another token.
            if (!matcher.find(index)) {
                return null;
            }
            String value = matcher.group();
            index += value.length();
            return value;
        }

        private void skipWhitespace() {
            while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
                index++;
            }
        }

        private boolean skipToken(char token) {
            if (index < text.length() && text.charAt(index) == token) {
                index++;
                return true;
            }
            return false;
        }

        private boolean skipToken(@Nonnull Pattern pattern) {
            Matcher matcher = pattern.matcher(text);
            if (matcher.find(index)) {
                index = matcher.end();
                return true;
            }
            return false;
        }

        @Nonnull
        private static String unquote(@Nonnull String quotedValue) {
            // Only the first character decides which quote style is unwrapped and which doubled
            // quote is collapsed to one. A value that does not start with a quote, such as 5, is
            // returned as read.
            char first = quotedValue.charAt(0);
            if (first == '"') {
                String result = StringSupport.unwrap(quotedValue, '"');
                return StringSupport.replace(result, "\"\"", "\"");
            }
            if (first == '\'') {
                String result = StringSupport.unwrap(quotedValue, '\'');
                return StringSupport.replace(result, "''", "'");
            }
            return quotedValue;
        }

    }

}
