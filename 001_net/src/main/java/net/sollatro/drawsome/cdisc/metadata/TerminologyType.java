/*
 * Lists the controlled-terminology families. Each constant has a short literal, a name with a
 * "-CT" suffix and a priority; UNKNOWN has none of these. The exact parser accepts several aliases
 * per family, and the loose parser scans for substrings in a fixed order. Both return UNKNOWN when
 * nothing matches. A shared comparator orders constants by priority.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.utils.StringSupport;

public enum TerminologyType implements LiteralEnum {

	/**
	 * Priorities: UNKNOWN 0; CDASH, QS, DEFINE, DDF, PROTOCOL and GLOSSARY all 1; SEND 2; SDTM 3;
	 * ADAM 4. The priority-1 constants tie, so a stable sort keeps their incoming order.
	 */
	UNKNOWN (null, null, 0),
	SDTM (TerminologyType.SDTM_LITERAL, TerminologyType.SDTM_NAME_LITERAL, 3),
	ADAM (TerminologyType.ADAM_LITERAL, TerminologyType.ADAM_NAME_LITERAL, 4),
	SEND (TerminologyType.SEND_LITERAL, TerminologyType.SEND_NAME_LITERAL, 2),

	CDASH (TerminologyType.CDASH_LITERAL, TerminologyType.CDASH_NAME_LITERAL, 1),
	/**
	 * This constant's literal is "QRS" and its name is "QRS-CT". The other spellings below are
	 * private and are read only by parseLoosely.
	 */
	QS (TerminologyType.QS_LITERAL, TerminologyType.QS_NAME_LITERAL, 1),
	DEFINE (TerminologyType.DEFINE_LITERAL, TerminologyType.DEFINE_NAME_LITERAL, 1),
	DDF (TerminologyType.DDF_LITERAL, TerminologyType.DDF_NAME_LITERAL, 1),
	PROTOCOL(TerminologyType.PROTOCOL_LITERAL, TerminologyType.PROTOCOL_NAME_LITERAL, 1),
	GLOSSARY(TerminologyType.GLOSSARY_LITERAL, TerminologyType.GLOSSARY_NAME_LITERAL, 1);

	// Terminology names
	public static final String SDTM_LITERAL = "SDTM";
	public static final String SDTM_NAME_LITERAL = "SDTM-CT";
	public static final String ADAM_LITERAL = "ADaM";
	public static final String ADAM_NAME_LITERAL = "ADaM-CT";
	public static final String SEND_LITERAL = "SEND";
	public static final String SEND_NAME_LITERAL = "SEND-CT";
	public static final String CDASH_LITERAL = "CDASH";
	public static final String CDASH_NAME_LITERAL = "CDASH-CT";
	public static final String QS_LITERAL = "QRS";
	public static final String QS_NAME_LITERAL = "QRS-CT";
	private static final String QS_SHORT_LITERAL = "QS";
	private static final String COA_LITERAL = "COA";
	private static final String QS_FT_LITERAL = "QS-FT";
	private static final String QS_FT_SHORT_LITERAL = "QSFT";

	private static final String DEFINE_LITERAL = "Define-XML";
	private static final String DEFINE_NAME_LITERAL = "Define-XML-CT";
	private static final String DDF_LITERAL = "DDF";
	private static final String DDF_NAME_LITERAL = "DDF-CT";
	private static final String PROTOCOL_LITERAL = "Protocol";
	private static final String PROTOCOL_NAME_LITERAL = "Protocol-CT";
	private static final String GLOSSARY_LITERAL = "Glossary";
	private static final String GLOSSARY_NAME_LITERAL = "Glossary-CT";

	// Static fields
	private static final Comparator<TerminologyType> PRIORITY_COMPARATOR = Comparator.comparingInt(TerminologyType::getPriority);

	// Instance fields
	@Nullable
	private final String literal;
	@Nullable
	private final String name;
	private final int priority;

	TerminologyType(@Nullable final String literal, @Nullable final String name, final int priority) {
		this.literal = literal;
		this.name = name;
		this.priority = priority;
	}

	@Nullable
	@Override
	public String getLiteral() {
		return this.literal;
	}

	@Nullable
	public String getTerminologyName() {
		return this.name;
	}

	private int getPriority() {
		return this.priority;
	}

	/**
	 * Matches the whole upper-cased string. "Def-XML" and "define-xml" both give DEFINE, while
	 * plain "Define" gives UNKNOWN. Every non-null literal upper-cases to one of these cases, so
	 * getLiteral output parses back to its own constant.
	 */
	@Nonnull
	public static TerminologyType parseIgnoreCase(@Nullable final String literal) {
		if (literal == null) {
			return UNKNOWN;
		}

		switch (literal.toUpperCase()) {
			case "SDTM":
				return SDTM;
			case "ADAM":
				return ADAM;
			case "SEND":
				return SEND;
			case "CDASH":
				return CDASH;
			case "DEF-XML":
			case "DEFINE-XML":
				return DEFINE;
			case "COA":
			case "QS-FT":
			case "QSFT":
			case "QS":
			case "QRS":
				return QS;
			case "DDF":
				return DDF;
			case "PROTOCOL":
				return PROTOCOL;
			case "GLOSSARY":
				return GLOSSARY;
			default:
				return UNKNOWN;
		}
	}

	/**
	 * The first hit wins, in order: SDTM, ADaM, SEND, the questionnaire spellings, CDASH,
	 * Define-XML, DDF, Protocol, Glossary. "SDTM QRS" gives SDTM, and text containing both "QRS"
	 * and "Define-XML" gives QS, so reordering these checks changes results.
	 */
	@Nonnull
	public static TerminologyType parseLoosely(@Nullable final String standardName) {
		if (StringSupport.containsIgnoreCase(standardName, SDTM_LITERAL)) {
			return SDTM;
		}

		if (StringSupport.containsIgnoreCase(standardName, ADAM_LITERAL)) {
			return ADAM;
		}

		if (StringSupport.containsIgnoreCase(standardName, SEND_LITERAL)) {
			return SEND;
		}

		// "QS" is among these spellings, so any text containing "qs" in any case selects QS unless
		// an earlier check already matched.
		if (StringSupport.containsIgnoreCase(standardName, QS_LITERAL)
				|| StringSupport.containsIgnoreCase(standardName, QS_SHORT_LITERAL)
			    || StringSupport.containsIgnoreCase(standardName, COA_LITERAL)
			    || StringSupport.containsIgnoreCase(standardName, QS_FT_LITERAL)
			    || StringSupport.containsIgnoreCase(standardName, QS_FT_SHORT_LITERAL)) {
			return QS;
		}

		if (StringSupport.containsIgnoreCase(standardName, CDASH_LITERAL)) {
			return CDASH;
		}

		// Needs "Define-XML" or "DEF-XML"; a bare "Define" falls through to the checks below.
		if (StringSupport.containsIgnoreCase(standardName, DEFINE_LITERAL)
				|| StringSupport.containsIgnoreCase(standardName, "DEF-XML")) {
			return DEFINE;
		}

		if (StringSupport.containsIgnoreCase(standardName, DDF_LITERAL)) {
			return DDF;
		}

		if (StringSupport.containsIgnoreCase(standardName, PROTOCOL_LITERAL)) {
			return PROTOCOL;
		}

		if (StringSupport.containsIgnoreCase(standardName, GLOSSARY_LITERAL)) {
			return GLOSSARY;
		}

		return UNKNOWN;
	}

	@Nonnull
	public static Comparator<TerminologyType> getPriorityComparator() {
		return PRIORITY_COMPARATOR;
	}
}
