/*
 * Maps the three study event kinds to their display literals and back. parse matches the stored
 * mixed-case spelling exactly, while parseIgnoreCase upper-cases the input first.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum StudyEventType implements LiteralEnum{
	SCHEDULED("Scheduled"),
	UNSCHEDULED("Unscheduled"),
	COMMON("Common");
	@Nonnull private final String literal;
	private StudyEventType(@Nonnull String literal){ this.literal = literal; }
	@Override @Nonnull public String getLiteral(){ return this.literal; }

	/**
	 * Exact, case-sensitive match: "Scheduled" gives SCHEDULED, while "scheduled", unknown text or
	 * null input give null.
	 */
	@Nullable
	public static StudyEventType parse(@Nullable String string){
		if(string==null) return null;
		switch(string){
			case SCHEDULED_LITERAL: return SCHEDULED;
			case UNSCHEDULED_LITERAL: return UNSCHEDULED;
			case COMMON_LITERAL: return COMMON;
			default: return null;
		}
	}

	/**
	 * Upper-cases the input, so "common" and "COMMON" both give COMMON.
	 */
	@Nullable
	public static StudyEventType parseIgnoreCase(@Nullable String string){
		if(string==null) return null;
		switch(string.toUpperCase()){
			case "SCHEDULED": return SCHEDULED;
			case "UNSCHEDULED": return UNSCHEDULED;
			case "COMMON": return COMMON;
			default: return null;
		}
	}

	/**
	 * These must stay compile-time constants, since parse uses them as switch labels.
	 */
	private static final String SCHEDULED_LITERAL = "Scheduled";
	private static final String UNSCHEDULED_LITERAL = "Unscheduled";
	private static final String COMMON_LITERAL = "Common";
}
