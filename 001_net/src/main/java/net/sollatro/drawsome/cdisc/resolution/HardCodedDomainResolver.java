package net.sollatro.drawsome.cdisc.resolution;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * A simple resolver that uses the dataset name as the domain name. When the
 * standard supports split datasets, a short split suffix is trimmed from the
 * name, taking AP, SUPP and SQ prefixes into account.
 */
public final class HardCodedDomainResolver implements DomainResolver
{
	private final boolean supportsSplitDatasets;

	private HardCodedDomainResolver(final boolean supportsSplitDatasets)
	{
		this.supportsSplitDatasets = supportsSplitDatasets;
	}

	@Nonnull
	public static HardCodedDomainResolver newInstance()
	{
		return new HardCodedDomainResolver(false);
	}

	@Nonnull
	public static HardCodedDomainResolver newInstance(
		@Nonnull final StandardType standardType)
	{
		return new HardCodedDomainResolver(
			standardType.supportsSplitDatasets());
	}

	@Override
	@Nonnull
	public ResolvedDomain resolve(@Nonnull final DatasetContext context)
	{
		Objects.requireNonNull(context);

		final String prefix = getPrefix(context.getDatasetName());
		return ResolvedDomain.newInstance(context.getDatasetName(), prefix);
	}

	@Nonnull
	private String getPrefix(@Nonnull final String name)
	{
		// Without split support the full name is used unchanged.
		if(!supportsSplitDatasets) {
			return name;
		}

		int padding = 0;

		// AP is tested first, so a name starting with AP never gets the SUPP or SQ padding.
		if(name.startsWith("AP")) {
			padding = 2;
		} else if(StringSupport.startsWithAny(name, "SUPP", "SQ")) {
			padding = 4;
		}

		final int size = name.length();

		// Keep the two-character domain code plus prefix, dropping a 1-2 character split suffix.
		if(size == 3 + padding || size == 4 + padding) {
			// For example, LB1 gives LB, APLB12 gives APLB and SUPPLB1 gives SUPPLB. AE, or any
			// name of another length, stays whole.
			return name.substring(0, 2 + padding);
		}

		return name;
	}
}
