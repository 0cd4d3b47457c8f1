package net.sollatro.drawsome.cdisc.searching;

import java.util.Set;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.sources.SourceType;

/**
 * Value-level metadata search criteria.
 *
 * @see net.sollatro.drawsome.cdisc.searching
 * @see net.sollatro.drawsome.cdisc.searching.DefaultValueLevelSearchCriteria
 */
public interface ValueLevelSearchCriteria {

	/**
	 * @return the source types to filter value-level metadata by
	 */
	@Nonnull
	Set<SourceType> getSourceTypes();

	/**
	 * @return {@code true} if default value-level metadata should be included in the results
	 */
	boolean isDefaultIncluded();

	/**
	 * @return {@code true} if named value-level metadata should be included in the results
	 */
	boolean isNamedIncluded();
}
