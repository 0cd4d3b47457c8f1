package net.sollatro.define.parsers.excel.models;

import net.sollatro.parsing.excel.RowIdentifier;

public interface Locatable {

	/**
	 * Returns the location in the file where this parsed object was found.
	 *
	 * This should only be used for messaging/error reporting, not business logic.
	 *
	 * @return location in the file
	 */
	RowIdentifier getLocation();
	/**
	 * Set by RowParser before any column value is read.
	 */
	void setLocation(final RowIdentifier value);
}
