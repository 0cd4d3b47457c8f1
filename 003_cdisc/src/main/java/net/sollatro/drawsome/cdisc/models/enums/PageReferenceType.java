/*
 * Maps two page-reference kinds to and from the text literals "PhysicalRef" and
 * "NamedDestination". getLiteral gives the text for a constant, parse matches text exactly, and
 * parseIgnoreCase matches after upper-casing the input. Both parsers return null for null or
 * unmatched text instead of throwing.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum PageReferenceType implements LiteralEnum {
	PHYSICAL("PhysicalRef"),
	NAMED_DESTINATION("NamedDestination");

	/**
	 * Case labels in a string switch must be compile-time constants, so these copies of the
	 * constructor arguments back parse and must stay equal to them.
	 */
	private static final String PHYSICAL_LITERAL = "PhysicalRef";
	private static final String NAMED_DESTINATION_LITERAL = "NamedDestination";

	@Nonnull
	private final String literal;

	PageReferenceType(@Nonnull String literal) {
		this.literal = literal;
	}

	@Nullable
	public static PageReferenceType parse(@Nullable String value) {
		if(value == null) {
			return null;
		}

		switch(value) {
			case PHYSICAL_LITERAL:
				return PHYSICAL;
			case NAMED_DESTINATION_LITERAL:
				return NAMED_DESTINATION;

			default:
				return null;
		}
	}

	@Nullable
	public static PageReferenceType parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		// Input is upper-cased first, so "physicalref" and "PHYSICALREF" both give PHYSICAL;
		// nothing is trimmed, so " PhysicalRef" gives null.
		switch(value.toUpperCase()) {
			case "PHYSICALREF":
				return PHYSICAL;
			case "NAMEDDESTINATION":
				return NAMED_DESTINATION;

			default:
				return null;
		}
	}

	@Nonnull
	@Override
	public String getLiteral() {
		return this.literal;
	}
}
