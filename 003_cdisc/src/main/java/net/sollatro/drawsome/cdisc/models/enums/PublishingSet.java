/*
 * Converts between five publishing-set constants and their literals, such as "SDTM" or
 * "DEFINE-XML". parse needs the exact literal, while parseIgnoreCase upper-cases the input first.
 * Either parser returns null for null or unknown text.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum PublishingSet implements LiteralEnum {
	CDASH("CDASH"),
	SDTM("SDTM"),
	ADAM("ADaM"),
	SEND("SEND"),
	DEFINE_XML("DEFINE-XML");

	/**
	 * These repeat the constructor literals as constants so they can serve as switch case labels;
	 * changing one without the other makes parse and getLiteral disagree.
	 */
	private static final String CDASH_LITERAL = "CDASH";
	private static final String SDTM_LITERAL = "SDTM";
	private static final String ADAM_LITERAL = "ADaM";
	private static final String SEND_LITERAL = "SEND";
	private static final String DEFINE_XML_LITERAL = "DEFINE-XML";

	@Nonnull
	private final String literal;

	PublishingSet(@Nonnull String literal) {
		this.literal = literal;
	}

	@Nullable
	public static PublishingSet parse(@Nullable String value) {
		if(value == null) {
			return null;
		}

		switch(value) {
			case CDASH_LITERAL:
				return CDASH;
			case SDTM_LITERAL:
				return SDTM;
			case ADAM_LITERAL:
				return ADAM;
			case SEND_LITERAL:
				return SEND;
			case DEFINE_XML_LITERAL:
				return DEFINE_XML;

			default:
				return null;
		}
	}

	@Nullable
	public static PublishingSet parseIgnoreCase(@Nullable String value) {
		if(value == null) {
			return null;
		}

		// ADAM's literal is mixed case, so parse("ADAM") returns null, while
		// parseIgnoreCase("adam") upper-cases to "ADAM" and returns ADAM.
		switch(value.toUpperCase()) {
			case "CDASH":
				return CDASH;
			case "SDTM":
				return SDTM;
			case "ADAM":
				return ADAM;
			case "SEND":
				return SEND;
			case "DEFINE-XML":
				return DEFINE_XML;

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
