/*
 * Maps nine rule categories, from Consistency to System, to their text literals and back.
 * getLiteral returns the stored literal. parse compares the input exactly against constant copies
 * of the literals, and parseIgnoreCase compares the upper-cased input against hand-written
 * upper-case labels. Unknown or null input gives null from either parser.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum RuleCategory implements LiteralEnum {
	CONSISTENCY("Consistency"),
	/**
	 * The hyphen is part of the literal, so "Cross Reference" or "CrossReference" parses to null
	 * in both parsers.
	 */
	CROSS_REFERENCE("Cross-Reference"),
	FORMAT("Format"),
	LIMIT("Limit"),
	METADATA("Metadata"),
	PRESENCE("Presence"),
	TERMINOLOGY("Terminology"),
	STRUCTURE("Structure"),
	SYSTEM("System");

	/**
	 * These are needed as switch case labels, which must be compile-time constants; each one has
	 * to equal its constructor argument.
	 */
	private static final String CONSISTENCY_LITERAL = "Consistency";
	private static final String CROSS_REFERENCE_LITERAL = "Cross-Reference";
	private static final String FORMAT_LITERAL = "Format";
	private static final String LIMIT_LITERAL = "Limit";
	private static final String METADATA_LITERAL = "Metadata";
	private static final String PRESENCE_LITERAL = "Presence";
	private static final String TERMINOLOGY_LITERAL = "Terminology";
	private static final String STRUCTURE_LITERAL = "Structure";
	private static final String SYSTEM_LITERAL = "System";

	@Nonnull
	private final String literal;

	RuleCategory(@Nonnull String literal) {
		this.literal = literal;
	}

	@Nonnull
	@Override
	public String getLiteral() {
		return this.literal;
	}

	@Nullable
	public static RuleCategory parse(@Nullable String value) {
		if(value == null) {
			return null;
		}

		switch(value) {
			case CONSISTENCY_LITERAL:
				return CONSISTENCY;
			case CROSS_REFERENCE_LITERAL:
				return CROSS_REFERENCE;
			case FORMAT_LITERAL:
				return FORMAT;
			case LIMIT_LITERAL:
				return LIMIT;
			case METADATA_LITERAL:
				return METADATA;
			case PRESENCE_LITERAL:
				return PRESENCE;
			case TERMINOLOGY_LITERAL:
				return TERMINOLOGY;
			case STRUCTURE_LITERAL:
				return STRUCTURE;
			case SYSTEM_LITERAL:
				return SYSTEM;

			default:
				return null;
		}
	}

	@Nullable
	public static RuleCategory parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		// Each label is the upper-case form of a literal; for example, "Cross-Reference"
		// upper-cases to "CROSS-REFERENCE" and returns CROSS_REFERENCE. A new constant needs a
		// label here as well as in parse.
		switch(value.toUpperCase()) {
			case "CONSISTENCY":
				return CONSISTENCY;
			case "CROSS-REFERENCE":
				return CROSS_REFERENCE;
			case "FORMAT":
				return FORMAT;
			case "LIMIT":
				return LIMIT;
			case "METADATA":
				return METADATA;
			case "PRESENCE":
				return PRESENCE;
			case "TERMINOLOGY":
				return TERMINOLOGY;
			case "STRUCTURE":
				return STRUCTURE;
			case "SYSTEM":
				return SYSTEM;

			default:
				return null;
		}
	}
}
