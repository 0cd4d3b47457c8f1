/*
 * Describes a standard by name, version, type, prefix, dataset classes and properties. The
 * dataset-name helpers delegate to the StandardType, so their results depend only on the type and
 * not on the name or version.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Comparator;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface StandardMetadata {
	/**
	 * isSponsor compares the prefix with this literal exactly and case-sensitively, so a null
	 * prefix is never a sponsor.
	 */
	String SPONSOR_LITERAL = "Sponsor";

	@Nonnull
	static Comparator<StandardMetadata> getComparator(@Nullable DefineVersion defineVersion) {
		return DefaultStandardMetadata.getComparator(defineVersion);
	}

	@Nullable
	String getName();

	@Nullable
	String getVersion();

	@Nonnull
	StandardType getType();

	@Nullable
	String getPrefix();

	default boolean isSponsor() {
		return SPONSOR_LITERAL.equals(getPrefix());
	}

	@Nonnull
	Set<String> getDatasetClasses();

	@Nonnull
	ReadonlyBag getProperties();

	default boolean isSupplementalQualifier(String datasetName) {
		// For example, SUPPDM counts as a supplemental qualifier under an SDTM type but not under
		// ADAM, whose prefix list is empty.
		return getType().isSupplementalQualifier(datasetName);
	}

	@Nullable
	default String getSupplementalQualifierDatasetName(@Nullable String datasetName) {
		return getType().getSupplementalQualifierDatasetName(datasetName);
	}

	@Nullable
	default String getParentDatasetName(@Nullable String datasetName) {
		return getType().getParentDatasetName(datasetName);
	}
}
