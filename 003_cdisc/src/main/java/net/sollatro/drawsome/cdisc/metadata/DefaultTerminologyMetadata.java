/*
 * Holds the immutable description of one controlled terminology (name, version, type, description,
 * sponsor flag, properties), assembled through a fluent Builder. build() hands the builder to the
 * private constructor, which fills in UNKNOWN for a missing type. One comparator, created once
 * when the class loads and shared by every caller, ranks terminologies.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Comparator;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.data.ValueConverter;

public final class DefaultTerminologyMetadata implements TerminologyMetadata {
	@Nonnull
	private static final Comparator<TerminologyMetadata> COMPARATOR = createTerminologyComparator();
	@Nullable
	private final String name;
	@Nullable
	private final String version;
	@Nonnull
	private final TerminologyType type;
	@Nullable
	private final String description;
	private final boolean sponsor;
	@Nonnull
	private final DefaultBag properties;
	private DefaultTerminologyMetadata(@Nonnull Builder builder) {
		this.name = builder.name;
		this.version = builder.version;
		// An unset type becomes TerminologyType.UNKNOWN, so getType never returns null.
		this.type = (builder.type == null) ? TerminologyType.UNKNOWN : builder.type;
		this.description = builder.description;
		this.sponsor = builder.sponsor;
		this.properties = new DefaultBag(builder.properties);
	}
	@Nonnull
	public static Comparator<TerminologyMetadata> getComparator() {
		return COMPARATOR;
	}
	/**
	 * Ranks sponsor terminologies first (reverseOrder puts true before false), then by
	 * TerminologyType priority, then by version read as a date; a version that yields no date
	 * sorts before dated ones, and dates rise from earlier to later.
	 */
	@Nonnull
	private static Comparator<TerminologyMetadata> createTerminologyComparator() {
		return Comparator
			.comparing(TerminologyMetadata::isSponsor, Comparator.reverseOrder())
			.thenComparing(TerminologyMetadata::getType, TerminologyType.getPriorityComparator())
			.thenComparing(
				(t) -> ValueConverter.getLocalDate(t.getVersion()),
				Comparator.nullsFirst(Comparator.naturalOrder())
			);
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
	public TerminologyType getType() {
		return this.type;
	}
	@Nullable
	@Override
	public String getDescription() {
		return this.description;
	}
	@Override
	public boolean isSponsor() {
		return this.sponsor;
	}
	@Nonnull
	@Override
	public ReadonlyBag getProperties() {
		return this.properties;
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
		private TerminologyType type;
		@Nullable
		private String description;
		private boolean sponsor;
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
		public Builder setType(@Nullable TerminologyType type) {
			this.type = type;
			return this;
		}
		@Nonnull
		public Builder setDescription(@Nullable String description) {
			this.description = description;
			return this;
		}
		@Nonnull
		public Builder setSponsor(boolean isSponsor) {
			this.sponsor = isSponsor;
			return this;
		}
		@Nonnull
		public Builder setProperty(@Nonnull Consumer<Bag> setter) {
			setter.accept(this.properties);
			return this;
		}
		@Nonnull
		public TerminologyMetadata build() {
			return new DefaultTerminologyMetadata(this);
		}
	}
}
