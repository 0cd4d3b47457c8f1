/*
 * Describes a terminology by name, version, type, description, sponsor flag and properties. Its
 * ordering comes from the comparator that DefaultTerminologyMetadata supplies.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface TerminologyMetadata {
	@Nonnull
	static Comparator<TerminologyMetadata> getComparator() {
		return DefaultTerminologyMetadata.getComparator();
	}

	@Nullable
	String getName();

	@Nullable
	String getVersion();

	@Nonnull
	TerminologyType getType();

	@Nullable
	String getDescription();

	boolean isSponsor();

	@Nonnull
	ReadonlyBag getProperties();
}
