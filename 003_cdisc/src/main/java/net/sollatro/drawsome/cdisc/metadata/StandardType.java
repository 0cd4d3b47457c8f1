/*
 * Enumerates the families of standard, each with a literal, a sort priority, a purpose and
 * capability flags fixed per constant. Text is turned into a constant either by exact
 * case-insensitive name or by substring search. Tabulation types get the supplemental-qualifier
 * prefixes SUPP and SQ and the extension prefix AP, and the helpers derive supplemental and parent
 * dataset names from these. Other purposes get empty prefix lists, so the qualifier tests fail and
 * the parent lookup returns null.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.Purpose;
import net.sollatro.drawsome.models.LiteralEnum;

import org.apache.commons.lang3.StringUtils;

public enum StandardType implements LiteralEnum {
	/**
	 * Constructor arguments, in order: literal, priority, purpose, CDISC flag, split datasets,
	 * domain placeholders, variable templates. UNKNOWN has priority 0, so it sorts first under the
	 * priority comparator, followed by DEFINE 1, BIMO 2, SEND 3, SDTM 4 and ADAM 5.
	 */
	UNKNOWN(null, 0, null, false, false, false, false),
	SDTM("SDTM", 4, Purpose.TABULATION, true, true, true, false),
	ADAM("ADaM", 5, Purpose.ANALYSIS, true, false, true, true),
	SEND("SEND", 3, Purpose.TABULATION, true, true, true, false),
	DEFINE("Define", 1, Purpose.METADATA, true, false, false, false),
	BIMO("BIMO", 2, Purpose.METADATA, false, false, false, false);

	@Nonnull
	private static final List<String> TABULATION_SUPPLEMENTAL_QUALIFIER_PREFIXES =
			Collections.unmodifiableList(Arrays.asList("SUPP", "SQ"));
	@Nonnull
	private static final List<String> TABULATION_EXTENSION_PREFIXES =
			Collections.singletonList("AP");

	private static final String SDTM_LITERAL = "SDTM";
	private static final String ADAM_LITERAL = "ADaM";
	private static final String SEND_LITERAL = "SEND";
	private static final String DEFINE_LITERAL = "Define";
	private static final String BIMO_LITERAL = "BIMO";

	/**
	 * Sorts ascending by priority; for example, SDTM (4) sorts before ADAM (5).
	 */
	@Nonnull
	private static final Comparator<StandardType> PRIORITY_COMPARATOR =
			Comparator.comparingInt(StandardType::getPriority);

	@Nullable
	private final String literal;
	private final int priority;
	@Nullable
	private final Purpose purpose;
	private final boolean cdisc;
	private final boolean splitDatasetsEnabled;
	private final boolean domainPlaceholderEnabled;
	private final boolean variableTemplatesEnabled;

	StandardType(@Nullable String literal, int priority, @Nullable Purpose purpose, boolean isCdisc,
			boolean splitDatasetsEnabled, boolean isDomainPlaceholderEnabled,
			boolean isVariableTemplatesEnabled) {
		this.literal = literal;
		this.priority = priority;
		this.purpose = purpose;
		this.cdisc = isCdisc;
		this.splitDatasetsEnabled = splitDatasetsEnabled;
		this.domainPlaceholderEnabled = isDomainPlaceholderEnabled;
		this.variableTemplatesEnabled = isVariableTemplatesEnabled;
	}

	@Nullable
	public String getLiteral() {
		return literal;
	}

	private int getPriority() {
		return priority;
	}

	@Nullable
	public Purpose getPurpose() {
		return purpose;
	}

	public boolean isCdisc() {
		return cdisc;
	}

	@Nonnull
	public static StandardType parseIgnoreCase(@Nullable String literal) {
		if (literal == null) {
			return UNKNOWN;
		}
		// Case labels are compared with the upper-cased input, which is why ADaM and Define use
		// upper-case string labels instead of their constants. For example, "adam" becomes "ADAM"
		// and maps to ADAM, while "ADaM-IG" maps to UNKNOWN because only whole names match.
		switch (literal.toUpperCase()) {
			case SDTM_LITERAL:
				return SDTM;
			case "ADAM":
				return ADAM;
			case SEND_LITERAL:
				return SEND;
			case "DEFINE":
				return DEFINE;
			case BIMO_LITERAL:
				return BIMO;
			default:
				return UNKNOWN;
		}
	}

	@Nonnull
	public static StandardType parseLoosely(@Nullable String standardName) {
		// The order of the checks decides overlaps: a name containing both SDTM and ADaM, such as
		// "SDTM-ADaM", yields SDTM. Null input reaches UNKNOWN because containsIgnoreCase returns
		// false for null.
		if (StringUtils.containsIgnoreCase(standardName, SDTM_LITERAL)) {
			return SDTM;
		}
		if (StringUtils.containsIgnoreCase(standardName, ADAM_LITERAL)) {
			return ADAM;
		}
		if (StringUtils.containsIgnoreCase(standardName, SEND_LITERAL)) {
			return SEND;
		}
		if (StringUtils.containsIgnoreCase(standardName, DEFINE_LITERAL)) {
			return DEFINE;
		}
		if (StringUtils.containsIgnoreCase(standardName, BIMO_LITERAL)) {
			return BIMO;
		}
		return UNKNOWN;
	}

	@Nonnull
	public static Comparator<StandardType> getPriorityComparator() {
		return PRIORITY_COMPARATOR;
	}

	public boolean supportsSplitDatasets() {
		return splitDatasetsEnabled;
	}

	public boolean supportsDomainPlaceholders() {
		return domainPlaceholderEnabled;
	}

	public boolean supportsVariableTemplates() {
		return variableTemplatesEnabled;
	}

	public boolean supportsSupplementalQualifiers() {
		// This is true only for purposes of tabulation, that is SDTM and SEND, because only they
		// have qualifier prefixes.
		return !getSupplementalQualifierPrefixes().isEmpty();
	}

	public boolean isSupplementalQualifier(@Nullable String datasetName) {
		Collection<String> prefixes = getSupplementalQualifierPrefixes();
		// A null name matches no prefix. Under SDTM, both SUPPDM and SQAPDM count as qualifiers,
		// while DM does not.
		return prefixes.stream().anyMatch(p -> StringUtils.startsWith(datasetName, p));
	}

	@Nonnull
	public Collection<String> getSupplementalQualifierPrefixes() {
		if (purpose == Purpose.TABULATION) {
			return TABULATION_SUPPLEMENTAL_QUALIFIER_PREFIXES;
		} else {
			return Collections.emptyList();
		}
	}

	@Nullable
	public String getSupplementalQualifierDatasetName(@Nullable String datasetName) {
		// A name that is already a qualifier gets null. Otherwise, a name starting with AP gets SQ
		// (APDM becomes SQAPDM) and any other name gets SUPP (DM becomes SUPPDM). For
		// non-tabulation types the extension list is empty, so every name gets SUPP.
		if (isSupplementalQualifier(datasetName)) {
			return null;
		}
		Collection<String> prefixes = getExtensionPrefixes();
		boolean isExtension = prefixes.stream().anyMatch(p -> StringUtils.startsWith(datasetName, p));
		String prefix = isExtension ? "SQ" : "SUPP";
		return prefix + datasetName;
	}

	@Nonnull
	public Collection<String> getExtensionPrefixes() {
		if (purpose == Purpose.TABULATION) {
			return TABULATION_EXTENSION_PREFIXES;
		} else {
			return Collections.emptyList();
		}
	}

	@Nullable
	public String removeExtensionPrefix(@Nullable String datasetName) {
		// Strips the first matching extension prefix, so APDM becomes DM for tabulation types.
		// Names without the prefix, and every name under other types, come back unchanged.
		return getExtensionPrefixes()
				.stream()
				.filter(p -> StringUtils.startsWith(datasetName, p))
				.findFirst()
				.map(p -> StringUtils.substring(datasetName, p.length()))
				.orElse(datasetName);
	}

	@Nullable
	public String getParentDatasetName(@Nullable String datasetName) {
		// Reverses the qualifier naming: SUPPDM gives DM and SQAPDM gives APDM, with SUPP tried
		// before SQ. Names with no qualifier prefix, and all names under non-tabulation types,
		// give null.
		return getSupplementalQualifierPrefixes()
				.stream()
				.filter(p -> StringUtils.startsWith(datasetName, p))
				.findFirst()
				.map(p -> StringUtils.substring(datasetName, p.length()))
				.orElse(null);
	}
}
