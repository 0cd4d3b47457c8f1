package net.sollatro.drawsome.cdisc.conditions.parsing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.AndConjunction;
import net.sollatro.drawsome.cdisc.conditions.Comparator;
import net.sollatro.drawsome.cdisc.conditions.Comparison;
import net.sollatro.drawsome.cdisc.conditions.DefaultAndConjunction;
import net.sollatro.drawsome.cdisc.conditions.DefaultComparison;
import net.sollatro.drawsome.cdisc.conditions.DefaultOrConjunction;
import net.sollatro.drawsome.cdisc.conditions.OrConjunction;

import org.apache.commons.lang3.StringUtils;

/**
 * WhereClauseParser provides a parser for WHERE clauses.
 * <br><br>
 * The grammar for the WHERE clause is as follows:
 * <ul>
 *   <li>(optional)&nbsp;&nbsp;&nbsp;WHERE</li>
 *   <li>1+&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;AND-joined comparisons</li>
 *   <li>(optional)&nbsp;&nbsp;&nbsp;OR</li>
 *   <li>(optional)&nbsp;&nbsp;&nbsp;AND-joined comparisons</li>
 * </ul>
 *
 * <p>Each comparison must follow this syntax:
 * <ul>
 *   <li>Required&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;column or variable</li>
 *   <li>Required&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;operator (=, !=, &lt;=, &lt;, &gt;=, &gt;, IN, NOT IN, IS NULL, IS NOT NULL)</li>
 *   <li>(optional)&nbsp;&nbsp;&nbsp;value</li>
 *   <li>(optional)&nbsp;&nbsp;&nbsp;additional values after comma</li>
 * </ul>
 *
 * <p>Clauses must follow this hierarchy (note: conjunction symbols can be AND (&amp;) or OR (|)):
 * <ul>
 *   <li>Where Clause</li>
 *   <li>&nbsp;&nbsp;&nbsp;&nbsp;Conjunction</li>
 *   <li>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Comparison</li>
 *   <li>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Identifier</li>
 *   <li>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Comparator</li>
 *   <li>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Value List or single value</li>
 * </ul>
 *
 * <p>Examples:
 * <ul>
 *   <li>WHERE A = A</li>
 *   <li>WHERE A = B OR B = C</li>
 *   <li>WHERE A = B OR B=C AND C = D</li>
 *   <li>WHERE A IN (B)</li>
 * </ul>
 */
