/*
 * Maps the study event types Scheduled, Unscheduled and Common to their literals and back. parse
 * matches the exact literal, and parseIgnoreCase matches after upper-casing. Both return null for
 * null or unknown text.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum StudyEventType implements LiteralEnum {
	SCHEDULED("Scheduled"),
	UNSCHEDULED("Unscheduled"),
	COMMON("Common");

	/**
	 * These literal constants are public, so code outside the enum can use them, including as its
	 * own case labels; each must equal its constructor argument.
	 */
	public static final String SCHEDULED_LITERAL = "Scheduled";
	public static final String UNSCHEDULED_LITERAL = "Unscheduled";
	public static final String COMMON_LITERAL = "Common";

	@Nonnull
	private final String literal;

	StudyEventType(@Nonnull String literal) {
		this.literal = literal;
	}

	@Nonnull
	@Override
	public String getLiteral() {
		return this.literal;
	}

	@Nullable
	public static StudyEventType parse(@Nullable String value) {
		if(value == null) {
			return null;
		}

		switch(value) {
			case SCHEDULED_LITERAL:
				return SCHEDULED;
			case UNSCHEDULED_LITERAL:
				return UNSCHEDULED;
			case COMMON_LITERAL:
				return COMMON;

			default:
				return null;
		}
	}

	@Nullable
	public static StudyEventType parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		switch(value.toUpperCase()) {
			case "SCHEDULED":
				return SCHEDULED;
			case "UNSCHEDULED":
				return UNSCHEDULED;
			case "COMMON":
				return COMMON;

			default:
				return null;
		}
	}
}
