/*
 * Maps ten variable roles to literals such as "Topic" or "Result Qualifier" and carries a
 * qualifier flag with each. getLiteral and isQualifier read fields set by the constructor. parse
 * matches the literal exactly, and parseIgnoreCase matches after upper-casing, keeping the space
 * between words. Both parsers return null for null or unknown text, so callers must handle a null
 * role.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum Role implements LiteralEnum {
	IDENTIFIER("Identifier", false),
	STUDY_IDENTIFIER("Study Identifier", false),
	TOPIC("Topic", false),
	TIMING("Timing", false),
	/**
	 * The flag is true for exactly the five constants from here through VARIABLE_QUALIFIER, whose
	 * literals end in "Qualifier"; the other five are false.
	 */
	GROUPING_QUALIFIER("Grouping Qualifier", true),
	RESULT_QUALIFIER("Result Qualifier", true),
	SYNONYM_QUALIFIER("Synonym Qualifier", true),
	RECORD_QUALIFIER("Record Qualifier", true),
	VARIABLE_QUALIFIER("Variable Qualifier", true),
	RULE("Rule", false);

	/**
	 * Switch labels must be compile-time constants, so these repeat the constructor literals, and
	 * the two lists must be kept identical.
	 */
	private static final String IDENTIFIER_LITERAL = "Identifier";
	private static final String STUDY_IDENTIFIER_LITERAL = "Study Identifier";
	private static final String TOPIC_LITERAL = "Topic";
	private static final String TIMING_LITERAL = "Timing";
	private static final String GROUPING_QUALIFIER_LITERAL = "Grouping Qualifier";
	private static final String RESULT_QUALIFIER_LITERAL = "Result Qualifier";
	private static final String SYNONYM_QUALIFIER_LITERAL = "Synonym Qualifier";
	private static final String RECORD_QUALIFIER_LITERAL = "Record Qualifier";
	private static final String VARIABLE_QUALIFIER_LITERAL = "Variable Qualifier";
	private static final String RULE_LITERAL = "Rule";

	@Nonnull
	private final String literal;
	/**
	 * This is set once per constant and read by isQualifier; it is not derived from the literal
	 * text, so a new qualifier role must pass true explicitly.
	 */
	private final boolean qualifier;

	Role(@Nonnull String literal, boolean qualifier) {
		this.literal = literal;
		this.qualifier = qualifier;
	}

	@Nonnull
	@Override
	public String getLiteral() {
		return this.literal;
	}

	public boolean isQualifier() {
		return this.qualifier;
	}

	@Nullable
	public static Role parse(@Nullable String value) {
		if(value == null) {
			return null;
		}

		switch(value) {
			case IDENTIFIER_LITERAL:
				return IDENTIFIER;
			case STUDY_IDENTIFIER_LITERAL:
				return STUDY_IDENTIFIER;
			case TOPIC_LITERAL:
				return TOPIC;
			case TIMING_LITERAL:
				return TIMING;
			case GROUPING_QUALIFIER_LITERAL:
				return GROUPING_QUALIFIER;
			case RESULT_QUALIFIER_LITERAL:
				return RESULT_QUALIFIER;
			case SYNONYM_QUALIFIER_LITERAL:
				return SYNONYM_QUALIFIER;
			case RECORD_QUALIFIER_LITERAL:
				return RECORD_QUALIFIER;
			case VARIABLE_QUALIFIER_LITERAL:
				return VARIABLE_QUALIFIER;
			case RULE_LITERAL:
				return RULE;

			default:
				return null;
		}
	}

	@Nullable
	public static Role parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		// Spaces survive upper-casing, so "study identifier" gives STUDY_IDENTIFIER, but
		// "StudyIdentifier" or "Study  Identifier" gives null.
		switch(value.toUpperCase()) {
			case "IDENTIFIER":
				return IDENTIFIER;
			case "STUDY IDENTIFIER":
				return STUDY_IDENTIFIER;
			case "TOPIC":
				return TOPIC;
			case "TIMING":
				return TIMING;
			case "GROUPING QUALIFIER":
				return GROUPING_QUALIFIER;
			case "RESULT QUALIFIER":
				return RESULT_QUALIFIER;
			case "SYNONYM QUALIFIER":
				return SYNONYM_QUALIFIER;
			case "RECORD QUALIFIER":
				return RECORD_QUALIFIER;
			case "VARIABLE QUALIFIER":
				return VARIABLE_QUALIFIER;
			case "RULE":
				return RULE;

			default:
				return null;
		}
	}
}