public final class WhereClauseParser {
	/**
	 * The \b keeps a word such as WHEREVER from being read as WHERE, and the keyword patterns
	 * below rely on it the same way.
	 */
	@Nonnull
	private static final Pattern WHERE_PATTERN = Pattern.compile("^WHERE\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern AND_PATTERN = Pattern.compile("^AND\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern AND_SYMBOL_PATTERN = Pattern.compile("^&{1,2}");

	@Nonnull
	private static final Pattern OR_PATTERN = Pattern.compile("^OR\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern OR_SYMBOL_PATTERN = Pattern.compile("^\\|{1,2}");

	@Nonnull
	private static final Pattern EQ_PATTERN = Pattern.compile("^EQ\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern NE_PATTERN = Pattern.compile("^NE\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern LT_PATTERN = Pattern.compile("^LT\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern LE_PATTERN = Pattern.compile("^LE\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern GT_PATTERN = Pattern.compile("^GT\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern GE_PATTERN = Pattern.compile("^GE\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern EQ_SYMBOL_PATTERN = Pattern.compile("^=");

	@Nonnull
	private static final Pattern NE_SYMBOL_PATTERN = Pattern.compile("^!=");

	@Nonnull
	private static final Pattern LE_SYMBOL_PATTERN = Pattern.compile("^<=");

	@Nonnull
	private static final Pattern LT_SYMBOL_PATTERN = Pattern.compile("^<");

	@Nonnull
	private static final Pattern GE_SYMBOL_PATTERN = Pattern.compile("^>=");

	@Nonnull
	private static final Pattern GT_SYMBOL_PATTERN = Pattern.compile("^>");

	@Nonnull
	private static final Pattern IN_PATTERN = Pattern.compile("^IN\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * \s* also accepts NOTIN, just as the null-check patterns below accept ISNULL and ISNOTNULL.
	 */
	@Nonnull
	private static final Pattern NOT_IN_PATTERN = Pattern.compile("^NOT\\s*IN\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern IS_NULL_PATTERN = Pattern.compile("^IS\\s*NULL\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern IS_NOT_NULL_PATTERN = Pattern.compile("^IS\\s*NOT\\s*NULL\\b", Pattern.CASE_INSENSITIVE);

	@Nonnull
	private static final Pattern LEFT_PARENTHESIS_PATTERN = Pattern.compile("^\\(");

	@Nonnull
	private static final Pattern RIGHT_PARENTHESIS_PATTERN = Pattern.compile("^\\)");

	@Nonnull
	private static final Pattern LEFT_BRACKET_PATTERN = Pattern.compile("^\\[");

	@Nonnull
	private static final Pattern RIGHT_BRACKET_PATTERN = Pattern.compile("^]");

	@Nonnull
	private static final Pattern COMMA_PATTERN = Pattern.compile("^,");

	/**
	 * A doubled quote inside is an escaped quote. An unterminated quoted string does not match
	 * here and falls to the unquoted alternative, where trimQuotes later reports it.
	 */
	private static final String MATCHED_DOUBLE_QUOTED_STRING = "(?:\"(?:\"\"|[^\"])*\")";
	private static final String MATCHED_SINGLE_QUOTED_STRING = "(?:'(?:''|[^'])*')";

	/**
	 * Whitespace, parentheses and commas are excluded so getValue can handle spaces, nesting and
	 * separators itself.
	 */
	@Nonnull
	private static final Pattern PARENTHESIS_VALUE_PATTERN = Pattern.compile(
			"^(?:" +
					MATCHED_DOUBLE_QUOTED_STRING + "|" + MATCHED_SINGLE_QUOTED_STRING + "|" +
					"[^\\s(),]+" +
			")");

	@Nonnull
	private static final Pattern BRACKET_VALUE_PATTERN = Pattern.compile(
			"^(?:" +
					MATCHED_DOUBLE_QUOTED_STRING + "|" + MATCHED_SINGLE_QUOTED_STRING + "|" +
					"[^\\s\\[\\],]+" +
					")");

	/**
	 * Used for identifiers and single values, where commas and parentheses are ordinary
	 * characters.
	 */
	@Nonnull
	private static final Pattern UNWRAPPED_VALUE_PATTERN = Pattern.compile(
			"^(?:" +
					MATCHED_DOUBLE_QUOTED_STRING + "|" + MATCHED_SINGLE_QUOTED_STRING + "|" +
					"\\S+" +
			")");

	/**
	 * Stops only at commas and blanks, which splits "A IN 1, 2" into separate values.
	 */
	@Nonnull
	private static final Pattern UNWRAPPED_VALUE_LIST_PATTERN = Pattern.compile(
			"^(?:" +
					MATCHED_DOUBLE_QUOTED_STRING + "|" + MATCHED_SINGLE_QUOTED_STRING + "|" +
					"[^\\s,]+" +
			")");

	@Nonnull
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("^\\s+");

	@Nonnull
	private final WhereClauseParserOptions options;

	@Nonnull
	private final TokenDefinition identifierDefinition;

	@Nonnull
	private final List<TokenDefinition> definitions;

	private WhereClauseParser(@Nonnull WhereClauseParserOptions options) {
		this.options = options;
		// Kept in its own field, as well as last in the list, so getSimpleIdentifierToken can try
		// it alone.
		identifierDefinition = new TokenDefinition(TokenType.IDENTIFIER, UNWRAPPED_VALUE_PATTERN);
		definitions = getTokenDefinitions(this.options, identifierDefinition);
	}

	/**
	 * Returns a new WhereClauseParser with default options.
	 */
	@Nonnull
	public static WhereClauseParser newInstance() {
		return newInstance(null);
	}

	/**
	 * Returns a new WhereClauseParser.
	 *
	 * @param options options
	 */
	@Nonnull
	public static WhereClauseParser newInstance(@Nullable WhereClauseParserOptions options) {
		if (options == null) {
			// A null options argument gets the builder's defaults.
			options = WhereClauseParserOptions.builder().build();
		}

		return new WhereClauseParser(options);
	}

	/**
	 * Returns the token definitions based on the options.
	 *
	 * @param options           options
	 * @param identifierDefinition identifier definition
	 */
	@Nonnull
	private static List<TokenDefinition> getTokenDefinitions(
			@Nonnull WhereClauseParserOptions options,
			@Nonnull TokenDefinition identifierDefinition
	) {
		// Order matters because getNextToken takes the first match. Keywords and symbols must come
		// before the catch-all identifier, and two-character symbols must come before their
		// one-character prefixes.
		List<TokenDefinition> definitions = new ArrayList<>();

		// Whitespace is not returned as part of a definition.
		if (options.isWhereAllowed()) {
			// Without this definition, WHERE is read as an ordinary identifier.
			definitions.add(new TokenDefinition(TokenType.WHERE, WHERE_PATTERN));
		}

		definitions.add(new TokenDefinition(TokenType.AND, AND_PATTERN));

		if (options.isConjunctionSymbolsAllowed()) {
			definitions.add(new TokenDefinition(TokenType.AND, AND_SYMBOL_PATTERN));
		}

		if (options.isOrAllowed()) {
			definitions.add(new TokenDefinition(TokenType.OR, OR_PATTERN));

			if (options.isConjunctionSymbolsAllowed()) {
				// The | symbols are only recognized when OR itself is.
				definitions.add(new TokenDefinition(TokenType.OR, OR_SYMBOL_PATTERN));
			}
		}

		// Word operators are always recognized, unlike the symbols below.
		definitions.add(new TokenDefinition(TokenType.EQUAL_TO, EQ_PATTERN));
		definitions.add(new TokenDefinition(TokenType.NOT_EQUAL_TO, NE_PATTERN));
		definitions.add(new TokenDefinition(TokenType.LESS_THAN_EQUAL_TO, LE_PATTERN));
		definitions.add(new TokenDefinition(TokenType.LESS_THAN, LT_PATTERN));
		definitions.add(new TokenDefinition(TokenType.GREATER_THAN_EQUAL_TO, GE_PATTERN));
		definitions.add(new TokenDefinition(TokenType.GREATER_THAN, GT_PATTERN));

		if (options.isOperatorSymbolsAllowed()) {
			definitions.add(new TokenDefinition(TokenType.EQUAL_TO, EQ_SYMBOL_PATTERN));
			definitions.add(new TokenDefinition(TokenType.NOT_EQUAL_TO, NE_SYMBOL_PATTERN));

			// <= comes before <
			definitions.add(new TokenDefinition(TokenType.LESS_THAN_EQUAL_TO, LE_SYMBOL_PATTERN));
			// If < were tried first, "A <= 1" would lex as < followed by the single value "= 1".
			definitions.add(new TokenDefinition(TokenType.LESS_THAN, LT_SYMBOL_PATTERN));

			// >= comes before >
			definitions.add(new TokenDefinition(TokenType.GREATER_THAN_EQUAL_TO, GE_SYMBOL_PATTERN));
			definitions.add(new TokenDefinition(TokenType.GREATER_THAN, GT_SYMBOL_PATTERN));
		}

		definitions.add(new TokenDefinition(TokenType.IN, IN_PATTERN));
		definitions.add(new TokenDefinition(TokenType.NOT_IN, NOT_IN_PATTERN));

		if (options.isNullChecksAllowed()) {
			definitions.add(new TokenDefinition(TokenType.IS_NULL, IS_NULL_PATTERN));
			definitions.add(new TokenDefinition(TokenType.IS_NOT_NULL, IS_NOT_NULL_PATTERN));
		}

		definitions.add(new TokenDefinition(TokenType.LEFT_PARENTHESIS, LEFT_PARENTHESIS_PATTERN));
		definitions.add(new TokenDefinition(TokenType.RIGHT_PARENTHESIS, RIGHT_PARENTHESIS_PATTERN));
		definitions.add(new TokenDefinition(TokenType.LEFT_BRACKET, LEFT_BRACKET_PATTERN));
		definitions.add(new TokenDefinition(TokenType.RIGHT_BRACKET, RIGHT_BRACKET_PATTERN));
		definitions.add(new TokenDefinition(TokenType.COMMA, COMMA_PATTERN));
		// Must stay last, since it matches any non-whitespace run and would hide every definition
		// after it.
		definitions.add(identifierDefinition);

		return definitions;
	}

	/**
	 * Parses the actual expression into an actual OrConjunction.  A SyntaxException will be thrown if an invalid
	 * expression is provided.  The entire expression must be parsed, and depending on how the parser was configured,
	 * the leading WHERE may be allowed.  If options.isWhereAllowed() returns false, then the starting WHERE clause
	 * will not be checked for, and any subsequent reference to the string WHERE will be considered part of the value.
	 * If options.isOrAllowed() returns false, then it will not check for OR.  Again, options.isConjunctionSymbolsAllowed
	 * and options.isOperatorSymbolsAllowed can be configured to turn off the &amp;, |, =, !=, etc. versions.
	 *
	 * @param expression expression
	 *
	 * @return a conjunction
	 */
	@Nonnull
	public OrConjunction parse(@Nullable String expression) throws SyntaxException {
		return parseStart(expression);
	}

	/**
	 * Tries to parse the actual expression into an actual OrConjunction.  This is the same as parse, except that it
	 * will return null on failure.
	 *
	 * @param expression expression
	 *
	 * @return a conjunction or null on failure
	 */
	@Nullable
	public OrConjunction tryParse(@Nullable String expression) {
		try {
			// Only SyntaxException is caught. It is unchecked, since the private parse methods
			// throw it without declaring it.
			return parseStart(expression);
		}
		catch (SyntaxException exception) {
			return null;
		}
	}

	/**
	 * Parses the expression.  The entire string must be consumed.
	 *
	 * @param expression expression to check
	 *
	 * @return a conjunction
	 */
	@Nonnull
	private OrConjunction parseStart(@Nullable String expression) {
		expression = StringUtils.defaultString(expression);
		Position position = new Position(expression, 0);

		return parseStart(position);
	}

	/**
	 * Parses the expression.
	 *
	 * @param expression expression to check
	 */
	@Nonnull
	private DefaultOrConjunction parseStart(@Nonnull Position expression) {
		TokenResult result = getNextToken(expression);
		Token token = result.getToken();

		// Null, empty and blank input all end here, since null becomes an empty string and
		// getNextToken trims leading blanks.
		if (token == null) {
			throw new SyntaxException("Syntax error: The where clause was empty.", expression);
		}

		// The first token is only consumed when it is WHERE. Otherwise parsing continues from the
		// original position, so the looked-ahead token is not lost.
		if (options.isWhereAllowed() && token.getType() == TokenType.WHERE) {
			// "WHERE" with nothing after it is an error.
			if (StringUtils.isEmpty(result.getSubExpression().getValue())) {
				throw new SyntaxException("Syntax error: Encountered end of string after 'WHERE'.", expression);
			}

			expression = result.getSubExpression();
		}

		// Process the conjunctions.
		Collection<AndConjunction> conjunctions = parseConjunctions(expression);

		return DefaultOrConjunction.builder(conjunctions).build();
	}

	/**
	 * Parses the conjunctions, which are separated by ORs.
	 *
	 * @param expression expression
	 *
	 * @return conjunctions
	 */
	@Nonnull
	private Collection<AndConjunction> parseConjunctions(@Nonnull Position expression) {
		List<AndConjunction> conjunctions = new ArrayList<>();

		// Each pass parses one AND group, and the groups become the OR-joined members of the
		// result.
		while (!expression.isEmpty()) {
			ConjunctionResult result = parseConjunction(expression, ParseType.WHERE_CLAUSE);
			conjunctions.add(result.getConjunction());
			expression = result.getSubExpression();

			if (options.isOrAllowed()) {
				if (!expression.isEmpty()) {
					// There is more to the where clause, but it might be an OR.
					TokenResult subResult = getNextToken(expression);
					Token subToken = subResult.getToken();

					// The OR is consumed here. An OR with nothing after it, as in "A = 1 OR", is
					// an error.
					if (subToken == null || subToken.getType() == TokenType.OR) {
						expression = subResult.getSubExpression();

						if (expression.isEmpty()) {
							throw new SyntaxException("Syntax error: Encountered end of string after 'OR'.", expression);
						}
					}
					else {
						throw new SyntaxException("Syntax error: Expected 'OR'.", subResult.getSubExpression());
					}
				}
			}
			else {
				// Without the OR option, any non-blank text left after an AND group is an error.
				if (!expression.isEmpty()) {
					// Something was found, but not an OR.
					TokenResult subResult = getNextToken(expression);
					Token subToken = subResult.getToken();

					if (subToken != null) {
						throw new SyntaxException("Syntax error: Encountered unexpected token." ,subResult.getSubExpression());
					}
				}
			}
		}

		return conjunctions;
	}

	/**
	 * Parses a conjunction containing AND-joined comparisons.  If this is for the WhereClause level, then an AND or OR
	 * must follow or the end must be encountered.  If parsing at the CommaValues level, then a , may follow or the
	 * current parenthetical closed, but we will not determine.
	 *
	 * @param expression expression to parse
	 * @param parseType the current parseType
	 *
	 * @return a conjunction
	 */
	@Nonnull
	ConjunctionResult parseConjunction(@Nonnull Position expression, ParseType parseType) {
		// Package-private, and returns the remaining position so a caller can resume after one AND
		// group.
		List<Comparison> comparisons = new ArrayList<>();

		while (!expression.isEmpty()) {
			ComparisonResult result = parseComparison(expression, parseType);
			comparisons.add(result.getComparison());
			expression = result.getSubExpression();

			TokenResult subResult = getNextToken(expression);
			Token subToken = subResult.getToken();
			Position andExpression = subResult.getSubExpression();

			if (subToken == null) {
				continue;
			}

			// After each comparison, AND is consumed and parsing continues. OR stops the group
			// without being consumed, leaving it for parseConjunctions. At the where-clause level
			// anything else is an error, while other parse types stop and leave the comma or
			// bracket to their caller.
			if (subToken.getType() == TokenType.AND) {
				if (andExpression.isEmpty()) {
					String message = "Syntax error: Encountered end of string after 'AND'.";
					throw new SyntaxException(message, andExpression);
				}

				expression = andExpression;
			}
			else if (options.isOrAllowed() && subToken.getType() == TokenType.OR) {
				// Yup, we done.
				break;
			}
			else if (parseType == ParseType.WHERE_CLAUSE) {
				// Not valid, something else was found.
				throw new SyntaxException("Syntax error: Expected 'AND' or 'OR'.", andExpression);
			}
			else {
				// Maybe the comma, maybe the parentheses---doesn't really matter to us.
				break;
			}
		}

		AndConjunction conjunction = DefaultAndConjunction.builder(comparisons).build();
		return new ConjunctionResult(conjunction, expression);
	}

	/**
	 * Parses a comparison.
	 *
	 * @param expression expression to parse
	 * @param parseType the current parseType
	 *
	 * @return a comparison
	 */
	@Nonnull
	private ComparisonResult parseComparison(@Nonnull Position expression, ParseType parseType) {
		TokenResult idResult = getIdentifierToken(expression);
		Token idToken = idResult.getToken();

		if (idToken == null) {
			String message = "Encountered end of string when searching for an identifier within a comparison.";
			throw new SyntaxException(message, expression);
		}

		String identifier = idToken.getValue();
		expression = idResult.getSubExpression();

		// Now try to find the operator (=, !=, <, IN, etc.)
		TokenResult opResult = getNextToken(expression);
		Token operator = opResult.getToken();

		if (operator == null) {
			throw new SyntaxException("Syntax error: Encountered end of string when searching for the comparison operator.", expression);
		}

		// A token that is not an operator fails here. Without complex names, "A B = 1" reads B as
		// the operator.
		Comparator comparator = getComparator(operator, opResult.getSubExpression());

		Position subExpression;
		List<String> values;

		// IS NULL and IS NOT NULL take no value, so the next junction follows the operator
		// directly.
		if (comparator.isNullCheck()) {
			subExpression = opResult.getSubExpression();
			values = Collections.emptyList();
		}
		else {
			// Only IN and NOT IN read a list. Every other operator reads one value, which may
			// contain spaces.
			boolean isValueList = comparator == Comparator.IN || comparator == Comparator.NOT_IN;
			expression = opResult.getSubExpression();
			ValuesResult valuesResult = parseValues(expression, isValueList, parseType);
			subExpression = valuesResult.getSubExpression();
			values = valuesResult.getValues();
		}

		// Identifier quotes are removed only after the values are parsed, so an unmatched-quote
		// error reports the position after the values.
		identifier = trimQuotes(identifier, subExpression);

		Comparison comparison = DefaultComparison.builder(identifier, comparator, values).build();
		return new ComparisonResult(comparison, subExpression);
	}

	/**
	 * Returns the token containing the identifier portion for the comparison.  This also removes the leading whitespace
	 * and middle whitespace if using spaces is allowed.  A SyntaxException is thrown if the end of the string was
	 * encountered.
	 *
	 * @param expression expression to parse
	 *
	 * @return token result
	 */
	@Nonnull
	private TokenResult getIdentifierToken(@Nonnull Position expression) {
		if (options.isComplexNamesAllowed()) {
			return getComplexIdentifierToken(expression);
		}

		return getSimpleIdentifierToken(expression);
	}

	/**
	 * Returns the token containing the complex identifier portion which is allowed to contain spaces.
	 *
	 * @param expression expression to parse
	 *
	 * @return the token
	 */
	@Nonnull
	private TokenResult getComplexIdentifierToken(@Nonnull Position expression) {
		// We first have to try to find the next token.  This is the starting point and ensures we leave any valid
		// tokens up to this point intact.
		TokenResult start = getNextToken(expression);

		if (start.getToken() == null) {
			throw new SyntaxException("Syntax error: Encountered end of string when searching for an identifier.", expression);
		}

		// Now seek ahead until we find the next token.  This will be the stopping point.
		TokenResult current = start;
		boolean done = false;

		// If no comparator ever follows, the scan runs to the end of input and parseComparison
		// reports the missing operator.
		while (!done) {
			TokenResult next = getNextToken(current.getSubExpression());
			Token token = next.getToken();

			// Every token that is not a comparator is absorbed, including AND, OR and parentheses.
			// "VISIT AND DAY = 1" yields the identifier "VISIT AND DAY".
			if (token != null && !token.getType().isComparator()) {
				// Keep going!
				current = next;
			}
			else {
				// Okay we are done, the next token is the comparison operator.
				done = true;
			}
		}

		// Now take everything between start and current.
		// Note that this will allow multiple spaces between words.
		String identifier = (start == current ?
				start.getToken().getValue() :
				expression.getFullExpression().substring(expression.getOffset(), current.getSubExpression().getOffset()));
		// The text is cut from the full expression between the starting offset and the start of
		// the operator, then trimmed. For "VISIT NAME = 1" that gives "VISIT NAME". A single token
		// keeps its matched text, quotes included, for parseComparison to strip.
		identifier = identifier.trim();

		Token token = new Token(TokenType.IDENTIFIER, identifier);
		return new TokenResult(token, current.getSubExpression());
	}

	/**
	 * Returns the token containing the simple identifier which does not allow spaces.
	 *
	 * @param expression expression to parse
	 *
	 * @return the token
	 */
	@Nonnull
	private TokenResult getSimpleIdentifierToken(@Nonnull Position expression) {
		TokenResult idResult = getNextToken(expression);
		Token identifier = idResult.getToken();

		if (identifier == null) {
			String message = "Syntax error: Encountered end of string when searching for an identifier.";
			throw new SyntaxException(message, expression);
		}

		if (identifier.getType() == TokenType.IDENTIFIER) {
			return idResult;
		}

		// It's not quite as simple as this. Theoretically, a top-level thing could be named IS_NULL.
		expression = expression.trimStart();
		idResult = getTokenResult(identifierDefinition, expression);

		if (idResult == null) {
			throw new SyntaxException("Syntax error: Expected an identifier.", expression);
		}

		return idResult;
	}

	/**
	 * Returns the Comparator for the specified operator token.
	 *
	 * @param operator   operator
	 * @param expression expression
	 *
	 * @return the Comparator for the operator
	 */
	@Nonnull
	private static Comparator getComparator(@Nonnull Token operator, @Nonnull Position expression) {
		switch (operator.getType()) {
			case EQUAL_TO:
				return Comparator.EQUAL_TO;

			case NOT_EQUAL_TO:
				return Comparator.NOT_EQUAL_TO;

			case LESS_THAN:
				return Comparator.LESS_THAN;

			case LESS_THAN_EQUAL_TO:
				return Comparator.LESS_THAN_EQUAL_TO;

			case GREATER_THAN:
				return Comparator.GREATER_THAN;

			case GREATER_THAN_EQUAL_TO:
				return Comparator.GREATER_THAN_EQUAL_TO;

			case IN:
				return Comparator.IN;

			case NOT_IN:
				return Comparator.NOT_IN;

			case IS_NULL:
				return Comparator.IS_NULL;

			case IS_NOT_NULL:
				return Comparator.IS_NOT_NULL;
		}

		// Any other token type is not a comparison operator.
		throw new SyntaxException("Syntax error: Encountered unknown comparison operator.", expression);
	}

	/**
	 * If isValueList is true, then this will find values until a closing right parenthesis is reached.  Otherwise, it
	 * will parse a single value.  Quoting and escape characters will be removed, but spaces will be retained.
	 *
	 * @param expression input expression
	 * @param isValueList true if searching for value list
	 * @param parseType whether we are parsing a where clause, and analysis criteria
	 *
	 * @return values result
	 */
	@Nonnull
	private ValuesResult parseValues(@Nonnull Position expression, boolean isValueList, ParseType parseType) {
		if (expression.isEmpty()) {
			if (isValueList) {
				String message = "Syntax error: Encountered end of string when searching for comparison value list.";
				throw new SyntaxException(message, expression);
			}
			else {
				String message = "Syntax error: Encountered end of string when searching for comparison value.";
				throw new SyntaxException(message, expression);
			}
		}

		// The operator's token result is already trimmed, so an opening parenthesis after IN is
		// found even with spaces in between.
		if (isValueList && expression.startsWith("(")) {
			expression = expression.at(1);
			return getValueListResult(expression, TokenType.RIGHT_PARENTHESIS);
		}

		// Without the bracket option, a '[' starts an unwrapped list and stays part of the first
		// value.
		if (isValueList && options.isBracketsAllowed() && expression.startsWith("[")) {
			expression = expression.at(1);
			return getValueListResult(expression, TokenType.RIGHT_BRACKET);
		}

		if (isValueList) {
			// Permit a comma-delimited list.  We do not need to check for closing.
			ValuesResult result = parseValueList(expression, null);
			checkValueListLength(result.getValues(), result.getSubExpression());
			return result;
		}

		// Permit single values.
		ValueResult result = parseValue(expression, parseType);
		return new ValuesResult(Collections.singletonList(result.getValue()), result.getSubExpression());
	}

	/**
	 * Returns the resulting values for a multi-value list.  This will trim the leading space on the expression.
	 *
	 * @param expression input expression
	 * @param closing the type to close with
	 *
	 * @return values result
	 */
	@Nonnull
	private ValuesResult getValueListResult(
			@Nonnull Position expression,
			@Nonnull TokenType closing
	) {
		expression = expression.trimStart();
		ValuesResult result = parseValueList(expression, closing);
		checkValueListLength(result.getValues(), expression);

		return result;
	}

	/**
	 * Parses a comma-delimited list of values.  This may be enclosed by parentheses or brackets.
	 *
	 * @param expression input expression
	 * @param closing the type to close with
	 *
	 * @return values result
	 */
	@Nonnull
	private ValuesResult parseValueList(@Nonnull Position expression, @Nullable TokenType closing) {
		if (expression.isEmpty()) {
			String message = "Syntax error: Encountered end of string while searching for the next value or closing parenthesis.";
			throw new SyntaxException(message, expression);
		}

		List<String> values = new ArrayList<>();
		// The depth carries from one value to the next, so the list only closes at a depth-zero
		// ')'. "(f(a, b))" yields the two values "f(a" and "b)".
		int parentheses = 0;
		boolean done = false;

		while (!done && !expression.isEmpty()) {
			// List values always use WHERE_CLAUSE rules, whatever parse type the comparison was
			// parsed under.
			TokenResult valueResult = getValue(expression, closing, parentheses, true, ParseType.WHERE_CLAUSE);
			Token valueToken = valueResult.getToken();

			if (valueToken != null) {
				values.add(valueToken.getValue());
			}

			expression = valueResult.getSubExpression();
			parentheses = valueResult.getParenthesesCount();

			TokenResult nextResult = getNextToken(expression);
			Token nextToken = nextResult.getToken();

			if (nextToken == null) {
				// Continue, there may be another token if the closing itself is an opening pair.
				if (closing == null) {
					expression = nextResult.getSubExpression();
				}
				else {
					// With a closing expected, running out of input means the list was never
					// closed, as in "A IN (1, 2".
					String message = "Syntax error: Encountered end of string while searching for the next value or closing parenthesis.";
					throw new SyntaxException(message, expression);
				}
			}
			else if (nextToken.getType() == TokenType.COMMA) {
				// Continue searching for additional values.
				expression = nextResult.getSubExpression();
			}
			else if (nextToken.getType() == closing) {
				// We are done, consume the parenthesis.
				expression = nextResult.getSubExpression();
				done = true;
			}
			else if (closing != null) {
				// We have encountered an unexpected token.
				throw new SyntaxException("Syntax error: Expected a comma or a closing parenthesis.", nextResult.getSubExpression());
			}
			else {
				// Finish the value.  Note that expression has already been adjusted past the whitespace.
				done = true;
			}
		}

		// An unwrapped list leaves the expression at whatever followed its last value. "A IN 1, 2
		// AND B = 3" yields 1 and 2 and stops before AND.
		return new ValuesResult(values, expression);
	}

	/**
	 * Checks value list to ensure that it is not empty.
	 *
	 * @param values value list
	 * @param expression expression reference
	 */
	private void checkValueListLength(@Nonnull Collection<String> values, @Nonnull Position expression) {
		// "A IN ()" fails here, since the list parser returns no values for it.
		if (values.isEmpty()) {
			throw new SyntaxException("Syntax error: Encountered an empty value list.", expression);
		}
	}

	/**
	 * Returns the next token in the expression that represents a value.
	 *
	 * @param expression input expression
	 * @param parseType whether we are parsing a where clause or analysis criteria
	 *
	 * @return the parsed value
	 */
	@Nonnull
	private ValueResult parseValue(@Nonnull Position expression, ParseType parseType) {
		TokenResult result = getValue(expression, null, 0, false, parseType);
		Token token = result.getToken();

		// A null token also comes back when the value would start with an unquoted junction, as in
		// "A = AND".
		if (token == null) {
			throw new SyntaxException("Syntax error: Encountered end of string while searching for a value.", expression);
		}

		return new ValueResult(token.getValue(), result.getSubExpression());
	}

	/**
	 * Searches for the next value at the current parenthetical level.  This assumes you are at the right point in the
	 * value that you want to remove extra spaces.  Additional tokens may occur after the value that we are seeking, so
	 * this needs to behave differently than a more structured approach.
	 *
	 * @param expression input expression
	 * @param closing the type to close with, or null if unwrapped
	 * @param parenthesesCount the count for the parentheses depth
	 * @param isValueList true if searching for a value list
	 * @param parseType whether we are parsing a where clause or analysis criteria
	 *
	 * @return the parsed value
	 */
	@Nonnull
	private TokenResult getValue(
			@Nonnull Position expression,
			@Nullable TokenType closing,
			int parenthesesCount,
			boolean isValueList,
			ParseType parseType
	) {
		if (expression.isEmpty()) {
			return new TokenResult(null, expression, parenthesesCount);
		}

		StringBuilder valueBuilder = new StringBuilder();
		String open = getOpeningParenthesis(closing);
		String close = getClosingParenthesis(closing);
		Pattern valuePattern = getValuePattern(closing, isValueList, parseType);

		// The value may contain spaces.  Terminating conditions include the subsequent detection of an AND or OR, a
		// comparison operator, or a closing parenthesis.
		while (!expression.isEmpty()) {
			boolean isFound = false;
			Matcher matcher = valuePattern.matcher(expression.getValue());

			if (matcher.find()) {
				String value = matcher.group();

				// Check for AND/OR (only if not inside parentheses).
				if (closing == null && isJunction(value)) {
					// An unquoted AND or OR (and the symbols when enabled) ends an unwrapped value
					// and is left for the caller. Inside parentheses or brackets it stays as text.
					// Example: "A = big dog AND B = 1" gives the value "big dog".
					break;
				}

				if (parseType == ParseType.TARGET_VALUE_LEVEL) {
					// At target value level a comma ends the value. It is cut from the matched
					// text but not consumed.
					if (value.endsWith(",")) {
						value = value.substring(0, value.length() - 1);
					}
				}

				valueBuilder.append(value);
				// The advance uses the possibly shortened length, so a trailing comma dropped at
				// target value level stays in the expression and the comma check below ends the
				// value there.
				expression = expression.at(value.length());
				isFound = true;
			}

			// Anything outside of quoting keeps the spaces.
			Matcher whitespaceMatcher = WHITESPACE_PATTERN.matcher(expression.getValue());

			if (whitespaceMatcher.find()) {
				// Findings spaces, which is fine since we haven't hit the end yet.
				String whitespace = whitespaceMatcher.group();
				valueBuilder.append(whitespace);
				expression = expression.at(whitespace.length());
			}

			// Analysis criteria stop at ']' even though closing is null in that case.
			if (parseType == ParseType.ANALYSIS_CRITERIA && expression.startsWith("]")) {
				break;
			}

			// Make sure that we did not hit the comma or closing boundary.
			if (expression.startsWith(",")) {
				// For a value list, this is the comma boundary.  Search for another value.
				// For an target value level, we are at the ] or the , boundaries.
				if (isValueList || parseType == ParseType.TARGET_VALUE_LEVEL) {
					break;
				}

				// Outside a list a comma is ordinary text, so "A = 1 , 2" yields the single value
				// "1 , 2".
				valueBuilder.append(",");
				expression = expression.at(1);
			}
			else if (closing != null && expression.startsWith(open)) {
				// Yes, we'll need to wait if this is a value list.
				parenthesesCount++;
				valueBuilder.append(open);
				expression = expression.at(1);
			}
			else if (closing != null && expression.startsWith(close)) {
				// Only a close at depth zero ends the value, and inner pairs stay in the text. For
				// example, "(f(a), b)" yields f(a) and b.
				if (parenthesesCount == 0) {
					// We've hit the terminating close parenthesis.
					break;
				}

				parenthesesCount--;
				valueBuilder.append(close);
				expression = expression.at(1);
			}
			else if (!isFound) {
				// Something else is sitting around, and we can't extract anything more from it.
				throw new SyntaxException("Syntax error: Failed to find a value.", expression);
			}

			// Prime.
			whitespaceMatcher = WHITESPACE_PATTERN.matcher(expression.getValue());

			// Consumes blanks after a separator so the loop test sees the end of input, and inner
			// spaces stay part of the value.
			if (whitespaceMatcher.find()) {
				// Findings spaces, which is fine since we haven't hit the end yet.
				String whitespace = whitespaceMatcher.group();
				valueBuilder.append(whitespace);
				expression = expression.at(whitespace.length());
			}
		}

		// An empty value returns a null token. parseValue turns this into an error, while
		// parseValueList skips it, so "(1,,2)" yields 1 and 2.
		if (valueBuilder.length() == 0) {
			return new TokenResult(null, expression, parenthesesCount);
		}

		// Now clean up quotes, if they exist.  A value is always trimmed on the right side.
		String value = valueBuilder.toString();
		// The right side is stripped before quote handling so a quoted value followed by spaces
		// still ends with its quote.
		value = trimQuotes(StringUtils.stripEnd(value, null), expression);

		Token token = new Token(TokenType.VALUE, value);
		return new TokenResult(token, expression, parenthesesCount);
	}

	/**
	 * Returns true if the string represents a junction.
	 *
	 * @param value value to look for
	 *
	 * @return true if it is AND or OR
	 */
	private boolean isJunction(@Nonnull String value) {
		// Follows the same options as the junction tokens in getTokenDefinitions. With OR
		// disabled, "A = x OR y" yields the value "x OR y".
		if (StringUtils.equalsIgnoreCase(value, "AND")) {
			return true;
		} else if (options.isConjunctionSymbolsAllowed() && StringUtils.equalsAny(value, "&", "&&")) {
			return true;
		} else if (options.isOrAllowed()) {
			if (value.equalsIgnoreCase("OR")) {
				return true;
			} else {
				return options.isConjunctionSymbolsAllowed() && StringUtils.equalsAny(value, "|", "||");
			}
		}

		return false;
	}

	/**
	 * Returns the opening parenthesis
	 *
	 * @param closing the closing parenthesis
	 *
	 * @return the opening parenthesis
	 */
	@Nonnull
	private static String getOpeningParenthesis(@Nullable TokenType closing) {
		// The empty string returned for unwrapped values is never tested, since getValue checks
		// closing first.
		if (closing == null) {
			return "";
		}

		switch (closing) {
			case RIGHT_PARENTHESIS:
				return "(";
			case RIGHT_BRACKET:
				return "[";
		}

		// Will not occur without an invalid enum type.
		return "";
	}

	/**
	 * Returns the closing parenthesis
	 *
	 * @param closing the closing parenthesis
	 *
	 * @return the closing parenthesis
	 */
	@Nonnull
	private static String getClosingParenthesis(@Nullable TokenType closing) {
		if (closing == null) {
			return "";
		}

		switch (closing) {
			case RIGHT_PARENTHESIS:
				return ")";
			case RIGHT_BRACKET:
				return "]";
		}

		// Will not occur without an invalid enum type.
		return "";
	}

	@Nonnull
	private static Pattern getValuePattern(@Nullable TokenType closing, boolean isValueList, ParseType parseType) {
		// Analysis criteria always use the bracket pattern, so ']' and ',' end each matched piece
		// whatever the closing.
		if (parseType == ParseType.ANALYSIS_CRITERIA) {
			return BRACKET_VALUE_PATTERN;
		}
		else if (closing == null) {
			if (isValueList) {
				return UNWRAPPED_VALUE_LIST_PATTERN;
			}
			else {
				return UNWRAPPED_VALUE_PATTERN;
			}
		}
		else {
			switch (closing) {
				case RIGHT_PARENTHESIS:
					return PARENTHESIS_VALUE_PATTERN;
				case RIGHT_BRACKET:
					return BRACKET_VALUE_PATTERN;
			}
		}

		// Will not occur without an invalid enum type.
		return UNWRAPPED_VALUE_PATTERN;
	}

	/**
	 * Trims matched quotes and unquotes embedded quotes.  If there are an uneven number of quotes, an exception will
	 * be thrown.
	 *
	 * @param value value to trim
	 * @param expression expression reference
	 *
	 * @return trimmed value
	 */
	@Nonnull
	private static String trimQuotes(@Nonnull String value, @Nonnull Position expression) {
		// Only the first character picks the quote type. The other quote character is plain text
		// inside.
		if (value.startsWith("\"")) {
			return trimQuotes(value, '"', expression);
		}
		else if (value.startsWith("'")) {
			return trimQuotes(value, '\'', expression);
		}

		return value;
	}

	/**
	 * Trims the quotes according to the specified character.
	 *
	 * @param value value to trim
	 * @param quote the quote character to use
	 * @param expression expression reference
	 *
	 * @return trimmed value
	 */
	@Nonnull
	private static String trimQuotes(@Nonnull String value, char quote, @Nonnull Position expression) {
		// Ensure that the quotes are matched properly and exist in pairs.
		boolean hasStandalone = false;
		int quoteCount = 0;

		for (int index = 0; index < value.length(); index++) {
			char nextChar = value.charAt(index);

			if (nextChar == quote) {
				quoteCount++;

				// The first and last characters are never checked for doubling, so an outer pair
				// counts once per quote. A doubled quote inside counts as two and is skipped, and
				// a lone inner quote sets hasStandalone.
				if (index > 0 && index + 1 < value.length()) {
					if (value.charAt(index + 1) == quote) {
						// This is an escaped quote, grab the next one.
						quoteCount++;
						index++;
					}
					else {
						// This is an internal quote, which is permissible.
						hasStandalone = true;
					}
				}
			}
		}

		// An odd count means an unescaped quote has no partner, as in 'abc or 'a'b'.
		if ((quoteCount & 1) == 1) {
			// We've found an odd, unpaired quote that wasn't escaped.
			throw new SyntaxException("Syntax error: Unmatched quote for value.", expression);
		}

		// Example: 'it''s' has four quotes and no lone one, so the outer pair is removed and ''
		// becomes ', giving it's. 'a' 'b' has lone inner quotes and is returned unchanged, quotes
		// included. Two quotes alone give an empty value.
		if (value.charAt(value.length() - 1) == quote && !hasStandalone) {
			// We have an all-encompassing pair, which will be stripped.
			value = value.substring(1, value.length() - 1);
			return StringUtils.replace(value, String.valueOf(quote) + quote, String.valueOf(quote));
		}

		return value;
	}

	/**
	 * Returns the next token.
	 *
	 * @param expression expression
	 *
	 * @return token result
	 */
	@Nonnull
	private TokenResult getNextToken(@Nonnull Position expression) {
		expression = expression.trimStart();

		if (expression.isEmpty()) {
			// There are no further tokens to process.
			return new TokenResult(null, expression);
		}

		// The first definition that matches wins, not the longest match, so the order built in
		// getTokenDefinitions decides how text is split. The identifier definition is last and
		// catches any non-whitespace run that no keyword or symbol claims.
		for (TokenDefinition definition : definitions) {
			TokenResult result = getTokenResult(definition, expression);

			if (result != null) {
				return result;
			}
		}

		// Unknown token.
		return new TokenResult(null, expression);
	}

	/**
	 * Gets the token result for the definition, if possible.  If the definition does not match, null is returned.
	 *
	 * @param definition token definition
	 * @param expression expression
	 *
	 * @return the token result
	 */
	@Nullable
	private static TokenResult getTokenResult(@Nonnull TokenDefinition definition, @Nonnull Position expression) {
		Pattern pattern = definition.getPattern();
		Matcher matcher = pattern.matcher(expression.getValue());

		// Every pattern starts with ^, so find() only succeeds at the start of the remaining text.
		if (!matcher.find()) {
			return null;
		}

		// Okay, we found a token matching the definition.
		String value = matcher.group();

		Token token = new Token(definition.getType(), value);
		// Trimming after the token lets callers test isEmpty and startsWith without skipping
		// blanks themselves.
		Position subExpression = expression.at(value.length()).trimStart();
		return new TokenResult(token, subExpression);
	}

	/**
	 * Defines the token type.
	 */
	private enum TokenType {
		/**
		 * The flag marks operator types. The complex identifier scan stops at the first token that
		 * has it set.
		 */
		WHERE(false),
		AND(false),
		OR(false),
		EQUAL_TO(true),
		NOT_EQUAL_TO(true),
		LESS_THAN(true),
		LESS_THAN_EQUAL_TO(true),
		GREATER_THAN(true),
		GREATER_THAN_EQUAL_TO(true),
		IN(true),
		NOT_IN(true),
		IS_NULL(true),
		IS_NOT_NULL(true),
		LEFT_PARENTHESIS(false),
		RIGHT_PARENTHESIS(false),
		LEFT_BRACKET(false),
		RIGHT_BRACKET(false),
		COMMA(false),
		IDENTIFIER(false),
		VALUE(false);

		private final boolean comparator;

		TokenType(boolean isComparator) {
			this.comparator = isComparator;
		}

		/**
		 * Returns true if the type represents a comparator.
		 *
		 * @return true if it is a comparator
		 */
		public boolean isComparator() {
			return comparator;
		}
	}

	/**
	 * Pairs a token type with its anchored pattern. Several definitions may share a type, such as
	 * the AND word and the & symbol.
	 */
	private static final class TokenDefinition {
		@Nonnull
		private final TokenType type;

		@Nonnull
		private final Pattern pattern;

		private TokenDefinition(@Nonnull TokenType type, @Nonnull Pattern pattern) {
			this.type = type;
			this.pattern = pattern;
		}

		@Nonnull
		public TokenType getType() {
			return type;
		}

		@Nonnull
		public Pattern getPattern() {
			return pattern;
		}
	}

	/**
	 * Defines a Token, which contains the TokenType and the actual value for it.
	 */
	private static final class Token {
		@Nonnull
		private final TokenType type;

		@Nonnull
		private final String value;

		public Token(@Nonnull TokenType type, @Nonnull String value) {
			this.type = type;
			this.value = value;
		}

		@Nonnull
		public TokenType getType() {
			return type;
		}

		@Nonnull
		public String getValue() {
			return value;
		}

		@Nonnull
		@Override
		public String toString() {
			return type + ": " + value;
		}
	}

	/**
	 * A null token means no token was found. parenthesesCount is only filled in by getValue.
	 */
	private static final class TokenResult {
		@Nullable
		private final Token token;

		@Nonnull
		private final Position subExpression;

		private final int parenthesesCount;

		private TokenResult(@Nullable Token token, @Nonnull Position subExpression) {
			this(token, subExpression, 0);
		}

		private TokenResult(@Nullable Token token, @Nonnull Position subExpression, int parenthesesCount) {
			this.token = token;
			this.subExpression = subExpression;
			this.parenthesesCount = parenthesesCount;
		}

		@Nullable
		public Token getToken() {
			return token;
		}

		@Nonnull
		public Position getSubExpression() {
			return subExpression;
		}

		public int getParenthesesCount() {
			return parenthesesCount;
		}
	}

	/**
	 * Contains the and conjunction parsed from expression as well as the remaining substring position.
	 */
	static final class ConjunctionResult {
		@Nonnull
		private final AndConjunction conjunction;

		@Nonnull
		private final Position subExpression;

		private ConjunctionResult(@Nonnull AndConjunction conjunction, @Nonnull Position subExpression) {
			this.conjunction = conjunction;
			this.subExpression = subExpression;
		}

		@Nonnull
		public AndConjunction getConjunction() {
			return conjunction;
		}

		@Nonnull
		public Position getSubExpression() {
			return subExpression;
		}
	}

	/**
	 * Contains the comparison parsed from the expression, as well as the remaining substring position.
	 */
	private static final class ComparisonResult {
		@Nonnull
		private final Comparison comparison;

		@Nonnull
		private final Position subExpression;

		private ComparisonResult(@Nonnull Comparison comparison, @Nonnull Position subExpression) {
			this.comparison = comparison;
			this.subExpression = subExpression;
		}

		@Nonnull
		public Comparison getComparison() {
			return comparison;
		}

		@Nonnull
		public Position getSubExpression() {
			return subExpression;
		}
	}

	/**
	 * Contains the values parsed from the expression, as well as the remaining substring position.
	 */
	private static final class ValuesResult {
		@Nonnull
		private final List<String> values;

		@Nonnull
		private final Position subExpression;

		private ValuesResult(@Nonnull List<String> values, @Nonnull Position subExpression) {
			this.values = values;
			this.subExpression = subExpression;
		}

		@Nonnull
		public List<String> getValues() {
			return values;
		}

		@Nonnull
		public Position getSubExpression() {
			return subExpression;
		}

		@Override
		public String toString() {
			return String.join(", ", values);
		}
	}

	/**
	 * Contains the single value parsed from the expression, as well as the remaining substring position.
	 */
	private static final class ValueResult {
		@Nonnull
		private final String value;

		@Nonnull
		private final Position subExpression;

		private ValueResult(@Nonnull String value, @Nonnull Position subExpression) {
			this.value = value;
			this.subExpression = subExpression;
		}

		@Nonnull
		public String getValue() {
			return value;
		}

		@Nonnull
		public Position getSubExpression() {
			return subExpression;
		}

		@Nonnull
		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * parseValueList always parses its values as WHERE_CLAUSE.
	 */
	enum ParseType {

		WHERE_CLAUSE, // a where clause

		ANALYSIS_CRITERIA, // for analysis criteria

		TARGET_VALUE_LEVEL // for values within target categories
	}
}
