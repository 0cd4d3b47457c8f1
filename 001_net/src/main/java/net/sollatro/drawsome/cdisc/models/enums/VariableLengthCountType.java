/*
 * Maps the two variable length count kinds, Length and Excess, to their literals and parses them
 * back, returning null for null or unrecognised text.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum VariableLengthCountType implements LiteralEnum{
	LENGTH("Length"),
	EXCESS("Excess");
	@Nonnull private final String literal;
	private VariableLengthCountType(@Nonnull String literal){ this.literal = literal; }
	@Override @Nonnull public String getLiteral(){ return this.literal; }

	/**
	 * Exact match only, so "length" is not recognised here.
	 */
	@Nullable
	public static VariableLengthCountType parse(@Nullable String string){
		if(string==null) return null;
		switch(string){
			case LENGTH_LITERAL: return LENGTH;
			case EXCESS_LITERAL: return EXCESS;
			default: return null;
		}
	}

	@Nullable
	public static VariableLengthCountType parseIgnoreCase(@Nullable String string){
		// Upper-cases first, so "excess" gives EXCESS.
		if(string==null) return null;
		switch(string.toUpperCase()){
			case "LENGTH": return LENGTH;
			case "EXCESS": return EXCESS;
			default: return null;
		}
	}

	/**
	 * Compile-time constants used as switch labels in parse.
	 */
	private static final String LENGTH_LITERAL = "Length";
	private static final String EXCESS_LITERAL = "Excess";
}
