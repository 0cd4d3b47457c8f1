/*
 * Converts in both directions between Yes/No literals, the two enum constants and Boolean values.
 * Each conversion passes null through as null, or substitutes a caller-supplied default in the
 * overloads that take one.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum YesNo implements LiteralEnum{
	YES("Yes",Boolean.TRUE),
	NO("No",Boolean.FALSE);
	@Nullable
	public static YesNo parse(@Nullable String string){
		if(string==null) return null;
		switch(string){
			case YES_LITERAL: return YES;
			case NO_LITERAL: return NO;
			default: return null;
		}
	}

	@Nullable
	public static YesNo parseIgnoreCase(@Nullable String string){
		if(string==null) return null;
		switch(string.toUpperCase()){
			case "YES": return YES;
			case "NO": return NO;
			default: return null;
		}
	}

	@Nonnull @Override public String getLiteral(){ return literal; }
	@Nullable public Boolean asBoolean(){ return booleanValue; }
	/**
	 * Falls back to alternate only when the stored Boolean is null. YES and NO both carry a
	 * non-null value, so for them the stored value is returned.
	 */
	public boolean asBooleanOrElse(final boolean alternate){
		return booleanValue==null? alternate : booleanValue;
	}
	@Nullable public static Boolean asBoolean(final @Nullable YesNo arg){
		return arg==null? null : arg.asBoolean();
	}
	public static boolean asBoolean(final @Nullable YesNo arg, final boolean alternate){
		return arg==null? alternate : arg.asBooleanOrElse(alternate);
	}
	/**
	 * Chains YesNo to Boolean to boolean to literal: YES gives "Yes", and null gives null. A bare
	 * null argument matches both this overload and the Boolean one, so callers must cast it.
	 */
	@Nullable public static String toString(final YesNo arg){ return toString(asBoolean(arg)); }
	@Nullable public static String toString(final Boolean arg){ return arg==null? null : toString(arg.booleanValue()); }
	@Nonnull public static String toString(final boolean arg){ return arg? YES_LITERAL : NO_LITERAL; }
	private YesNo(@Nonnull String literal, @Nullable Boolean booleanValue){
		this.literal = literal;
		this.booleanValue = booleanValue;
	}
	private static final String YES_LITERAL = "Yes";
	private static final String NO_LITERAL = "No";
	@Nonnull private final String literal;
	@Nullable private final Boolean booleanValue;
}
