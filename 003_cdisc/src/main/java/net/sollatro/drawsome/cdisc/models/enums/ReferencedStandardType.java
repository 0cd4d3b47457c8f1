/*
 * Maps the two referenced-standard kinds to the short literals "IG" and "CT". parse needs an exact
 * match, parseIgnoreCase upper-cases first, and both return null for null or unknown input.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum ReferencedStandardType implements LiteralEnum {
	IMPLEMENTATION_GUIDE("IG"),
	CONTROLLED_TERMINOLOGY("CT");

	/**
	 * These are constant copies of the constructor literals, required because switch labels must
	 * be compile-time constants.
	 */
	private static final String IMPLEMENTATION_GUIDE_LITERAL = "IG";
	private static final String CONTROLLED_TERMINOLOGY_LITERAL = "CT";

	@Nonnull
	private final String literal;

	ReferencedStandardType(@Nonnull String literal) {
		this.literal = literal;
	}

	@Nullable
	public static ReferencedStandardType parse(@Nullable String value) {
		if(value == null) {
			return null;
		}

		switch(value) {
			case IMPLEMENTATION_GUIDE_LITERAL:
				return IMPLEMENTATION_GUIDE;
			case CONTROLLED_TERMINOLOGY_LITERAL:
				return CONTROLLED_TERMINOLOGY;

			default:
				return null;
		}
	}

	@Nullable
	public static ReferencedStandardType parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		// Both literals are already upper case, so the same constants serve as labels here; "ig"
		// becomes "IG" and returns IMPLEMENTATION_GUIDE. If a literal gained lower-case letters,
		// this switch would no longer match it.
		switch(value.toUpperCase()) {
			case IMPLEMENTATION_GUIDE_LITERAL:
				return IMPLEMENTATION_GUIDE;
			case CONTROLLED_TERMINOLOGY_LITERAL:
				return CONTROLLED_TERMINOLOGY;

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
