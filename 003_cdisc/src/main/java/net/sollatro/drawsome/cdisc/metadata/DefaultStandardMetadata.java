/*
 * Holds the immutable description of one data standard (name, version, type, prefix, extra
 * properties), built through a fluent Builder and ranked by getComparator. The Builder collects
 * nullable values and a property bag, and build() passes the builder itself to the private
 * constructor, which fills in UNKNOWN for a missing type. getDatasetClasses picks one of three
 * fixed literal sets from the type, and for ADaM also from the parsed version compared against
 * VERSION_1_1.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.AnalysisClass;
import net.sollatro.drawsome.cdisc.models.enums.TabulationClass;
import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.models.Version;

import org.apache.commons.lang3.StringUtils;

public final class DefaultStandardMetadata implements StandardMetadata {
	@Nonnull
	private static final Version VERSION_1_1 = new Version(1L, 1L);
	@Nonnull
	private static final Set<String> TABULATION_DATASET_CLASSES = Collections.unmodifiableSet(
		new HashSet<>(
			Arrays.asList(
				TabulationClass.EVENTS.getLiteral(),
				TabulationClass.FINDINGS.getLiteral(),
				TabulationClass.FINDINGS_ABOUT.getLiteral(),
				TabulationClass.INTERVENTIONS.getLiteral(),
				TabulationClass.RELATIONSHIP.getLiteral(),
				TabulationClass.SPECIAL_PURPOSE.getLiteral(),
				TabulationClass.STUDY_REFERENCE.getLiteral(),
				TabulationClass.TRIAL_DESIGN.getLiteral()
			)
		)
	);
	/**
	 * Dataset classes for ADaM versions below 1.1; it lacks OCCURRENCE_DATA_STRUCTURE, which
	 * ADAM_1_1_CLASSES adds.
	 */
	@Nonnull
	private static final Set<String> ADAM_1_0_CLASSES = Collections.unmodifiableSet(
		new HashSet<>(
			Arrays.asList(
				AnalysisClass.ADAM_OTHER.getLiteral(),
				AnalysisClass.BASIC_DATA_STRUCTURE.getLiteral(),
				AnalysisClass.INTEGRATED_BASIC_DATA_STRUCTURE.getLiteral(),
				AnalysisClass.INTEGRATED_OCCURRENCE_DATA_STRUCTURE.getLiteral(),
				AnalysisClass.SUBJECT_LEVEL_ANALYSIS_DATASET.getLiteral(),
				AnalysisClass.INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET.getLiteral()
			)
		)
	);
	@Nonnull
	private static final Set<String> ADAM_1_1_CLASSES = Collections.unmodifiableSet(
		new HashSet<>(
			Arrays.asList(
				AnalysisClass.ADAM_OTHER.getLiteral(),
				AnalysisClass.BASIC_DATA_STRUCTURE.getLiteral(),
				AnalysisClass.INTEGRATED_BASIC_DATA_STRUCTURE.getLiteral(),
				AnalysisClass.OCCURRENCE_DATA_STRUCTURE.getLiteral(),
				AnalysisClass.INTEGRATED_OCCURRENCE_DATA_STRUCTURE.getLiteral(),
				AnalysisClass.SUBJECT_LEVEL_ANALYSIS_DATASET.getLiteral(),
				AnalysisClass.INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET.getLiteral()
			)
		)
	);
	/**
	 * Each key is consulted only when all earlier keys tie: sponsor standards first (reverseOrder
	 * puts true before false), then StandardType priority, then, when a define version is given,
	 * membership in that version's standard names, then name, then parsed version.
	 */
	@Nonnull
	public static Comparator<StandardMetadata> getComparator(@Nullable DefineVersion version) {
		Comparator<StandardMetadata> comparator = Comparator
			.comparing(StandardMetadata::isSponsor, Comparator.reverseOrder())
			.thenComparing(StandardMetadata::getType, StandardType.getPriorityComparator());

		// Boolean's natural order puts standards whose name is absent from the version's list
		// (false) before listed ones (true); without a version this key is skipped.
		if (version != null) {
			final DefineStandards defineStandards = version.standards();
			final Collection<String> standardNames = defineStandards.getStandardNames();
			comparator = comparator.thenComparing(
				s -> standardNames.contains(s.getName())
			);
		}

		// Names sort null first, then descending, so "SDTM-IG" precedes "ADaM-IG"; versions
		// Version.parse cannot read (null) come before parsed ones, which rise in natural order.
		return comparator.thenComparing(StandardMetadata::getName, Comparator.nullsFirst(Comparator.reverseOrder()))
			.thenComparing(
				(s) -> Version.parse(s.getVersion()),
				Comparator.nullsFirst(Comparator.naturalOrder())
			);
	}
	@Nullable
	private final String name;
	@Nullable
	private final String version;
	@Nonnull
	private final StandardType type;
	@Nullable
	private final String prefix;
	@Nonnull
	private final ReadonlyBag properties;
	private DefaultStandardMetadata(@Nonnull Builder builder) {
		this.name = builder.name;
		this.version = builder.version;
		// An unset type becomes StandardType.UNKNOWN, so getType never returns null and
		// getDatasetClasses falls to its default branch.
		this.type = (builder.type == null) ? StandardType.UNKNOWN : builder.type;
		this.prefix = builder.prefix;
		this.properties = Bags.unmodifiableBag(new DefaultBag(builder.properties));
	}
	@Nullable
	@Override
	public String getName() {
		return this.name;
	}
	@Nullable
	@Override
	public String getVersion() {
		return this.version;
	}
	@Nonnull
	@Override
	public StandardType getType() {
		return this.type;
	}
	@Nullable
	@Override
	public String getPrefix() {
		return this.prefix;
	}
	@Nonnull
	@Override
	public Set<String> getDatasetClasses() {
		// SDTM and SEND share one tabulation set, ADaM depends on the version, and every other
		// type, UNKNOWN included, gets an empty immutable set.
		switch (this.getType()) {
			case SDTM:
			case SEND:
				return TABULATION_DATASET_CLASSES;
			case ADAM:
				return this.getAdamDatasetClasses();
			default:
				return Collections.emptySet();
		}
	}
	@Nonnull
	@Override
	public ReadonlyBag getProperties() {
		return this.properties;
	}
	@Nonnull
	private Set<String> getAdamDatasetClasses() {
		// A null or unparsable version gives an empty set rather than a guessed one.
		final Version parsedVersion = Version.parse(this.getVersion());
		if (parsedVersion == null) {
			return Collections.emptySet();
		}

		// Versions ordering below 1.1, such as 1.0, get the 1.0 set; 1.1 and anything above it get
		// the 1.1 set.
		final int result = parsedVersion.compareTo(VERSION_1_1);
		if (result < 0) {
			return ADAM_1_0_CLASSES;
		}

		return ADAM_1_1_CLASSES;
	}
	@Nonnull
	public static Builder builder() {
		return new Builder();
	}
	public static final class Builder {
		@Nonnull
		private final DefaultBag properties = new DefaultBag();
		@Nullable
		private String name;
		@Nullable
		private String version;
		@Nullable
		private StandardType type;
		@Nullable
		private String prefix;
		private Builder() {}
		@Nonnull
		public Builder setName(@Nullable String name) {
			this.name = name;
			return this;
		}
		@Nonnull
		public Builder setVersion(@Nullable String version) {
			this.version = version;
			return this;
		}
		@Nonnull
		public Builder setType(@Nullable StandardType type) {
			this.type = type;
			return this;
		}
		@Nonnull
		public Builder setPrefix(@Nullable String prefix) {
			// stripToNull trims surrounding whitespace and turns blank input into null, so "  AE "
			// is stored as "AE" and "   " as null.
			this.prefix = StringUtils.stripToNull(prefix);
			return this;
		}
		@Nonnull
		public Builder setProperty(@Nonnull Consumer<Bag> setter) {
			setter.accept(this.properties);
			return this;
		}
		@Nonnull
		public StandardMetadata build() {
			return new DefaultStandardMetadata(this);
		}
	}
}
