/*
 * Describes the data standards the code tells apart. Each constant has a literal, a sort priority,
 * an optional purpose and five fixed feature flags. Text maps to a constant in one of two ways: an
 * exact case-insensitive parse, or a loose substring scan. Both fall back to UNKNOWN. Dataset
 * naming for supplemental qualifiers and extensions depends only on purpose. Only the tabulation
 * constants (SDTM, SEND) get the "SUPP"/"SQ" and "AP" prefix lists; every other constant gets
 * empty lists, so the naming helpers match nothing for them.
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
import net.sollatro.drawsome.utils.StringSupport;

public enum StandardType implements LiteralEnum {

	// Enum constants
	UNKNOWN (null, 0, null, false, false, false, false, true),
	/**
	 * Arguments run as: literal, priority, purpose, then cdisc, split datasets, domain
	 * placeholders, variable templates and case sensitivity. UNKNOWN is the only constant with
	 * case sensitivity set to true.
	 */
	SDTM (StandardType.SDTM_LITERAL, 4, Purpose.TABULATION, true, true, true, false, false),
	ADAM (StandardType.ADAM_LITERAL, 5, Purpose.ANALYSIS, true, false, true, true, false),
	SEND (StandardType.SEND_LITERAL, 3, Purpose.TABULATION, true, true, true, false, false),
	DEFINE (StandardType.DEFINE_LITERAL, 1, Purpose.METADATA, true, false, false, false, false),
	BIMO (StandardType.BIMO_LITERAL, 2, Purpose.METADATA, false, false, false, false, false),
	CDASH (StandardType.CDASH_LITERAL, 6, null, true, false, false, false, false),
	/**
	 * This constant's literal is "OTHER", so getLiteral and both parsers work with that text
	 * rather than the constant name.
	 */
	DATA_EXCHANGE (StandardType.DATA_EXCHANGE_LITERAL, 7, null, false, true, false, false, false);

	// Static fields
	@Nonnull
	private static final List<String> TABULATION_SUPPLEMENTAL_QUALIFIER_PREFIXES = Collections.unmodifiableList(Arrays.asList("SUPP", "SQ"));
	@Nonnull
	private static final List<String> TABULATION_EXTENSION_PREFIXES = Collections.singletonList("AP");
	/**
	 * These are compile-time constants, which is why the constants above can refer to them by
	 * qualified name even though they are declared further down.
	 */
	private static final String SDTM_LITERAL = "SDTM";
	private static final String ADAM_LITERAL = "ADaM";
	private static final String SEND_LITERAL = "SEND";
	private static final String DEFINE_LITERAL = "Define";
	private static final String BIMO_LITERAL = "BIMO";
	private static final String CDASH_LITERAL = "CDASH";
	private static final String DATA_EXCHANGE_LITERAL = "OTHER";
	/**
	 * Sorts ascending by priority: UNKNOWN (0), DEFINE (1), BIMO (2), SEND (3), SDTM (4), ADAM
	 * (5), CDASH (6), DATA_EXCHANGE (7).
	 */
	@Nonnull
	private static final Comparator<StandardType> PRIORITY_COMPARATOR = Comparator.comparingInt(StandardType::getPriority);

	// Instance fields
	@Nullable
	private final String literal;
	private final int priority;
	@Nullable
	private final Purpose purpose;
	private final boolean cdisc;
	private final boolean splitDatasetsEnabled;
	private final boolean domainPlaceholderEnabled;
	private final boolean variableTemplatesEnabled;
	private final boolean caseSensitive;

	StandardType(@Nullable final String literal,
	             final int priority,
	             @Nullable final Purpose purpose,
	             final boolean isCdisc,
             	 final boolean splitDatasetsEnabled,
		         final boolean isDomainPlaceholderEnabled,
		         final boolean isVariableTemplatesEnabled,
		         final boolean caseSensitive) {
		this.literal = literal;
		this.priority = priority;
		this.purpose = purpose;
		this.cdisc = isCdisc;
		this.splitDatasetsEnabled = splitDatasetsEnabled;
		this.domainPlaceholderEnabled = isDomainPlaceholderEnabled;
		this.variableTemplatesEnabled = isVariableTemplatesEnabled;
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Upper-cases the input and needs the whole string to match, with no trimming. "adam" gives
	 * ADAM and "Other" gives DATA_EXCHANGE, but " SDTM" with a leading space gives UNKNOWN.
	 */
	@Nonnull
	public static StandardType parseIgnoreCase(@Nullable final String literal) {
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
			case "DEFINE":
				return DEFINE;
			case "BIMO":
				return BIMO;
			case "CDASH":
				return CDASH;
			case "OTHER":
				return DATA_EXCHANGE;
			default:
				return UNKNOWN;
		}
	}

	/**
	 * The first literal found as a case-insensitive substring wins, tested in a fixed order: SDTM,
	 * ADaM, SEND, Define, BIMO, CDASH, OTHER. For example, "SEND mapped to SDTM" returns SDTM
	 * because SDTM is tested first, so reordering these checks changes results.
	 */
	@Nonnull
	public static StandardType parseLoosely(@Nullable final String standardName) {
		if (StringSupport.containsIgnoreCase(standardName, SDTM_LITERAL)) {
			return SDTM;
		}

		if (StringSupport.containsIgnoreCase(standardName, ADAM_LITERAL)) {
			return ADAM;
		}

		if (StringSupport.containsIgnoreCase(standardName, SEND_LITERAL)) {
			return SEND;
		}

		if (StringSupport.containsIgnoreCase(standardName, DEFINE_LITERAL)) {
			return DEFINE;
		}

		if (StringSupport.containsIgnoreCase(standardName, BIMO_LITERAL)) {
			return BIMO;
		}

		if (StringSupport.containsIgnoreCase(standardName, CDASH_LITERAL)) {
			return CDASH;
		}

		if (StringSupport.containsIgnoreCase(standardName, DATA_EXCHANGE_LITERAL)) {
			return DATA_EXCHANGE;
		}

		return UNKNOWN;
	}

	@Nonnull
	public static Comparator<StandardType> getPriorityComparator() {
		return PRIORITY_COMPARATOR;
	}

	private int getPriority() {
		return priority;
	}

	public boolean isCdisc() {
		return this.cdisc;
	}

	public boolean supportsSplitDatasets() {
		return this.splitDatasetsEnabled;
	}

	public boolean supportsDomainPlaceholders() {
		return this.domainPlaceholderEnabled;
	}

	public boolean supportsVariableTemplates() {
		return this.variableTemplatesEnabled;
	}

	/**
	 * True only for constants whose purpose is TABULATION, because only they get a non-empty
	 * prefix list.
	 */
	public boolean supportsSupplementalQualifiers() {
		return !getSupplementalQualifierPrefixes().isEmpty();
	}

	/**
	 * Tests the name against each qualifier prefix in turn. Under SDTM, "SUPPDM" and "SQAPDM" both
	 * match; for non-tabulation constants the list is empty, so the result is false.
	 */
	public boolean isSupplementalQualifier(@Nullable final String datasetName) {
		final Collection<String> prefixes = getSupplementalQualifierPrefixes();
		return prefixes.stream().anyMatch(p -> StringSupport.startsWith(datasetName, p));
	}

	@Nonnull
	public Collection<String> getSupplementalQualifierPrefixes() {
		if (purpose == Purpose.TABULATION) {
			return TABULATION_SUPPLEMENTAL_QUALIFIER_PREFIXES;
		}

		return Collections.emptyList();
	}

	/**
	 * Returns null when the name is already a qualifier. Otherwise it prepends "SQ" to names that
	 * start with an extension prefix and "SUPP" to all others: "DM" gives "SUPPDM", "APDM" gives
	 * "SQAPDM", and "SUPPDM" gives null. Constants without a tabulation purpose match no prefix,
	 * so ADAM turns "ADSL" into "SUPPADSL".
	 */
	@Nullable
	public String getSupplementalQualifierDatasetName(@Nullable final String datasetName) {
		if (isSupplementalQualifier(datasetName)) {
			return null;
		}

		final Collection<String> prefixes = getExtensionPrefixes();
		final boolean isExtension = prefixes.stream().anyMatch(p -> StringSupport.startsWith(datasetName, p));

		final String prefix = isExtension ? "SQ" : "SUPP";
		return prefix + datasetName;
	}

	@Nonnull
	public Collection<String> getExtensionPrefixes() {
		if (purpose == Purpose.TABULATION) {
			return TABULATION_EXTENSION_PREFIXES;
		}

		return Collections.emptyList();
	}

	/**
	 * Strips the first matching extension prefix: "APDM" becomes "DM". A name with no matching
	 * prefix, or any name under a non-tabulation constant, is returned unchanged.
	 */
	@Nullable
	public String removeExtensionPrefix(@Nullable final String datasetName) {
		if (datasetName == null) {
			return null;
		}
		return getExtensionPrefixes().stream()
				.filter(datasetName::startsWith)
				.findFirst()
				.map(p -> datasetName.substring(p.length()))
				.orElse(datasetName);
	}

	/**
	 * Strips the first qualifier prefix in list order ("SUPP" before "SQ"): "SUPPDM" gives "DM"
	 * and "SQAPDM" gives "APDM". Unlike removeExtensionPrefix, it returns null when no prefix
	 * matches.
	 */
	@Nullable
	public String getParentDatasetName(@Nullable final String datasetName) {
		if (datasetName == null) {
			return null;
		}
		return getSupplementalQualifierPrefixes().stream()
				.filter(datasetName::startsWith)
				.findFirst()
				.map(p -> datasetName.substring(p.length()))
				.orElse(null);
	}

	public boolean isCaseSensitive() {
		return this.caseSensitive;
	}

	@Nullable
	@Override
	public String getLiteral() {
		return this.literal;
	}

	@Nullable
	public Purpose getPurpose() {
		return this.purpose;
	}
}
