package net.sollatro.drawsome.cdisc.searching;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DictionaryMetadata;

/**
 * {@link net.sollatro.drawsome.cdisc.metadata.DictionaryMetadata} search criteria.
 *
 * @see net.sollatro.drawsome.cdisc.searching
 * @see net.sollatro.drawsome.cdisc.searching.DefaultDictionarySearchCriteria
 */
public interface DictionarySearchCriteria {

	/**
	 * @return the dictionary name to filter by
	 */
	@Nullable
	String getName();

	/**
	 * @return the dictionary version to filter by
	 */
	@Nullable
	String getVersion();

	/**
	 * @param metadata the dictionary
	 *
	 * @return {@code true} if the given dictionary metadata matches the criteria
	 */
	boolean matches(@Nonnull DictionaryMetadata metadata);
}
