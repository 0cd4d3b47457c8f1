/*
 * Declares the read-only view of a define document's metadata: its name, description and version,
 * the standards and terminologies it cites with a primary one of each, optionally per type, the
 * comparators that rank them, and extra properties. The static getComparator hands out the
 * ordering from DefaultDefineMetadata.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Collection;
import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface DefineMetadata {
	@Nonnull
	public static Comparator<DefineMetadata> getComparator() {
		return DefaultDefineMetadata.getComparator();
	}
	@Nullable
	public String getName();
	@Nullable
	public String getDescription();
	@Nonnull
	public DefineVersion getVersion();
	@Nullable
	public StandardMetadata getPrimaryStandard();
	@Nullable
	public StandardMetadata getPrimaryStandard(@Nonnull StandardType type);
	@Nullable
	public TerminologyMetadata getPrimaryTerminology();
	@Nullable
	public TerminologyMetadata getPrimaryTerminology(@Nonnull TerminologyType type);
	@Nonnull
	public Collection<StandardMetadata> getStandards();
	@Nonnull
	public Collection<TerminologyMetadata> getTerminologies();
	@Nonnull
	public Comparator<StandardMetadata> getStandardComparator();
	@Nonnull
	public Comparator<TerminologyMetadata> getTerminologyComparator();
	@Nonnull
	public ReadonlyBag getProperties();
}
