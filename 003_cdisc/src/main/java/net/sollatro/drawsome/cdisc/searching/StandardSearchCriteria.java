package net.sollatro.drawsome.cdisc.searching;

import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardType;

/**
 * {@link net.sollatro.drawsome.cdisc.metadata.StandardMetadata} search criteria.
 *
 * @see net.sollatro.drawsome.cdisc.searching
 * @see net.sollatro.drawsome.cdisc.searching.DefautStandardSearchCriteria
 */
public interface StandardSearchCriteria {

	/**
	 * @return the standard type to filter by
	 */
	@Nullable
	StandardType getType();

	/**
	 * @return the standard name to filter by
	 */
	@Nullable
	String getName();

	/**
	 * @return the standard version to filter by
	 */
	@Nullable
	String getVersion();

	/**
	 * @return {@code true} if default standards should be included in the results
	 */
	boolean isDefaultIncluded();

	/**
	 * @return {@code true} if named standards should be included in the results
	 */
	boolean isNamedIncluded();

	/**
	 * @param metadata the standard
	 *
	 * @return {@code true} if the given standard metadata matches the criteria
	 */
	boolean matches(@Nullable StandardMetadata metadata);
}
