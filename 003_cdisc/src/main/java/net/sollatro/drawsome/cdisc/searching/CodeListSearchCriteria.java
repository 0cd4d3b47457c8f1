package net.sollatro.drawsome.cdisc.searching;

import javax.annotation.Nullable;

/**
 * Code list search criteria.
 *
 * @see net.sollatro.drawsome.cdisc.searching
 * @see net.sollatro.drawsome.cdisc.searching.DefaultCodeListSearchCriteria
 */
public interface CodeListSearchCriteria {

	/**
	 * @return the OID to filter by
	 */
	@Nullable
	String getOid();

	/**
	 * @return the name to filter by
	 */
	@Nullable
	String getName();

	/**
	 * @return the NCI code to filter by
	 */
	@Nullable
	String getNciCode();
}
