package net.sollatro.drawsome.cdisc.searching;

import java.util.Set;

import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.metadata.TerminologyType;
import net.sollatro.drawsome.cdisc.sources.SourceType;

/**
 * {@link net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata} search criteria.
 *
 * @see net.sollatro.drawsome.cdisc.searching
 * @see net.sollatro.drawsome.cdisc.searching.DefaultTerminologySearchCriteria
 */
public interface TerminologySearchCriteria {

	/**
	 * @return the terminology type to filter by
	 */
	@Nullable
	TerminologyType getType();

	/**
	 * @return the terminology name to filter by
	 */
	@Nullable
	String getName();

	/**
	 * @return the terminology version to filter by
	 */
	@Nullable
	String getVersion();

	/**
	 * @return the source types to filter terminologies by
	 */
	Set<SourceType> getSourceTypes();

	/**
	 * @return {@code true} if default terminologies should be included in the results
	 */
	boolean isDefaultIncluded();

	/**
	 * @return {@code true} if named terminologies should be included in the results
	 */
	boolean isNamedIncluded();

	/**
	 * @param metadata the terminology
	 *
	 * @return {@code true} if the given terminology metadata matches the criteria
	 */
	boolean matches(@Nullable TerminologyMetadata metadata);
}
