/*
 * Lists the implementation guide names recognized in metadata, each with the literal used when
 * reading and writing it. parse requires the literal's exact case, and parseIgnoreCase accepts any
 * case by upper-casing the input. Both return null for null or unrecognized names, and getLiteral
 * always gives back the literal's original mixed case.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum ImplementationGuideName implements LiteralEnum {
	SDTM("SDTMIG"),
	SDTM_MD("SDTMIG-MD"),
	SDTM_AP("SDTMIG-AP"),
	SDTM_PGX("SDTMIG-PGx"),
	SEND("SENDIG"),
	SEND_AR("SENDIG-AR"),
	SEND_DART("SENDIG-DART"),
	SEND_GENETOX("SENDIG-GENETOX"),
	ADAM("ADaMIG"),
	BIMO("BIMO");

	/**
	 * Repeat the constructor literals so they can serve as switch labels; keep both copies in
	 * step.
	 */
	private static final String SDTM_LITERAL = "SDTMIG";
	private static final String SDTM_MD_LITERAL = "SDTMIG-MD";
	private static final String SDTM_AP_LITERAL = "SDTMIG-AP";
	private static final String SDTM_PGX_LITERAL = "SDTMIG-PGx";
	private static final String SEND_LITERAL = "SENDIG";
	private static final String SEND_AR_LITERAL = "SENDIG-AR";
	private static final String SEND_DART_LITERAL = "SENDIG-DART";
	private static final String SEND_GENETOX_LITERAL = "SENDIG-GENETOX";
	private static final String ADAM_LITERAL = "ADaMIG";
	private static final String BIMO_LITERAL = "BIMO";

	@Nonnull
	private final String literal;

	ImplementationGuideName(@Nonnull final String literal) {
		this.literal = literal;
	}

	/**
	 * Case-sensitive, so "SDTMIG-PGX" or "ADAMIG" return null here; the literals are "SDTMIG-PGx"
	 * and "ADaMIG".
	 */
	@Nullable
	@SuppressWarnings({ "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static ImplementationGuideName parse(@Nullable final String igStr) {
		if (igStr == null) {
			return null;
		}

		switch (igStr) {
			case SDTM_LITERAL:
				return SDTM;
			case SDTM_MD_LITERAL:
				return SDTM_MD;
			case SDTM_AP_LITERAL:
				return SDTM_AP;
			case SDTM_PGX_LITERAL:
				return SDTM_PGX;
			case SEND_LITERAL:
				return SEND;
			case SEND_AR_LITERAL:
				return SEND_AR;
			case SEND_DART_LITERAL:
				return SEND_DART;
			case SEND_GENETOX_LITERAL:
				return SEND_GENETOX;
			case ADAM_LITERAL:
				return ADAM;
			case BIMO_LITERAL:
				return BIMO;
			default:
				return null;
		}
	}

	/**
	 * Keys are the upper-cased literals, which is why the mixed-case names appear as "SDTMIG-PGX"
	 * and "ADAMIG". For example, "adamig" maps to ADAM, whose getLiteral still returns "ADaMIG".
	 */
	@Nullable
	@SuppressWarnings({ "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static ImplementationGuideName parseIgnoreCase(@Nullable final String igStr) {
		if (igStr == null) {
			return null;
		}

		switch (igStr.toUpperCase()) {
			case "SDTMIG":
				return SDTM;
			case "SDTMIG-MD":
				return SDTM_MD;
			case "SDTMIG-AP":
				return SDTM_AP;
			case "SDTMIG-PGX":
				return SDTM_PGX;
			case "SENDIG":
				return SEND;
			case "SENDIG-AR":
				return SEND_AR;
			case "SENDIG-DART":
				return SEND_DART;
			case "SENDIG-GENETOX":
				return SEND_GENETOX;
			case "ADAMIG":
				return ADAM;
			case "BIMO":
				return BIMO;
			default:
				return null;
		}
	}

	@Nonnull
	public String getLiteral() {
		return literal;
	}
}
